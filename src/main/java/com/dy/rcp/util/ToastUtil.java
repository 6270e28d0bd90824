package com.dy.rcp.util;

import org.cny.awf.net.http.H;

import com.dy.sdk.utils.CToastUtil;

/**
 * Toasts shown with the application context (H.CTX, set when the application starts), so
 * callers without a context at hand can use them from any thread.
 */
public class ToastUtil {

    public static void toastShort(String text) {
        CToastUtil.toastShort(H.CTX, text);
    }

    public static void toastLong(String text) {
        CToastUtil.toastLong(H.CTX, text);
    }
}
