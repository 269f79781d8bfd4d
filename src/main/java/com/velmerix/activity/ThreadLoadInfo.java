/*
 * Holds one download thread's share of a file: its URL, the start and end positions of its range,
 * the file size, the thread id and how much it has completed, through plain getters and setters.
 */
package com.velmerix.activity;

public class ThreadLoadInfo {
	private String urlStr;
	// 开始位置
	private int startint;
	// 结束位置
	private int endint;
	// 文件大小
	private int size;
	// 线程id
	private int threadid;
	// 已经完成多少
	private volatile int CompeleteSize;

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getStartint() {
		return startint;
	}

	public void setStartint(int startint) {
		this.startint = startint;
	}

	public int getEndint() {
		return endint;
	}

	public void setEndint(int endint) {
		this.endint = endint;
	}

	public int getThreadid() {
		return threadid;
	}

	public void setThreadid(int threadid) {
		this.threadid = threadid;
	}

	public int getCompeleteSize() {
		return CompeleteSize;
	}

	/**
	 * The field is volatile, so a value stored by one thread is seen by readers on others; this is
	 * a plain store, not an increment.
	 */
	public void setCompeleteSize(int compeleteSize) {
		CompeleteSize = compeleteSize;
	}

}
