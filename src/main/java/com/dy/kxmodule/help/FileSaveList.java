/*
 * Fixed folder paths for shared media, APK and other files, all under one app folder on external
 * storage.
 */
package com.dy.kxmodule.help;

import android.os.Environment;

/**
 * 仅可存放大众或通用型文件目录
 */
public class FileSaveList {
	
	public static final String HOME = Environment.getExternalStorageDirectory() + "/campusapp/";

	/**
	 * 图片
	 */
	public static final String IMAGE = HOME + "image";

	/**
	 * 视频
	 */
	public static final String VIDEO = HOME + "video";

	/**
	 * apk
	 */
	public static final String APK = HOME + "apk";

	/**
	 * 其它目录
	 */
	public static final String OTHER = HOME + "other";
	
}
