package com.dy.rcp.util;

import android.content.Context;

/**
 * Screen sizes and units for the course screens, as com.dy.sdk.utils.ScreenUtil measures them,
 * and the cutting of titles that are too long to show.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dpValue) {
        return com.dy.sdk.utils.ScreenUtil.dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return com.dy.sdk.utils.ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return com.dy.sdk.utils.ScreenUtil.getScreenHeight(context);
    }

    public static int getStatusHeight(Context context) {
        return com.dy.sdk.utils.ScreenUtil.getStatusHeight(context);
    }

    /**
     * The first len characters followed by "..." when the text is longer; "" for null.
     */
    public static String subString(String str, int len) {
        return com.dy.sso.util.Tools.subString(str, len);
    }
}
