/*
 * Downloads one URL into a local file using several threads, each fetching its own byte range with
 * an HTTP Range request. loadfill first asks the server for the length and presizes the file. It
 * then splits the file into contiguous ranges held as ThreadLoadInfo and starts a MyThread per
 * range, which writes at its own offset. The threads share the state flag, a count of live threads
 * and a once-only finish flag. Each thread's cleanup sums every range's completed size and reports
 * finishDown when the sum equals the file size; failures go to errorDown.
 */
package com.velmerix.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownLoader {
	
	/*
	 * 下载器
	 */
	private int threadcount; // 线程数
	private String localfile;//文件下载到本地路径
	private String urlStr; // 网址
	private ArrayList<ThreadLoadInfo> infos;
	private Callback mCallback; // 回调事件
	private int fileSize; // 所要下载的文件的大小
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	/**
	 * Volatile so range threads see a pause() made from another thread; the threads only ever test
	 * it for PAUSE.
	 */
	private volatile int state = INIT;
	private final AtomicInteger running = new AtomicInteger(); // range threads not yet ended
	private final AtomicBoolean finished = new AtomicBoolean(); // finishDown has been called

	/**
	 * 初始化
	 * 
	 * @param urlStr
	 *            下载路径
	 * @param threadcount
	 *            下载开启的线程
	 * @param localfile
	 *            文件的保存路径
	 */
	public DownLoader(String urlStr, int threadcount, String localfile) {
		// threadcount must be at least 1, since loadfill divides the file size by it.
		this.threadcount = threadcount;
		this.urlStr = urlStr;
		this.localfile = localfile;
	}

	/**
	 * 回调接口
	 * 
	 * @param back
	 */
	public void setCallback(Callback back) {
		this.mCallback = back;
	}

	/**
	 * 先获取文件的大小，然后进行分部累加
	 * */
	public void loadfill() {
		// init() does blocking network I/O, so loadfill must be called off the main thread.
		if (init()) {
			// Integer division, e.g. 1001 bytes over 2 threads gives ranges 0-499 and 500-1000:
			// the last range takes the remainder.
			int fileLeng = fileSize / threadcount;
			infos = new ArrayList<ThreadLoadInfo>();
			for (int i = 0; i < threadcount; i++) {
				ThreadLoadInfo temp = new ThreadLoadInfo();
				temp.setCompeleteSize(0);
				temp.setStartint(i * fileLeng);
				// End offsets are inclusive, matching the inclusive end byte of an HTTP Range
				// header.
				temp.setEndint(i == threadcount - 1 ? fileSize - 1 : (i + 1) * fileLeng - 1);
				temp.setUrlStr(urlStr);
				temp.setThreadid(i);
				infos.add(temp);
			}
			// Every range starts with a completed size of 0, so each call downloads the whole file
			// again.
			download();
		}
	}

	/**
	 * 符合条件的下载
	 */
	private void download() {
		// The count is set before any thread starts, so a thread that ends early cannot bring it
		// to zero while others are still being started.
		running.set(infos.size());
		for (ThreadLoadInfo info : infos) {
				new MyThread(info).start();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the DownLoader;
	 * the service constructs it in onStartCommand on the main thread. handleMessage is empty, so
	 * the progress messages are dropped.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 初始化文件
	 * 
	 * @return
	 */
	private boolean init() {
		// 先确定文件的大小
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			// getContentLength returns -1 when the length is unknown or larger than an int can
			// hold, so loadfill stops before making any range or thread.
			if (fileSize > 0) {
				File file = new File(localfile);
				if (!file.exists()) {
					file.createNewFile();
				}
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				try {
					// Presizing lets each thread seek anywhere and write its range in any order.
					accessFile.setLength(fileSize);
				} finally {
					accessFile.close();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		// Threads stop only after writing their current buffer. No thread is restarted later, so a
		// paused range stays short and finishDown is not reported.
		state = PAUSE;
	}

	/**
	 * 继续
	 */
	public void reset() {
		// Only clears the flag; the last range thread to end also calls it.
		state = INIT;
	}

	/**
	 * Copies its range bounds and progress from the ThreadLoadInfo, and writes progress back after
	 * each buffer so the completion sum can see it.
	 */
	class MyThread extends Thread {
		private ThreadLoadInfo info;
		int startPos;
			int endPos;
		int compeleteSize;
		String urlstr;
		public MyThread(ThreadLoadInfo info) {
			this.info = info;
			startPos = info.getStartint(); 
			endPos = info.getEndint();
			compeleteSize=info.getCompeleteSize();
			urlstr=info.getUrlStr();
		}

		@Override
		public void run() {
			try {
				// Waits one second before requesting; an interruption is logged and the download
				// continues.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			HttpURLConnection conn = null;
			RandomAccessFile access = null;
			InputStream instream = null;
			try {
				// Uses the outer urlStr; loadfill gave every info this same string.
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// This is a JVM-wide property, so it affects later HttpURLConnections in the whole
				// process.
				System.setProperty("http.keepAlive", "false");
				// For example, range 0-499 with 120 bytes already done requests bytes=120-499.
				conn.setRequestProperty(
						"Range",
						"bytes=" + (startPos + compeleteSize) + "-"
								+ endPos);
				// Only a 206 partial response is written; any other status writes nothing and is reported.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) { // 读取成功的时候
					access = new RandomAccessFile(localfile, "rwd");
					// Seeks to the same offset the request starts at, so the bytes land in place.
					access.seek(startPos + compeleteSize);
					instream = conn.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = instream.read(buffer)) != -1) {
						access.write(buffer, 0, len);
						compeleteSize += len;
						info.setCompeleteSize(compeleteSize);
						if (mHander != null) {
							Message msg = Message.obtain();
							msg.what=1;
							msg.obj=urlstr;
							msg.arg1=len;
							mHander.sendMessage(msg);
						}
						// The check runs after the write, so at most one buffer is written after
						// pausing.
						if (state == PAUSE) { // 暂停中
							break;
						}
					}
				} else if (mCallback != null) {
					mCallback.errorDown("HTTP " + conn.getResponseCode());
				}
			} catch (Exception e) {
				if (mCallback != null) {
					mCallback.errorDown(e.getMessage());
				}
				e.printStackTrace();
			} finally {
				try {
					if (instream != null) {
						instream.close();
					}
					if (access != null) {
						access.close();
					}
					conn.disconnect();
					// The state field is shared, so it goes back to INIT only once every range thread ended.
					if (running.decrementAndGet() == 0) {
						reset();
					}
					if (infos != null && infos.size() != 0) {// 判断文件是否下载完成
						int _complete = 0;
						for (ThreadLoadInfo info : infos) {
							_complete += info.getCompeleteSize();
						}
						Log.e("","_complete= "+_complete+" fileSize= "+fileSize);
						// Fires once, from the first thread's finally block to see the summed ranges
						// equal fileSize.
						if (_complete == fileSize && finished.compareAndSet(false, true)) { // 如果下载完成，回调
							if (mCallback != null) {
								mCallback.finishDown(urlstr); 
							}
						}
					}
				} catch (Exception e2) {
					if (mCallback != null) {
						mCallback.errorDown(e2.getMessage());
					}
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 回调接口
	 * */
	public interface Callback {
		/**
		 * Receives the info's URL string; may run on any range thread.
		 */
		public void finishDown(String url);

		/**
		 * May be called several times per download, and with null, since exception messages can be
		 * null.
		 */
		public void errorDown(String error);

	}

}
