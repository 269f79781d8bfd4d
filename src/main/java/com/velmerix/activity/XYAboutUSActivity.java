/*
 * About screen that shows the installed version name and links out to the portal's article, social
 * page and website through ACTION_VIEW intents. onCreate reports the app start to the push agent,
 * then init fills the version label; the back view or back key closes it.
 */
package com.velmerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;

public class XYAboutUSActivity extends Activity {
	private TextView about_version_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wan_about_activity);
		PushAgent.getInstance(this).onAppStart();
		init();
	}

	private void init() {
		about_version_code = (TextView) findViewById(R.id.about_version_code);
		try {
			PackageManager manager = this.getPackageManager();
			// Reads this app's own package with flags 0; if the lookup or anything after it
			// throws, the label keeps the text from the layout.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String versionName = info.versionName;
			// The label is the prefix followed by versionName as declared for the installed
			// package.
			about_version_code.setText("版本号:" + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void about_click(View view) {
		// Each case opens a fixed URL in whatever app handles it; ids not listed are ignored.
		switch (view.getId()) {
		case R.id.about_back:
			finish();
			break;
		case R.id.about_weixin:
			Uri uri = Uri
					.parse("http://mp.weixin.qq.com/s?__biz=EXAMPLE_BIZ&mid=0&idx=1&sn=example#rd");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.about_weibo:
			Uri uri2 = Uri.parse("http://weibo.com/exampleportal");
			Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
			startActivity(it2);
			break;
		case R.id.about_official:
			Uri uri3 = Uri.parse("http://m.portal.example/");
			Intent it3 = new Intent(Intent.ACTION_VIEW, uri3);
			startActivity(it3);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes at once, since this class extends Activity rather than WanBaseActivity
			// with its double-press rule.
			finish();
		} else {

			return super.onKeyDown(keyCode, event);

		}
		return false;
	}

}
