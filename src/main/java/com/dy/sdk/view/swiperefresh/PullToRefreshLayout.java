/*
 * Adds a load-more trigger on top of SwipeRefreshLayout's pull-down refresh. dispatchTouchEvent
 * records the raw Y position of each gesture and always forwards the event. On ACTION_UP, an
 * upward travel larger than the touch slop starts a load if canLoad allows it. mLoading then
 * blocks further loads until the caller passes false to setLoading, and a running refresh also
 * blocks them.
 */
package com.dy.sdk.view.swiperefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dy.sdk.view.swiperefresh.listener.SwipeListener;

/**
 * 下拉刷新、上拉加载更多的布局（包一个列表或滚动控件）。
 * Pulling down calls OnRefreshListener; an upward drag released while the content cannot scroll
 * further down calls OnLoadListener once, until setLoading(false). Both can be switched off.
 * setLoading(true) starts that load too while load-more is on and no load or refresh runs.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    /**
     * The minimum travel in pixels for a release to count as an upward drag.
     */
    private final int mTouchSlop;
    private SwipeListener.OnLoadListener mOnLoadListener;
    private boolean mLoadEnable;
    private boolean mLoading;
    private float mDownY;
    private float mLastY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(final SwipeListener.OnRefreshListener listener) {
        // The listener is wrapped so callers can use SwipeListener's interface; passing null
        // clears the refresh listener.
        super.setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setOnLoadListener(SwipeListener.OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        // Disabling the layout turns off the pull-down gesture; load-more is governed only by
        // mLoadEnable.
        setEnabled(enable);
    }

    public void setLoadEnable(boolean enable) {
        mLoadEnable = enable;
    }

    public boolean isLoadEnable() {
        return mLoadEnable;
    }

    /**
     * Passing true starts a load only when every condition holds; otherwise the flag is just
     * stored. For example, true during a refresh marks loading without calling onLoad and blocks
     * gesture loads until false is passed.
     */
    public void setLoading(boolean loading) {
        if (loading && mLoadEnable && !mLoading && !isRefreshing() && mOnLoadListener != null) {
            startLoad();
        } else {
            mLoading = loading;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the measurement is not shifted when the child
                // scrolls.
                mDownY = ev.getRawY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = ev.getRawY();
                // For example, down at 900 and up at 860 with a slop of 16 gives 40 > 16, so a
                // load starts if canLoad agrees; ACTION_CANCEL is ignored, so a cancelled gesture
                // never loads.
                if (mDownY - mLastY > mTouchSlop && canLoad()) {
                    startLoad();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad() {
        if (!mLoadEnable || mLoading || isRefreshing() || mOnLoadListener == null || getChildCount() == 0) {
            return false;
        }
        View target = findTarget();
        // Passing direction 1 asks whether the content can still scroll down; false means it is at
        // the bottom or cannot scroll at all.
        return target != null && !ViewCompat.canScrollVertically(target, 1);
    }

    /**
     * The content view; SwipeRefreshLayout's own spinner view is skipped.
     */
    private View findTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The spinner is recognised by its class name, and the first child that is not the
            // spinner is used.
            if (!child.getClass().getName().startsWith("android.support.v4.widget.CircleImageView")) {
                return child;
            }
        }
        return null;
    }

    private void startLoad() {
        // The flag is set before the callback, so a call to setLoading(false) inside onLoad is not
        // overwritten.
        mLoading = true;
        mOnLoadListener.onLoad();
    }
}
