/*
 * Base activity giving double-press back to home: the first back shows a toast and sets backnumber
 * to 1, and a background thread resets it after three seconds. A second back inside that window
 * opens the home screen, leaving this task in the background.
 */
package com.velmerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class WanBaseActivity extends Activity {
	protected int backnumber = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backnumber == 0) {
				Toast.makeText(getApplicationContext(), "再次点击回到桌面",
						Toast.LENGTH_SHORT).show();
				backnumber++;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							// If the sleep is interrupted, backnumber stays 1 until the next time
							// it is reset.
							backnumber = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else if (backnumber == 1) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
		} else {

			return super.onKeyDown(keyCode, event);

		}
		return false;
	}

}
