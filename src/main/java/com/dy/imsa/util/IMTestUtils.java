/*
 * Holds the names for which chat test tools are shown, plus a helper that picks the cache
 * directory for a named file.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天的测试工具: 与 users 中的用户(按名字)聊天时显示批量发送的测试按钮; 发布版不列任何用户.
 */
public class IMTestUtils {

    /**
     * A mutable static list that is empty here; callers compare chat user names against it.
     */
    public static final List<String> users = new ArrayList<>();

    /**
     * 缓存目录下的文件: 有外部存储时用外部缓存目录
     */
    public static File getDiskCacheDir(Context context, String name) {
        File dir = null;
        // The external cache is used only when storage is mounted and the directory is available;
        // otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, name);
    }
}
