/*
 * Extends the sdk layout and adapts this package's SwipeListener interfaces to the sdk's own,
 * wrapping each in an anonymous object that forwards the call. It also lets a separate view decide
 * whether the content can still scroll up.
 */
package com.dy.imsa.view.swiperefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dy.imsa.view.swiperefresh.listener.SwipeListener;

/**
 * The sdk's pull-to-refresh layout taking the IM screens' listeners. setTarget names the scrolling
 * view inside (when it is not the direct child) whose top decides whether a pull refreshes.
 */
public class PullToRefreshLayout extends com.dy.sdk.view.swiperefresh.PullToRefreshLayout {

    private View mScrollTarget;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final SwipeListener.OnRefreshListener listener) {
        // A null listener is passed through as null rather than wrapped, so setting null clears
        // the listener in the sdk layout as well.
        super.setOnRefreshListener(listener == null ? null : new com.dy.sdk.view.swiperefresh.listener.SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setOnLoadListener(final SwipeListener.OnLoadListener listener) {
        super.setOnLoadListener(listener == null ? null : new com.dy.sdk.view.swiperefresh.listener.SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                listener.onLoad();
            }
        });
    }

    public void setTarget(View target) {
        mScrollTarget = target;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mScrollTarget != null) {
            return ViewCompat.canScrollVertically(mScrollTarget, -1);
        }
        return super.canChildScrollUp();
    }
}
