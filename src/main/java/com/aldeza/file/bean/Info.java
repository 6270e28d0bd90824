/*
 * Snapshot of one transfer that is sent with each status message. The status and the two addresses
 * are fixed at construction, and the sender fills in the detail fields (error text, response data,
 * length, progress, speed) that apply to that status. formatRemainingTime derives an estimate from
 * length, progress and speed.
 */
package com.aldeza.file.bean;

/**
 * 上传、下载的状态，由{@link com.aldeza.file.helper.D}通过HandleMsg按mark发出
 */
public class Info {

	/**
	 * 下载中，有进度
	 */
	public static final int STATUS_LOADING = 1001;
	/**
	 * 失败，原因在info中
	 */
	public static final int STATUS_ERROR = 1003;
	/**
	 * 完成：下载的文件在localPath，上传的服务器返回内容在data
	 */
	public static final int STATUS_SUCCESS = 1004;
	/**
	 * 准备中（连接服务器）
	 */
	public static final int STATUS_PREPARE = 1005;
	/**
	 * 排队等待
	 */
	public static final int STATUS_WAIT = 1006;

	/**
	 * One of the STATUS_ constants above.
	 */
	private int status;
	/**
	 * 服务器地址
	 */
	private String path;
	/**
	 * 本地文件路径
	 */
	private String localPath;
	/**
	 * 失败原因
	 */
	private String info;
	/**
	 * 上传时服务器返回的内容
	 */
	private String data;
	/**
	 * 文件总长度（字节），未知时为0
	 */
	private long length;
	/**
	 * 已完成的长度（字节）
	 */
	private long progress;
	/**
	 * 速度（字节/秒）
	 */
	private long speed;

	public Info(int status, String path, String localPath) {
		this.status = status;
		this.path = path;
		this.localPath = localPath;
	}

	public int getStatus() {
		return status;
	}

	public String getPath() {
		return path;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/**
	 * 按当前速度估算的剩余时间，如"8秒"、"2分5秒"；长度或速度未知时为"未知"
	 */
	public String formatRemainingTime() {
		if (length <= 0 || speed <= 0) {
			return "未知";
		}
		// Ceiling division rounds a partial second up: length 10000, progress 2000 and speed 1000
		// give (8000 + 999) / 1000 = 8, so "8秒"; progress beyond length is clamped to 0 and gives
		// "0秒".
		long seconds = (Math.max(0, length - progress) + speed - 1) / speed;
		if (seconds < 60) {
			return seconds + "秒";
		}
		// For example, 125 seconds gives "2分5秒".
		return (seconds / 60) + "分" + (seconds % 60) + "秒";
	}
}
