/*
 * Static helpers for copying a file or a stream and for reading a file extension from a URL or
 * local path. The file copy opens both streams and delegates to the stream copy. Both copy methods
 * print and swallow exceptions, so the returned boolean is the only sign of failure.
 */
package com.aldeza.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作类
 */
public class FileUtil {

	/**
	 * 拷贝文件到指定路径
	 * 
	 * @param destFile
	 *            拷贝到
	 * @param srcFile
	 *            被拷贝文件地址
	 * @return 拷贝是否成功
	 */
	public static boolean copy(File destFile, File srcFile) {
        boolean isCopySuccess = false;
		// With a missing source or a null argument nothing is touched and false is returned.
		if (srcFile != null && srcFile.exists() && destFile != null) {// 判断源文件存在且目标文件不为空
			FileInputStream fileInputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				// Any existing destination is removed first; the result of delete is not checked.
				if (destFile.exists()) {// 当前文件是否存在（删除）
					destFile.delete();
				}
				fileInputStream = new FileInputStream(srcFile);
				fileOutputStream = new FileOutputStream(destFile);
                // Passing false keeps the stream copy from closing; the finally block below closes
                // both streams, output first.
                isCopySuccess = copy(fileInputStream, fileOutputStream, false);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {// 关闭输入输出流
                StreamHelper.close(fileOutputStream, fileInputStream);
			}
		}
        return isCopySuccess;
	}
    /**
     * 文件流拷贝
     *
     * @param inputStream
     *            输入流
     * @param outputStream
     *            输出流
     * @param isClose
     *            拷贝完成是否关闭流
     * @return 拷贝是否成功
     */
    public static boolean copy(InputStream inputStream, OutputStream outputStream, boolean isClose) {
        boolean isCopySuccess = false;
        try {
            byte[] b = new byte[1024];
            int temp = -1;
            // read returns the byte count, and only that many are written, so a final short chunk
            // (say 300 of 1024 bytes) copies no stale bytes.
            while ((temp = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, temp);
            }
            outputStream.flush();
            isCopySuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // With isClose false the caller still owns both streams, even after a failure.
            if (isClose) {
                StreamHelper.close(outputStream, inputStream);
            }
        }
        return isCopySuccess;
    }

    /**
     * 获取文件后缀名
     *
     * @param url 获取文件后缀地址
     * @return 文件后缀名
     */
    public static String getSuffixName(String url) {
        if (url == null) {
            return "";
        }

        int firstPoint = -1;

        // Web URLs are split on '/', other paths on File.separator; a missing separator gives -1 +
        // 1 = 0, so the whole string is used.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            firstPoint = url.lastIndexOf("/") + 1;
        } else {
            firstPoint = url.lastIndexOf(File.separator) + 1;
        }

        String result = "";
        if (firstPoint >= 0 && firstPoint <= url.length()) {
            result = url.substring(firstPoint);
        }

        if (!TextUtils.isEmpty(result)) {
            int secondPoint = result.lastIndexOf(".");
            if (secondPoint != -1) {
                return secondPoint + 1 > result.length() ? "" : result.substring(secondPoint + 1);
            }
        }
        return "";
    }
}
