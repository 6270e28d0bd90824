/*
 * Cookie helper for the platform cookie store. clearXWalkCookie reads the cookie header for a url,
 * rewrites each named cookie as empty and already expired, then flushes the store on API 21 and
 * up.
 */
package com.dy.sdk.crosswalk;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * 网页控件的公共操作
 */
public class CrossWalkUtil {

    private static final String EXPIRED = "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT";

    private CrossWalkUtil() {
    }

    /**
     * 清除 url 下保存的 cookie：把每个 cookie 设为已过期。
     */
    public static void clearXWalkCookie(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        // A header such as "a=1; b=2" splits into "a=1" and " b=2", and the trimmed names are a
        // and b. Each one is written back with an empty value and a past expiry, which removes it.
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=")[0].trim();
            if (!TextUtils.isEmpty(name)) {
                cookieManager.setCookie(url, name + EXPIRED);
            }
        }
        // flush saves the change to disk at once; the method exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }
}
