package com.dy.rcp.util;

import android.text.TextUtils;

/**
 * Addresses of course covers in the reduced size the lists show. The file server serves the
 * reduced form of an image under "/small", as the gallery previews use it (HandleUrlListener).
 */
public class ImageTools {

    private static final String SMALL = "/small";

    /**
     * The cover of a course in "my courses".
     */
    public static String MyCourseImageSize(String url) {
        return small(url);
    }

    /**
     * The cover of a course in a course table or search list.
     */
    public static String TableListImageSize(String url) {
        return small(url);
    }

    private static String small(String url) {
        if (TextUtils.isEmpty(url) || url.endsWith(SMALL)) {
            return url;
        }
        return url + SMALL;
    }
}
