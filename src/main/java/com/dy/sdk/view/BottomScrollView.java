/*
 * Watches vertical scrolling of the single child and notifies the listener only on the change from
 * not-at-bottom to at-bottom, tracked in mIsAtBottom.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时回调的 ScrollView（用于分段加载长文本）。
 * The listener fires once each time the bottom is reached, not again until the view scrolls up.
 */
public class BottomScrollView extends ScrollView {

    private OnScrollToBottomListener mListener;
    private boolean mIsAtBottom;

    public BottomScrollView(Context context) {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // Bottom means scroll offset plus visible height covers the child; e.g. t 1200, height 800
        // and child 2000 give 2000 >= 2000.
        boolean atBottom = t + getHeight() >= child.getMeasuredHeight();
        if (atBottom && !mIsAtBottom && mListener != null) {
            mListener.onScrollBottomListener();
        }
        // Updated even without a listener, so one attached while already at the bottom waits for
        // the next arrival.
        mIsAtBottom = atBottom;
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener();
    }
}
