/*
 * Shows the settings screen, reports the app start to the push agent, and closes when the back
 * view is tapped.
 */
package com.velmerix.activity;

import android.os.Bundle;
import android.view.View;

import com.umeng.message.PushAgent;

public class SettingCenterActivity extends WanBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_center_activity);
		PushAgent.getInstance(this).onAppStart();
		

	}

	

	public void settOnclick(View view) {
		// Only the back view acts; other views routed here are ignored.
		if (view.getId() == R.id.setting_back) {
			finish();
		}
	}

	

}
