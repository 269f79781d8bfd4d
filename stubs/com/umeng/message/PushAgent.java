/*
 * Stand-in for the push SDK's PushAgent: the push service itself can't be had here, so this
 * plain replacement holds just the two members the app calls. It keeps one agent per app and
 * notes each start in the log; it sends nothing anywhere.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent instance;
	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context.getApplicationContext());
		}
		return instance;
	}

	public void onAppStart() {
		Log.i("PushAgent", "app started: " + context.getPackageName());
	}
}
