/*
 * A list footer that switches between load-more, load-failed and waiting layouts through
 * StateLayoutManager. When the failed or waiting layout is found, it becomes tappable. A tap
 * switches to the load-more layout at once and calls the load-more listener one second later.
 * setOnLoadMoreClickListener must be called before those layouts are found, because the tap
 * handler is attached only if a listener exists at that point.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dy.imsa.R;

public class LoadStateItemView extends FrameLayout implements StateLayoutManager.OnFindStateViewListener {

    /**
     * These values are keys for StateLayoutManager, not flags to combine: STATE_LOAD_WAIT equals
     * STATE_LOAD_MORE | STATE_LOAD_FAIL. No layout is registered here for STATE_LOAD_END.
     */
    public static final int STATE_LOAD_MORE = 0b0001;// 1
    public static final int STATE_LOAD_FAIL = 0b0010;// 2
    public static final int STATE_LOAD_WAIT = 0b0011;// 3
    public static final int STATE_LOAD_END = 0b0100;// 4

    private StateLayoutManager mStateLayoutManager;
    private View.OnClickListener onLoadMoreClickListener;

    public LoadStateItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LoadStateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LoadStateItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        initStateLayoutManager();
    }

    private int getLoadMoreResId() {
        return R.layout.footer_load_more;
    }

    private int getLoadFailResId() {
        return R.layout.footer_load_fail;
    }

    private int getLoadWaitResId() {
        return R.layout.footer_load_wait;
    }

    private void initStateLayoutManager() {
        // Ties each state id to its footer layout. The listener registered last lets
        // onFindStateView attach tap handling.
        mStateLayoutManager = new StateLayoutManager(getContext(), this, true);
        mStateLayoutManager.setViewResourceId(STATE_LOAD_MORE, getLoadMoreResId());
        mStateLayoutManager.setViewResourceId(STATE_LOAD_FAIL, getLoadFailResId());
        mStateLayoutManager.setViewResourceId(STATE_LOAD_WAIT, getLoadWaitResId());
        mStateLayoutManager.setOnFindStateViewListener(this);
    }

    /**
     * Only the failed and waiting states get a tap handler. The load-more layout has none, so
     * tapping it while loading does nothing.
     */
    @Override
    public void onFindStateView(View stateView, int state) {
        if (state == STATE_LOAD_FAIL || state == STATE_LOAD_WAIT) {
            if (onLoadMoreClickListener != null) {
                stateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Shows the loading layout straight away, then waits 1000 ms before asking
                        // for more data. v is the tapped failed or waiting view, not this footer.
                        showLoadMore();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onLoadMore(v);
                            }
                        }, 1000);
                    }
                });
            }
        }
    }

    /**
     * Rechecks for null because the listener may have been cleared during the one-second delay.
     */
    private void onLoadMore(View v) {
        if (onLoadMoreClickListener != null) {
            onLoadMoreClickListener.onClick(v);
        }
    }

    public void setOnLoadMoreClickListener(View.OnClickListener onLoadMoreClickListener) {
        this.onLoadMoreClickListener = onLoadMoreClickListener;
    }

    public void showLoadMore() {
        mStateLayoutManager.showState(STATE_LOAD_MORE);
    }

    public void showLoadFail() {
        mStateLayoutManager.showState(STATE_LOAD_FAIL);
    }

    public void showLoadWait() {
        mStateLayoutManager.showState(STATE_LOAD_WAIT);
    }

    public int getCurrentState() {
        return mStateLayoutManager.getCurrentState();
    }

    public void showState(int state) {
        mStateLayoutManager.showState(state);
    }
}
