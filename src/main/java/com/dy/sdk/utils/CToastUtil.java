package com.dy.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: a call off the main thread is posted to it. Nothing is shown for a
 * null context or empty text.
 */
public class CToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CToastUtil() {
    }

    public static void toastShort(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toastLong(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void toast(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null || text.length() == 0)
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
