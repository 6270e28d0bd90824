/*
 * Lazily creates one OkHttpClient with a 15 s connect timeout and 30 s read and write timeouts.
 * getClient is synchronized, so concurrent first calls still build only one client.
 */
package com.aldeza.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全应用共用一个OkHttpClient（连接池、线程池共用），接口请求、文件上传下载和图片加载都用它
 */
public class OkHttpHelper {

	private static OkHttpClient sClient;

	private OkHttpHelper() {
	}

	public static synchronized OkHttpClient getClient() {
		if (sClient == null) {
			sClient = new OkHttpClient.Builder()
					.connectTimeout(15, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(30, TimeUnit.SECONDS)
					.build();
		}
		return sClient;
	}
}
