/*
 * An Android service that starts a two-thread DownLoader for the URL in the "url" extra and saves
 * the file under a folder on external storage. Active loaders are kept in a map keyed by URL, so a
 * repeated start for a URL already in the map does nothing. finishDown removes the entry so the
 * URL can be downloaded again, while errors leave it in place.
 */
package com.velmerix.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloaderService extends Service {

	private Map<String, DownLoader> downloaders = new HashMap<String, DownLoader>();
	private String loacalfill;
	public static String EXTRA_BOOTPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static String BOOTPATH = EXTRA_BOOTPATH + "/wlan";

	/**
	 * 下载服务
	 */


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 开始下载
	 */
	private Intent intent;
	String url = "http://gdown.baidu.com/data/wisegame/c2145af74d595b0e/QQ_272.apk";
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can be delivered a null intent; nothing is started then.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String urlstr = intent.getStringExtra("url");
		// The substring keeps the leading slash, e.g. "x/y/app.apk" gives BOOTPATH + "//app.apk".
		loacalfill = BOOTPATH + "/"
				+ urlstr.substring(urlstr.lastIndexOf("/"));
		DownLoader loader = downloaders.get(urlstr);
		// 一个文件只能下载一次，如果有了这里直接返回
		if (loader == null) {
			// The folder must exist before init() creates the file in it.
			new File(BOOTPATH).mkdirs();
			loader = new DownLoader(urlstr, 2, loacalfill);
			loader.setCallback(new  DownLoader.Callback() {
				@Override
				public void finishDown(String url) { // 下载完成
					if (downloaders != null && downloaders.size() != 0) {
						if(downloaders.containsKey(url)){
							downloaders.remove(url);
						}
						 
					}
				}

				@Override
				public void errorDown(String error) { // 下载错误
					
				}
			});
			downloaders.put(urlstr, loader); // 放入到下载队列
			final DownLoader started = loader;
			new Thread(new Runnable() {
				@Override
				public void run() {
					started.loadfill(); // init() reads the size over the network, so off the main thread
				}
			}).start();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
