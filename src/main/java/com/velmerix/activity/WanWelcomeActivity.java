/*
 * Splash screen that opens MainActivity after two seconds or when the enter view is tapped, then
 * finishes itself. A delayed runnable posts a message to a main-thread handler, and both check
 * isFinishing so a splash already closed by back or by a tap does not open MainActivity a second
 * time.
 */
package com.velmerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

public class WanWelcomeActivity extends Activity {
	private Intent intent;
	private int TIME=2000;
	Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wan_welcome_activity);
		runnable = new Runnable() {

			public void run() {
				try {
					 // Checked here as well as in the handler, so no message is sent once the
					 // splash is finishing.
					 if(!WanWelcomeActivity.this.isFinishing()){
						 handler.sendEmptyMessage(0);  
	                }  
					System.out.println("do...");  
				} catch (Exception e) {
						e.printStackTrace();  
				        System.out.println("exception...");  

				}

			}
		};
		handler.postDelayed(runnable, TIME);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!WanWelcomeActivity.this.isFinishing()){
				intent = new Intent(WanWelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}	
		}
	};

	public void welOnclick(View v) {
		switch (v.getId()) {
		case R.id.wel_comein:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the splash outright; the pending runnable still fires but its
			// isFinishing check stops it.
			finish();
			
		} else {

			return super.onKeyDown(keyCode, event);

		}
		return false;
	}
}
