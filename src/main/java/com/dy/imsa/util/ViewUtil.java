/*
 * Static view helpers: dp conversion delegates to ScreenUtil, the keyboard is shown and hidden
 * through InputMethodManager, and highLightString adds a ForegroundColorSpan at each
 * case-insensitive match, with the Context overloads supplying the theme color.
 */
package com.dy.imsa.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dy.imsa.R;
import com.dy.sdk.utils.ScreenUtil;

import java.util.Locale;

/**
 * 视图相关的小工具: 尺寸换算, 软键盘, 关键字高亮.
 */
public class ViewUtil {

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtil.dip2px(context, dpValue);
    }

    /**
     * 把 [start, end) 位置的字符换成 mask, 如 13812345678 -> 138****5678
     */
    public static String getIncomplete_PhoneNumber(String phone, int start, int end, char mask) {
        // Null input returns null, not an empty string.
        if (phone == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(phone);
        // Example: "13812345678" with start 3, end 7 and '*' masks indices 3 to 6, giving
        // "138****5678"; an end past the length is clamped, and so is a negative start.
        int to = Math.min(end, sb.length());
        for (int i = Math.max(start, 0); i < to; i++) {
            sb.setCharAt(i, mask);
        }
        return sb.toString();
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // When nothing has focus, the decor view's window token is used, so the keyboard can
            // still be hidden.
            focus = activity.getWindow().getDecorView();
        }
        hideKeyBoard(activity, focus);
    }

    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The view takes focus first, because the input method shows the keyboard for the
            // focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * text 中出现的每一处 key(不分大小写)用 color 显示
     */
    public static SpannableStringBuilder highLightString(String text, String key, int color) {
        // Null text gives an empty builder, and an empty key returns the text with no spans.
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(key)) {
            return sb;
        }
        // Text and key are both lowercased with the default locale, so "Abc" matches the key
        // "aBC".
        String lower = text.toLowerCase(Locale.getDefault());
        String lowerKey = key.toLowerCase(Locale.getDefault());
        int from = 0;
        int index;
        while ((index = lower.indexOf(lowerKey, from)) >= 0) {
            sb.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after each match, so matches never overlap: in "aaa" the key "aa"
            // marks only positions 0 to 2.
            from = index + lowerKey.length();
        }
        return sb;
    }

    /**
     * 关键字用主题色显示
     */
    public static SpannableStringBuilder highLightString(Context context, String text, String key) {
        return highLightString(text, key, context.getResources().getColor(R.color.color_theme));
    }

    /**
     * 整段文字用主题色显示
     */
    public static SpannableStringBuilder highLightString(Context context, String text) {
        // Using the text as its own key gives one span over the whole text when it is not empty.
        return highLightString(text, text, context.getResources().getColor(R.color.color_theme));
    }
}
