package com.dy.sdk.utils;

import android.util.Log;

import org.slf4j.helpers.MessageFormatter;

/**
 * Log of the sdk. Messages take slf4j's "{}" placeholders, e.g. L.debug("cost : {}", ms), and go
 * to logcat under the tag "sdk".
 */
public class L {

    private static final String TAG = "sdk";

    private L() {
    }

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0)
            return msg;
        return MessageFormatter.arrayFormat(msg, args).getMessage();
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void warn(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }
}
