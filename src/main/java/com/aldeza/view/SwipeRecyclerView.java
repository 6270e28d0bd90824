/*
 * Wraps a RecyclerView in a SwipeRefreshLayout, so a pull down calls OnRefreshListener and
 * scrolling down to the end of the list calls OnLoadListener. getRecyclerView finds or creates the
 * list once and attaches the scroll listener that triggers load-more. mIsLoading and the
 * refreshing flag allow one request at a time, and the caller must call complete() after each
 * refresh or load to clear both, or no later load-more fires.
 */
package com.aldeza.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Description：下拉刷新、滑到底部加载更多的RecyclerView容器
 * <p>
 * 列表可以写在布局中作为子View，没有时自动创建一个。刷新或加载结束后调用complete()。
 */
public class SwipeRecyclerView extends SwipeRefreshLayout {
    private RecyclerView mRecyclerView;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadListener mOnLoadListener;
    private boolean mLoadMoreEnable = true;
    /**
     * True from a load-more trigger until complete().
     */
    private boolean mIsLoading;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base listener forwards to this class's own OnRefreshListener; with none set, the
        // spinner stops at once instead of spinning with nothing to end it.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefreshing();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds a RecyclerView from the inflated layout as soon as the children exist.
        getRecyclerView();
    }

    /**
     * @return 布局中的RecyclerView，没有时新建并加入
     */
    public RecyclerView getRecyclerView() {
        if (mRecyclerView == null) {
            mRecyclerView = findRecyclerView(this);
            if (mRecyclerView == null) {
                mRecyclerView = new RecyclerView(getContext());
                addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // Added only in the branch that binds the list, so the scroll listener is attached
            // once.
            mRecyclerView.addOnScrollListener(new LoadMoreScrollListener());
        }
        return mRecyclerView;
    }

    /**
     * Searches depth first; the first RecyclerView in child order wins.
     */
    private RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 列表不是直接子View时（外面包了一层），按列表判断能否继续上滑
     */
    @Override
    public boolean canChildScrollUp() {
        if (mRecyclerView != null && mRecyclerView.getVisibility() == VISIBLE) {
            // -1 asks whether the list can still scroll toward its top; a pull starts a refresh
            // only when it cannot.
            return mRecyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    public void setRefreshIconColor(int color) {
        setColorSchemeColors(color);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.mOnLoadListener = onLoadListener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.mLoadMoreEnable = loadMoreEnable;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * 结束刷新和加载更多
     */
    public void complete() {
        mIsLoading = false;
        setRefreshing(false);
    }

    /**
     * 滑到底部（不能再向上滚动）时加载更多
     */
    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only a downward scroll (dy > 0) that can go no further down counts, and only while
            // load-more is on and no load or refresh is running.
            if (dy > 0 && mLoadMoreEnable && !mIsLoading && !isRefreshing() && mOnLoadListener != null
                    && !recyclerView.canScrollVertically(1)) {
                // Set before calling out so the further onScrolled calls during the same load do
                // not trigger again.
                mIsLoading = true;
                mOnLoadListener.onLoadMore();
            }
        }
    }

    public interface OnRefreshListener {
        void onRefreshing();
    }

    public interface OnLoadListener {
        void onLoadMore();
    }
}
