/*
 * Checks a version file on a server for a newer build and, if the user agrees, downloads the APK
 * and opens it in the system installer; it also builds a login-statistics request. checkUpdate
 * parses the XML on a worker thread into serverCode and apkUrl, then posts CHECK_DONE. The
 * main-thread handler then shows either the notice dialog or an up-to-date toast. The notice's
 * positive button opens the progress dialog, which starts downloadApk; that thread writes apkFile
 * and posts DOWNLOADING for each chunk and DOWNLOAD_FINISH at the end, and the handler then calls
 * installApk. Fields written on worker threads are read on the main thread only after the message
 * sent after the write.
 */
package com.zenreren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velmerix.activity.DownloaderService;
import com.velmerix.activity.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 版本更新与登录统计。版本文件（Conet.server_version_url）形如
 * &lt;update&gt;&lt;versionCode&gt;2&lt;/versionCode&gt;&lt;url&gt;http://.../app.apk&lt;/url&gt;&lt;/update&gt;
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final int CHECK_DONE = 1; // 版本文件已读
	private static final int DOWNLOADING = 2; // 下载中，arg1为已下载字节
	private static final int DOWNLOAD_FINISH = 3; // 下载完成

	private Activity mContext;
	/**
	 * Stays 0 when the file has no versionCode element, so no update is offered then.
	 */
	private int serverCode; // 服务器上的版本号
	/**
	 * Stays null without a url element; downloadApk's substring call then throws, and its catch
	 * only logs it.
	 */
	private String apkUrl; // 新版本apk地址
	/**
	 * Assigned on the download thread before DOWNLOAD_FINISH is posted, so installApk on the main
	 * thread sees the finished file.
	 */
	private File apkFile;
	/**
	 * Volatile because the cancel button sets it on the main thread while the download loop reads
	 * it on its own thread.
	 */
	private volatile boolean cancelUpdate = false;
	/**
	 * Both views exist only after showDownloadDialog, and DOWNLOADING and DOWNLOAD_FINISH are only
	 * posted by the download that method starts, so the handler never meets them unset.
	 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper, so messages sent from the worker threads always run their dialog,
	 * toast and install work on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_DONE:
				// Example: a server code of 2 against an installed 1 shows the notice, while 1
				// against 1 gives the toast. A failed lookup of the installed code counts as 0.
				if (serverCode > getVersionCode()) {
					showNoticeDialog();
				} else {
					Toast.makeText(mContext, R.string.soft_update_no,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case DOWNLOADING:
				// arg2 carries the content length and arg1 the bytes so far; a 3001-byte file read
				// in full 1024-byte chunks steps through 1024, 2048 and 3001 of 3001.
				mProgress.setMax(msg.arg2);
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Activity context) {
		this.mContext = context;
	}

	/** 检查更新：后台读取版本文件，回到主线程比较版本号 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// The URL is read at each call, so it can be changed before checkUpdate runs.
					conn = (HttpURLConnection) new URL(Conet.server_version_url)
							.openConnection();
					// Only the connect time is bounded; reads use the connection's default.
					conn.setConnectTimeout(5 * 1000);
					InputStream in = conn.getInputStream();
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					// Only start tags are examined. nextText reads an element's text, and if an
					// element repeats, the last value wins.
					for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser
							.next()) {
						if (type != XmlPullParser.START_TAG) {
							continue;
						}
						if ("versionCode".equals(parser.getName())) {
							// A non-numeric value or a truncated document throws here or in the
							// parser and lands in the catch below.
							serverCode = Integer.parseInt(parser.nextText().trim());
						} else if ("url".equals(parser.getName())) {
							apkUrl = parser.nextText().trim();
						}
					}
					in.close();
					// Sent only after the whole document has parsed, so a failed read shows
					// neither a dialog nor a toast.
					mHandler.sendEmptyMessage(CHECK_DONE);
				} catch (Exception e) {
					Log.e(TAG, "版本文件读取失败，不提示更新: " + Conet.server_version_url, e);
				} finally {
					if (conn != null) {
						// Disconnect runs on failure too; the stream close above is skipped when
						// the parse throws.
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// Returning 0 on failure means any positive server code counts as newer.
			return 0;
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only raises the flag: the download thread stops before its next read,
						// leaves the partial file and posts no DOWNLOAD_FINISH.
						cancelUpdate = true;
					}
				});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Reset before the thread starts, so a cancel from an earlier download does not stop this
		// one at once.
		cancelUpdate = false;
		downloadApk();
	}

	/** 后台下载apk到下载目录 */
	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File dir = new File(DownloaderService.BOOTPATH);
					// The mkdirs result is not checked; if the folder can't be made, opening the
					// output stream throws and the catch logs it.
					dir.mkdirs();
					// Names the file after the URL's last path segment: a URL ending in /game.apk
					// saves to BOOTPATH/game.apk and replaces any file of that name.
					apkFile = new File(dir,
							apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(5 * 1000);
					// Is -1 when the server sends no length; it is passed on unchanged as the
					// progress maximum.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					// The flag is tested before every read, so a cancel takes effect once the
					// chunk being read has been written.
					while (!cancelUpdate && (numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						mHandler.obtainMessage(DOWNLOADING, count, length)
								.sendToTarget();
					}
					fos.close();
					is.close();
					// A cancelled download keeps its partial file but never starts the installer.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					Log.e(TAG, "apk下载失败: " + apkUrl, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** 打开系统安装界面 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/** 登录统计：返回由调用者启动的任务，带上uid和设备信息请求一次统计地址 */
	public Runnable loginStat(final String uid) {
		// The task does network I/O and reports nothing back; the caller picks its thread, which
		// on Android must not be the main one.
		return new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// tongjiUrl must already end with ? or &, since uid= is appended directly.
					// With .../stat?g=Api& and the uid "user 7", the query starts
					// g=Api&uid=user+7&.
					String url = Conet.tongjiUrl + "uid=" + encode(uid)
							+ "&phonetype=" + encode(XUUtils.getPhonetype(mContext))
							+ "&showsize=" + encode(XUUtils.getShowSize(mContext))
							+ "&imei=" + encode(XUUtils.getImei(mContext))
							+ "&network=" + encode(XUUtils.getNetworkType(mContext))
							+ "&mac=" + encode(XUUtils.getMac(mContext))
							+ "&system=" + encode(XUUtils.getSystemversion(mContext));
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5 * 1000);
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[1024];
					// The body is read to its end and thrown away; only sending the request
					// matters.
					while (in.read(buf) != -1) {
					}
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "登录统计失败", e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		};
	}

	private static String encode(String value) throws Exception {
		// A null value becomes an empty parameter such as mac=, never the text null.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
