/*
 * Puts plain text on the system clipboard under the label "text". It does nothing when no
 * clipboard service comes back.
 */
package com.dy.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    private ClipboardUtil() {
    }

    /**
     * 复制文本到剪贴板
     */
    public static void copy(Context context, String text) {
        // getSystemService can return null, so the clip is set only when a manager was obtained.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
