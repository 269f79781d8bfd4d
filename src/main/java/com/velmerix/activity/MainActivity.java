/*
 * Hosts the portal's web page in a WebView behind a welcome panel that gives way to the web panel
 * after four seconds, through a delayed runnable and a main-thread Handler. Page script reaches
 * back into the activity through the bridge named jsActive: it can pick how the back key
 * navigates, ask for an exit dialog, start an APK download service and report a login. A bottom
 * popup opened by the more button offers update check, feedback dialog, the about screen and an
 * external article. The more button is hidden while the popup shows and made visible again
 * wherever the popup is dismissed.
 */
package com.velmerix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenreren.util.Conet;
import com.zenreren.util.UpdateManager;
import com.zenreren.util.XUUtils;

public class MainActivity extends WanBaseActivity implements View.OnClickListener {
	private Button wan_more_btn, check_btn, feedback_btn, official_wx_tn,
			versioninfo_btn;
	public FrameLayout rightmenu;
	private PopupWindow mPopupwindw;
	private RelativeLayout welComeRel, webRel;
	private WebSettings mSettings;
	private Intent intent;
	RelativeLayout wan_web_title_right;
	Dialog feedbackdialog, versioninfoDialog;
	/**
	 * Delay in milliseconds before the welcome panel is swapped for the web panel.
	 */
	private int TIME = 4000;
	/**
	 * onKeyDown reads this: 0 sends back to history.back(), 1 to the page's appBack(), and any
	 * other value makes back do nothing.
	 */
	private int flag = 0; // 页面返回方式标记，由网页设置

	Runnable runnable;

	private WebView mWebView;
	private UpdateManager mUpdateManager;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		XUUtils.uninstatllApk(this);
		// init must run before the WebView setup and the delayed swap, since it looks up the
		// panels the handler toggles and builds the popup and dialog the listeners use.
		init();
		mWebView = (WebView) findViewById(R.id.wan_index_webview);
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setHorizontalScrollbarOverlay(true);
		mSettings = mWebView.getSettings();
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		mWebView.getSettings().setSupportZoom(true);
		// 允许JS自动打开窗口
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 支持DOM storage API
		mWebView.getSettings().setDomStorageEnabled(true);
		// 支持文件权限
		mWebView.getSettings().setAllowFileAccess(true);
		// 自适应屏幕
		mWebView.getSettings().setUseWideViewPort(true);
		// 缩放按钮
		mWebView.getSettings().setBuiltInZoomControls(true);
		// 自适应屏幕大小
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 获取焦点
		mWebView.requestFocus();
		// Registers this activity as the bridge object; the methods marked @JavascriptInterface
		// below are what page script calls.
		mWebView.addJavascriptInterface(this, "jsActive");
		// A cached copy is served whenever one exists, even if stale; the network is used only on
		// a cache miss.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the portal's own pages load here, where they reach jsActive; others open in the browser.
				if (Uri.parse(Conet.homeurl).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true means WebView never loads the URL by itself; portal pages load
				// only through the explicit loadUrl above.
				return true;
			}
		});
		// Downloads are not fetched in-app; the URL is handed to whatever app handles ACTION_VIEW
		// for it.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		});
		mUpdateManager = new UpdateManager(this);
		mWebView.loadUrl(Conet.homeurl);
		runnable = new Runnable() {

			public void run() {
				// The message content is ignored; any message makes the handler swap the panels.
				handler.sendEmptyMessage(0);

			}
		};
		handler.postDelayed(runnable, TIME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause dismisses the popup without restoring the more button, so it is restored here.
		wan_more_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Created during field initialisation on the main thread, so messages run on the UI thread
	 * where view visibility may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			welComeRel.setVisibility(View.GONE);
			webRel.setVisibility(View.VISIBLE);
		}
	};

	public void mainOnclick(View v) {
		switch (v.getId()) {
		case R.id.wan_more_btn:
			// A second tap while the popup is showing does nothing; hiding the button keeps it
			// from being tapped again.
			if (!mPopupwindw.isShowing()) {
				mPopupwindw.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
				wan_more_btn.setVisibility(View.GONE);
			}
			break;
		}

	}

	// 初试化PopWindow控件
	private void init() {

		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		int width = displaysMetrics.widthPixels;
		// The popup is full screen width and one eighth of the height, e.g. a 1920-pixel-tall
		// screen gives a 240-pixel popup.
		int height = displaysMetrics.heightPixels;
		// Builds the feedback dialog first; its close button shares this activity's onClick.
		initdialog();

		welComeRel = (RelativeLayout) findViewById(R.id.main_welcome_rel);
		webRel = (RelativeLayout) findViewById(R.id.wan_web_rel);
		wan_more_btn = (Button) findViewById(R.id.wan_more_btn);
		View view = View.inflate(this, R.layout.up_menu_pop, null);

		// PopupWindow上用到的按钮
		check_btn = (Button) view.findViewById(R.id.pop_check);
		check_btn.setOnClickListener(this);
		feedback_btn = (Button) view.findViewById(R.id.pop_feedback);
		feedback_btn.setOnClickListener(this);
		official_wx_tn = (Button) view.findViewById(R.id.pop_official_wx);
		official_wx_tn.setOnClickListener(this);
		versioninfo_btn = (Button) view.findViewById(R.id.pop_version_info);
		versioninfo_btn.setOnClickListener(this);
		// PopupWindow添加控件
		mPopupwindw = new PopupWindow(view, width, height / 8);

		mPopupwindw.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 设置外部可触
		mPopupwindw.setOutsideTouchable(true);
		// 获取焦点
		mPopupwindw.setFocusable(true);
		// Any touch that reaches the popup's content view is consumed, closes the popup and brings
		// the more button back.
		mPopupwindw.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPopupwindw.setFocusable(false);
				mPopupwindw.dismiss();
				wan_more_btn.setVisibility(View.VISIBLE);
				return true;
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPopupwindw != null && mPopupwindw.isShowing()) {
			mPopupwindw.dismiss();
		}
	}

	/** Js交互 */
	@JavascriptInterface
	public boolean jsActive() {
		return true;
	}

	@JavascriptInterface
	public void downlderApk(String url) {
		// The URL from the page goes to DownloaderService unchanged as the "url" extra; no check
		// is made here.
		startService(new Intent(this, DownloaderService.class).putExtra("url", url));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("ffff", flag + "----------");

		// Back is handled entirely here, so WanBaseActivity's double-press-to-home never runs in
		// this activity; other keys still go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open popup takes priority: back closes it instead of navigating the page.
			if (mPopupwindw != null && mPopupwindw.isShowing()) {
				mPopupwindw.dismiss();
				wan_more_btn.setVisibility(View.VISIBLE);
			} else {
				if (flag == 1) {
					mWebView.loadUrl("javascript:appBack()");
				} else if (flag == 0) {
					mWebView.loadUrl("javascript:history.back()");
				}
			}

		} else {

			return super.onKeyDown(keyCode, event);

		}
		return false;
	}

	/** 供网页调用的退出确认 */
	@JavascriptInterface
	public void logout() {
		runOnUiThread(new Runnable() { // the bridge calls in on a thread of its own
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("退出");
				builder.setMessage("立即退出？");
				builder.setPositiveButton("立即退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closes only this activity.
						finish();

					}
				});
				builder.setNegativeButton("稍后退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				Dialog noticeDialog = builder.create();
				noticeDialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Serves the four popup buttons and the feedback dialog's button, all registered in init
		// and initdialog.
		if (v.getId() == R.id.pop_feedback) {
			feedbackdialog.show();
		} else if (v.getId() == R.id.pop_version_info) {
			Intent intent = new Intent(this, XYAboutUSActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.pop_check) {
			mUpdateManager.checkUpdate();
		} else if (v.getId() == R.id.feedback_btn) {
			// The feedback button only closes the dialog; nothing is sent from here.
			feedbackdialog.dismiss();
		} else if (v.getId() == R.id.pop_official_wx) {
			Uri uri = Uri
					.parse("http://mp.weixin.qq.com/s?__biz=EXAMPLE_BIZ&mid=0&idx=1&sn=example#rd");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	private void initdialog() {
		feedbackdialog = new Dialog(this, R.style.feedback_myDialogTheme);
		feedbackdialog.setContentView(R.layout.feedback_dialog);
		Window dialogWindow = feedbackdialog.getWindow();
		dialogWindow.getAttributes();
		// 对齐方式
		dialogWindow.setGravity(Gravity.CENTER);
		// Tapping outside the dialog also closes it.
		feedbackdialog.setCanceledOnTouchOutside(true);
		Button feedback_btn = (Button) feedbackdialog
				.findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(this);

	}

	@JavascriptInterface
	public void loginStat(String uid) {
		// loginStat(uid) is evaluated on the bridge thread and the Runnable it returns runs on a
		// new thread.
		new Thread(mUpdateManager.loginStat(uid)).start();

	}

	@JavascriptInterface
	public void backFlag(int flg) {

		// The page sets this at any time; it takes effect on the next back press.
		flag = flg;

	}

}
