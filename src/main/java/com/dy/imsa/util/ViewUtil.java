package com.dy.imsa.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dy.imsa.R;

import java.util.Locale;

/**
 * 视图相关的小工具: 尺寸换算, 软键盘, 关键字高亮, 列表高度.
 */
public class ViewUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 把 [start, end) 位置的字符换成 mask, 如 13812345678 -> 138****5678
     */
    public static String getIncomplete_PhoneNumber(String phone, int start, int end, char mask) {
        if (phone == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(phone);
        int to = Math.min(end, sb.length());
        for (int i = Math.max(start, 0); i < to; i++) {
            sb.setCharAt(i, mask);
        }
        return sb.toString();
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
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
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * text 中出现的每一处 key(不分大小写)用 color 显示
     */
    public static SpannableStringBuilder highLightString(String text, String key, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(key)) {
            return sb;
        }
        String lower = text.toLowerCase(Locale.getDefault());
        String lowerKey = key.toLowerCase(Locale.getDefault());
        int from = 0;
        int index;
        while ((index = lower.indexOf(lowerKey, from)) >= 0) {
            sb.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        return highLightString(text, text, context.getResources().getColor(R.color.color_theme));
    }

    public static void showTopMenu(View menu, boolean show) {
        if (menu != null) {
            menu.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 透明度动画, 从 from 到 to, 重复 repeatCount 次
     */
    public static void setAlpha(View view, float from, float to, long duration, int repeatCount) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        view.startAnimation(animation);
    }

    /**
     * 让(放在滚动视图中的)列表按全部子项的高度显示
     *
     * @return 设置的高度
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int total = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        if (params != null) {
            params.height = height;
            listView.setLayoutParams(params);
        }
        return height;
    }
}
