/*
 * Chains launch for each start that the front screen requests, then searches the front window
 * depth-first for a WebView to report its URL.
 */
package com.velmerix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric (not one of the tests): launches the manifest's
 * MAIN/LAUNCHER activity as Android's launcher does, brings up each activity that the one in
 * front starts, as the system would, while the main looper runs past the screens' timers, then
 * prints which activity is in front and the URL its WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity front = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Each one-second step runs the timers that are due, then takes at most one intent started
		// by the current front activity; any further intents that activity queued are not followed
		// once front changes.
		for (int second = 0; second < 10; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next != null) {
				front = launch(next);
			}
		}
		WebView web = findWebView(front.getWindow().getDecorView());
		System.out.println("In front: " + front.getClass().getName());
		System.out.println("WebView loaded: " + (web == null ? "-" : shadowOf(web).getLastLoadedUrl()));
	}

	/** Starts the activity that the intent resolves to in this app's manifest. */
	static Activity launch(Intent intent) throws Exception {
		// resolveActivity gives null when no activity in the manifest matches, and getClassName
		// then throws; setup runs create, start and resume.
		String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Searches depth-first in child order and returns the first WebView found, or null.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
