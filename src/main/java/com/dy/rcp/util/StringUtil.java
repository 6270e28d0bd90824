package com.dy.rcp.util;

import android.graphics.Paint;

/**
 * Text fitted to the room a view has for it.
 */
public class StringUtil {

    private static final String ELLIPSIS = "...";

    /**
     * The text cut, with "...", so that at the given text size (px) it is no wider than maxWidth
     * (px); the whole text when it fits.
     */
    public static String TruncateString(String text, int maxWidth, int textSize) {
        if (text == null) {
            return "";
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        if (paint.measureText(text) <= maxWidth) {
            return text;
        }
        int end = text.length();
        while (end > 0 && paint.measureText(text.substring(0, end) + ELLIPSIS) > maxWidth) {
            end--;
        }
        return text.substring(0, end) + ELLIPSIS;
    }
}
