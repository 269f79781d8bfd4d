/*
 * Tests UpdateManager end to end. The menu's check item triggers the update check against a
 * version file that LocalServer serves, and the tests follow the notice, the download and the
 * installer intent, the up-to-date toast, the silent failure and the statistics request. Conet's
 * static URLs are pointed at the server before MainActivity is built.
 */
package com.velmerix.activity;

import static com.velmerix.activity.LocalServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenreren.util.Conet;
import com.zenreren.util.XUUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private LocalServer server;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		server = new LocalServer();
		// This is a static field, so it is set before the activity is built and set again for
		// every test.
		Conet.server_version_url = server.url("/version.xml");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private void serveVersion(int versionCode) {
		server.serve("/version.xml", ("<update><versionCode>" + versionCode + "</versionCode><url>"
				+ server.url("/game.apk") + "</url></update>").getBytes(StandardCharsets.UTF_8), false);
	}

	private void checkFromMenu() {
		main.findViewById(R.id.wan_more_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_check).performClick();
	}

	@Test
	public void newerVersionDownloadsApkAndStartsInstaller() throws Exception {
		// 3001 bytes is 2 × 1024 + 953, so UpdateManager's last read is a short one.
		byte[] apk = new byte[3001];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		server.serve("/game.apk", apk, false);
		// The tests assume an installed versionCode of 1: 2 brings up the notice, and 1 gives the
		// up-to-date toast.
		serveVersion(2);
		File saved = new File(DownloaderService.BOOTPATH, "game.apk");
		saved.delete();

		checkFromMenu();
		// await drains the main looper, which runs CHECK_DONE and shows the notice.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.soft_update_title), shadowOf(notice).getTitle().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued for the getNextStartedActivity call below.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Matches UpdateManager's naming: BOOTPATH plus the URL's last path segment.
		assertEquals(Uri.fromFile(saved), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void sameVersionSaysUpToDate() throws Exception {
		serveVersion(1);
		checkFromMenu();
		await(() -> main.getString(R.string.soft_update_no).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unreadableVersionFileIsLoggedAndShowsNothing() throws Exception {
		// A truncated document fails to parse, so the check only writes a log under
		// UpdateManager's tag.
		server.serve("/version.xml", "<update><versionCode>x".getBytes(StandardCharsets.UTF_8), false);
		checkFromMenu();
		await(() -> !ShadowLog.getLogsForTag("UpdateManager").isEmpty());
		// One more drain checks that nothing was posted after the log either.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginStatSendsUidAndDeviceFacts() throws Exception {
		server.serve("/stat", new byte[0], false);
		// Ends in & because loginStat appends uid= directly; the space in "user 7" arrives as +.
		Conet.tongjiUrl = server.url("/stat?g=Api&");
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		main.loginStat("user 7");
		await(() -> !server.requests.isEmpty());
		String query = server.requests.get(0);
		assertTrue(query, query.startsWith("/stat?g=Api&uid=user+7&"));
		assertTrue(query, query.contains("imei=860000000000001"));
		assertTrue(query, query.contains("showsize=" + XUUtils.getShowSize(main)));
		// These values may be empty on the test device, so only the parameter names are checked.
		for (String fact : new String[] { "phonetype=", "network=", "mac=", "system=" }) {
			assertTrue(query, query.contains("&" + fact));
		}
	}
}
