package com.dy.imsa.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.sdk.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.view.swiperefresh.listener.SwipeListener;

/**
 * Pull down to refresh, drag up at the end to load more, with a refresh listener of its own.
 */
public class PullToRefreshProLayout extends PullToRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshProLayout(Context context) {
        super(context);
    }

    public PullToRefreshProLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }
}
