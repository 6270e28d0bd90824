/*
 * Closes any number of Closeables in order and skips null entries. An IOException from one is
 * printed, and the rest are still closed.
 */
package com.aldeza.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流操作类
 */
public class StreamHelper {

	private StreamHelper() {
	}

	/**
	 * 依次关闭流，null跳过，关闭失败只打印
	 *
	 * @param closeables
	 *            要关闭的流
	 */
	public static void close(Closeable... closeables) {
		if (closeables == null) {
			return;
		}
		for (Closeable closeable : closeables) {
			if (closeable == null) {
				continue;
			}
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
