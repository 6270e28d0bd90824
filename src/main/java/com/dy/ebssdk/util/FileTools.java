/*
 * Local file helpers for the exam module. They resolve app-private directories, falling back from
 * external to internal storage, and read and write UTF-8 text. They also append exception traces
 * to a log file and open the system file picker. The cache-path and logging helpers depend on the
 * static context H.CTX; logging checks it before building the log path. I/O failures are printed
 * and swallowed, so callers get "" or no result instead of an exception.
 */
package com.dy.ebssdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cny.awf.net.http.H;

/**
 * 考试模块的本地文件：作答缓存（按用户 id 分目录）、异常日志、题目网页，以及选择文件。
 */
public class FileTools {
    /**
     * Log tag for delete failures, and for messages logged when no context is available to write
     * the log file.
     */
    private static final String TAG = "ebs.FileTools";
    /** 缓存与文件的根目录名 */
    private static final String EBS_FOLDER = "ebs";
    private static final String LOG_FOLDER = "log";
    private static final String LOG_FILE = "exception.txt";

    /**
     * 外部缓存目录下的 ebs/child 目录（没有外部存储时用内部缓存目录），不存在时创建。
     */
    public static String getExternalCachePath(String child) {
        // getExternalCacheDir returns null when external storage is unavailable; falling back to
        // the internal cache keeps the result non-null.
        File root = H.CTX.getExternalCacheDir();
        if (root == null) {
            root = H.CTX.getCacheDir();
        }
        // A null child becomes "", which returns the ebs folder itself; child "log" gives
        // <cache>/ebs/log.
        File folder = new File(new File(root, EBS_FOLDER), child == null ? "" : child);
        if (!folder.exists()) {
            // The mkdirs result is not checked, so the path is returned whether or not the folder
            // could be created.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * 外部文件目录下 child 目录中的 fileName（没有外部存储时用内部文件目录）；fileName 为 null 时返回
     * 目录本身。目录不存在时创建。
     */
    public static String getExternalFilePath(Context context, String child, String fileName) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // Unlike the cache path, no ebs folder is inserted, so child sits directly under the files
        // directory.
        File folder = new File(root, child == null ? "" : child);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (fileName == null) {
            return folder.getAbsolutePath();
        }
        return new File(folder, fileName).getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        // null and "" count as missing without touching the file system.
        return path != null && !"".equals(path) && new File(path).exists();
    }

    /**
     * 文件大小（字节），文件不存在时为 0。
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.length();
    }

    /**
     * 路径或地址中最后一个 "/" 之后的文件名。
     */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return "";
        }
        int index = url.lastIndexOf('/');
        return index < 0 ? url : url.substring(index + 1);
    }

    public static void deleteLocalFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Deletion is tried only for an existing file; a failure is logged, not thrown.
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "delete failed: " + path);
        }
    }

    /**
     * 文本文件的内容（UTF-8），文件不存在或读取失败时为 ""。
     */
    public static String getTxtFileContent(String path) {
        // path must not be null, because the File constructor throws NullPointerException for a
        // null pathname.
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Decoding all the bytes at once keeps a multi-byte UTF-8 character intact even when
            // it spans two 4096-byte reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on both success and failure; an error while closing is only printed.
            close(in);
        }
    }

    /**
     * 把文本写入文件（UTF-8，覆盖原内容），所在目录不存在时创建。
     */
    public static void saveTxtToFile(String txt, String path) {
        writeTxt(txt, path, false);
    }

    public static void saveExceptionToLocal(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        // Turning the stack trace into text lets both overloads share one writing path.
        saveExceptionToLocal(writer.toString());
    }

    /**
     * 把异常信息带上时间追加到缓存目录的 ebs/log/exception.txt。
     */
    public static void saveExceptionToLocal(String msg) {
        // Without a context only logcat gets the message; this check has to come before
        // getExternalCachePath, which dereferences H.CTX.
        if (H.CTX == null) {
            Log.e(TAG, msg);
            return;
        }
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared across
        // threads.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String path = getExternalCachePath(LOG_FOLDER) + File.separator + LOG_FILE;
        // Each entry is a timestamp line followed by the message and a newline; append mode keeps
        // earlier entries.
        writeTxt(time + "\n" + msg + "\n", path, true);
    }

    /**
     * 用系统的文件选择打开 mimeType 类型的文件，结果回到 context（Activity）的 onActivityResult。
     */
    public static void selectFile(Context context, int requestCode, String mimeType) {
        // context must be an Activity because of the cast below; the picked file comes back with
        // requestCode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private static void writeTxt(String txt, String path, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creating missing parent folders lets a first write to a new path succeed.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // append false truncates the file; true adds to its end.
            out = new FileOutputStream(file, append);
            out.write(txt.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            // Write errors are printed only; the caller gets no signal, and the file may be left
            // partly written.
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Accepts any Closeable so both stream types share it; null is ignored.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
