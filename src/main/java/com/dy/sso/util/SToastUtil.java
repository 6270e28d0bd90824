package com.dy.sso.util;

import android.widget.Toast;

import com.dy.sdk.utils.CToastUtil;

import org.cny.awf.net.http.H;

/**
 * Toasts of the sign-on screens, shown with the application context (H.CTX) from any thread.
 */
public class SToastUtil {

    public static void toastShort(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void toast(String text, int duration) {
        CToastUtil.toast(H.CTX, text, duration);
    }
}
