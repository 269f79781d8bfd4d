/*
 * Robolectric tests of the app's screens: the welcome timer, the main WebView and its JavaScript
 * bridge, the uninstall prompt for the old package, the popup menu and its items, and the about
 * and settings screens. Helpers move the simulated main-looper clock, press Back through
 * onKeyDown, open the menu and read started intents. Because started pops an intent, each
 * assertion sees the next start, and null means nothing more was started.
 */
package com.velmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenreren.util.Conet;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Both the menu's official-account item and the about screen must open exactly this address.
	 */
	private static final String WX = "http://mp.weixin.qq.com/s?__biz=EXAMPLE_BIZ&mid=0&idx=1&sn=example#rd";

	private static void idle(long millis) {
		// Advances the simulated clock and runs every message due within that span; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void back(android.app.Activity activity) {
		// Calls onKeyDown directly with a down event only, so no key-up or dispatch path is
		// exercised.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String started(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null
				: next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens the menu and clicks one of its items. */
	private static PopupWindow menu(MainActivity main, int item) {
		main.findViewById(R.id.wan_more_btn).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Item 0 only opens the menu and returns it.
		if (item != 0) {
			pop.getContentView().findViewById(item).performClick();
		}
		return pop;
	}

	@Test
	public void welcomeOpensMainOnTimerOrEnterAndBackCloses() {
		WanWelcomeActivity welcome = Robolectric.buildActivity(WanWelcomeActivity.class).setup().get();
		// The welcome timer fires between 1.9 s and 2 s: nothing has started at 1900 ms, and main
		// has started after 100 ms more.
		idle(1900);
		assertNull(started(welcome));
		idle(100);
		assertEquals(MainActivity.class.getName(), started(welcome));

		WanWelcomeActivity entered = Robolectric.buildActivity(WanWelcomeActivity.class).setup().get();
		entered.findViewById(R.id.wel_comein).performClick();
		assertEquals(MainActivity.class.getName(), started(entered));
		assertTrue(entered.isFinishing());
		// Running past the timer checks that finishing the welcome screen also drops its pending
		// start.
		idle(2000);
		assertNull("a closed welcome starts no second main screen", started(entered));

		WanWelcomeActivity backed = Robolectric.buildActivity(WanWelcomeActivity.class).setup().get();
		back(backed);
		assertTrue(backed.isFinishing());
	}

	@Test
	public void mainLoadsHomeWithBridgeKeepsLinksAndHandsDownloadsToBrowser() {
		MainActivity main = main();
		WebView web = main.findViewById(R.id.wan_index_webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(Conet.homeurl, shadow.getLastLoadedUrl());
		assertSame(main, shadow.getJavascriptInterface("jsActive"));
		// Both links return true. The app's own loadurl is loaded in the WebView, while another
		// site's page goes out as ACTION_VIEW and leaves the last loaded URL unchanged.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, Conet.loadurl));
		assertEquals(Conet.loadurl, shadow.getLastLoadedUrl());
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page"));
		assertEquals("a page of another site stays out of the bridge", Conet.loadurl, shadow.getLastLoadedUrl());
		assertEquals(Intent.ACTION_VIEW + " http://other.example/page", started(main));

		assertEquals(View.VISIBLE, main.findViewById(R.id.main_welcome_rel).getVisibility());
		// Within 4 s the welcome overlay in the main screen is hidden and the web layout is shown.
		idle(4000);
		assertEquals(View.GONE, main.findViewById(R.id.main_welcome_rel).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.wan_web_rel).getVisibility());

		// The arguments are URL, user agent, content disposition, MIME type and length; only the
		// URL is expected in the outgoing intent.
		shadow.getDownloadListener().onDownloadStart("http://m.gamesite.example/a.apk", "", "", "", 10);
		assertEquals(Intent.ACTION_VIEW + " http://m.gamesite.example/a.apk", started(main));
	}

	@Test
	public void installedOldPackageGetsUninstallPrompt() {
		PackageInfo old = new PackageInfo();
		old.packageName = "com.zenreren.activity";
		// Registering a package with this name is enough for the main screen to ask at start to
		// remove it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		assertEquals(Intent.ACTION_DELETE + " package:com.zenreren.activity", started(main()));
	}

	@Test
	public void moreButtonShowsMenuAndTouchOrBackClosesIt() {
		MainActivity main = main();
		View more = main.findViewById(R.id.wan_more_btn);
		PopupWindow pop = menu(main, 0);
		assertTrue(pop.isShowing());
		assertEquals(View.GONE, more.getVisibility());
		for (int id : new int[] { R.id.pop_check, R.id.pop_feedback, R.id.pop_official_wx, R.id.pop_version_info }) {
			assertEquals(View.VISIBLE, pop.getContentView().findViewById(id).getVisibility());
		}
		// A down touch at (1,1) within the menu's content closes the menu and shows the more
		// button again.
		pop.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(pop.isShowing());
		assertEquals(View.VISIBLE, more.getVisibility());

		menu(main, 0);
		// Back closes the open menu; the test checks the menu, not whether the activity keeps
		// running.
		back(main);
		assertFalse(pop.isShowing());
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void feedbackItemShowsDialogWhoseButtonClosesIt() {
		MainActivity main = main();
		menu(main, R.id.pop_feedback);
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertTrue(feedback.isShowing());
		feedback.findViewById(R.id.feedback_btn).performClick();
		assertFalse(feedback.isShowing());
	}

	@Test
	public void wechatItemOpensArticle() {
		MainActivity main = main();
		menu(main, R.id.pop_official_wx);
		assertEquals(Intent.ACTION_VIEW + " " + WX, started(main));
	}

	@Test
	public void versionItemOpensAboutWithVersionNameAndLinks() throws Exception {
		MainActivity main = main();
		menu(main, R.id.pop_version_info);
		// Takes the intent that the version item started and brings up the screen it resolves to.
		XYAboutUSActivity about = (XYAboutUSActivity) AppStart.launch(shadowOf(main).getNextStartedActivity());
		assertEquals("版本号:" + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
				((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
		about.findViewById(R.id.about_weixin).performClick();
		assertEquals(Intent.ACTION_VIEW + " " + WX, started(about));
		about.findViewById(R.id.about_weibo).performClick();
		assertEquals(Intent.ACTION_VIEW + " http://weibo.com/exampleportal", started(about));
		about.findViewById(R.id.about_official).performClick();
		assertEquals(Intent.ACTION_VIEW + " http://m.portal.example/", started(about));
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());

		XYAboutUSActivity backed = Robolectric.buildActivity(XYAboutUSActivity.class).setup().get();
		back(backed);
		assertTrue(backed.isFinishing());
	}

	@Test
	public void bridgeLogoutAsksAndBackFlagChoosesPageBack() throws Exception {
		MainActivity main = main();
		// logout is called off the main thread, so its confirmation has to be posted to the main
		// looper; idle(0) then shows it.
		Thread bridge = new Thread(main::logout); // the page calls the bridge on a thread of its own
		bridge.start();
		bridge.join();
		idle(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(main.isFinishing());
		// The second call is made on the test thread; the positive button finishes the activity,
		// where the negative one left it open.
		main.logout();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());

		MainActivity paged = main();
		WebView web = paged.findViewById(R.id.wan_index_webview);
		// The page's flag chooses what Back runs in the WebView: 1 calls its appBack function and
		// 0 goes back in its history.
		paged.backFlag(1);
		back(paged);
		assertEquals("javascript:appBack()", shadowOf(web).getLastLoadedUrl());
		paged.backFlag(0);
		back(paged);
		assertEquals("javascript:history.back()", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void settingsBackButtonClosesAndSecondBackKeyGoesHome() {
		SettingCenterActivity settings = Robolectric.buildActivity(SettingCenterActivity.class).setup().get();
		settings.findViewById(R.id.setting_back).performClick();
		assertTrue(settings.isFinishing());

		SettingCenterActivity keyed = Robolectric.buildActivity(SettingCenterActivity.class).setup().get();
		back(keyed);
		// The first Back only shows this toast and starts nothing; a second Back straight after it
		// opens the home screen.
		assertEquals("再次点击回到桌面", ShadowToast.getTextOfLatestToast());
		assertNull(started(keyed));
		back(keyed);
		Intent home = shadowOf(keyed).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void loginwebOpens() {
		// Only checks that the screen builds through resume without finishing itself.
		assertFalse(Robolectric.buildActivity(Loginweb.class).setup().get().isFinishing());
	}
}
