package com.dy.rcp.util;

import android.util.Log;

/**
 * Logger of one screen or view: every message goes out under its tag.
 */
public class LogUtil {

    private final String tag;

    public LogUtil(String tag) {
        this.tag = tag;
    }

    /**
     * Logs at error level, so the message shows whatever the log level set.
     */
    public void E(String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
