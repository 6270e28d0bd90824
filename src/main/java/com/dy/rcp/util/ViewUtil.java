package com.dy.rcp.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View helpers of the course screens.
 */
public class ViewUtil {

    public static int dip2px(Context context, float dpValue) {
        return com.dy.sdk.utils.ScreenUtil.dip2px(context, dpValue);
    }

    /**
     * Fades the view from one alpha to another over duration ms, repeatCount more times after
     * the first.
     */
    public static void setAlpha(View view, float fromAlpha, float toAlpha, long duration, int repeatCount) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        view.startAnimation(animation);
    }

    /**
     * Makes a list inside a scrolling parent as tall as all its rows and dividers, so it shows
     * them all; returns that height (0 without an adapter).
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        totalHeight += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params != null) {
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
        return totalHeight;
    }

    /**
     * Slides the top menu in from above the screen (show) or out of it and hides it.
     */
    public static void showTopMenu(final View menu, boolean show) {
        if (show) {
            menu.setVisibility(View.VISIBLE);
            menu.setTranslationY(-menu.getHeight());
            menu.animate().translationY(0).setDuration(200).setListener(null).start();
        } else {
            menu.animate().translationY(-menu.getHeight()).setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            menu.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }
}
