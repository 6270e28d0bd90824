package com.dy.pull2refresh.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.sdk.R;

import java.util.Date;

/**
 * 下拉刷新,上拉加载更多的ListView
 * The refresh header is always the list's first header row (so position 0 is never an item) and
 * the load-more footer its last footer row; each shows only while its feature is on. Pulling the
 * top down past the header's height and letting go calls OnRefreshListener.onRefresh; the host
 * calls onRefreshComplete when the data is in. Reaching the last row (with auto load more) or
 * tapping the footer calls OnLoadMoreListener.onLoadMore; the host calls onLoadMoreComplete.
 */
public class Pull2RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /** Finger travel per pixel the header moves, so the pull feels heavy. */
    private static final int PULL_RATIO = 2;

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private View mHeadView;
    private TextView mHeadTipView;
    private TextView mHeadTimeView;
    private ProgressBar mHeadProgress;
    private int mHeadHeight;
    private int mRefreshState = STATE_DONE;
    /** Raw y where the pull began, or -1 while no pull is tracked. */
    private float mStartY = -1;

    private View mFootView;
    private TextView mFootTipView;
    private ProgressBar mFootProgress;
    private boolean mIsLoadingMore;

    private boolean mCanRefresh = false;
    private boolean mCanLoadMore = false;
    private boolean mAutoLoadMore = true;
    private boolean mMoveToFirstItemAfterRefresh = false;
    private boolean mDoRefreshOnUIChanged = false;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private MOnScrollListener mScrollListener;

    private ListAdapter mAdapter;
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // New data is on screen: a running refresh is over.
            if (mDoRefreshOnUIChanged && mRefreshState == STATE_REFRESHING) {
                onRefreshComplete();
            }
        }
    };

    public Pull2RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public Pull2RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Pull2RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeadView = inflater.inflate(R.layout.p2r_header, this, false);
        mHeadTipView = (TextView) mHeadView.findViewById(R.id.p2r_head_tip);
        mHeadTimeView = (TextView) mHeadView.findViewById(R.id.p2r_head_time);
        mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.p2r_head_progress);
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
        setHeadPadding(-mHeadHeight);
        // The three-argument forms keep subclasses' addHeaderView(View)/addFooterView(View)
        // overrides for their own rows.
        addHeaderView(mHeadView, null, false);

        mFootView = inflater.inflate(R.layout.p2r_footer, this, false);
        mFootTipView = (TextView) mFootView.findViewById(R.id.p2r_foot_tip);
        mFootProgress = (ProgressBar) mFootView.findViewById(R.id.p2r_foot_progress);
        mFootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFootView, null, false);
        updateFootView();

        super.setOnScrollListener(this);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** Told of the list's scrolling, like AbsListView.OnScrollListener. */
    public interface MOnScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnMScrollListener(MOnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        super.setAdapter(adapter);
    }

    public boolean isCanRefresh() {
        return mCanRefresh;
    }

    /** Whether pulling down refreshes. Turning it off ends a running refresh. */
    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
        if (!canRefresh && mRefreshState != STATE_DONE) {
            mRefreshState = STATE_DONE;
            updateHeadView();
        }
    }

    public boolean isCanLoadMore() {
        return mCanLoadMore;
    }

    /** Whether the footer offers more rows. Turning it off also ends a running load. */
    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        if (!canLoadMore) {
            mIsLoadingMore = false;
        }
        updateFootView();
    }

    /** Whether reaching the last row loads more by itself (else the footer must be tapped). */
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
        updateFootView();
    }

    /** Whether the list goes back to its top when a refresh completes. */
    public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
        mMoveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
    }

    public boolean isDoRefreshOnUIChanged() {
        return mDoRefreshOnUIChanged;
    }

    /** Whether a change of the adapter's data completes a running refresh by itself. */
    public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
        mDoRefreshOnUIChanged = doRefreshOnUIChanged;
    }

    /** The refresh is over: the header closes and shows the time of this update. */
    public void onRefreshComplete() {
        mRefreshState = STATE_DONE;
        mHeadTimeView.setText(getContext().getString(R.string.p2r_last_update,
                DateFormat.format("MM-dd HH:mm", new Date())));
        updateHeadView();
        if (mMoveToFirstItemAfterRefresh) {
            setSelection(0);
        }
    }

    /** The load is over: the footer offers more again (if load more is still on). */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        updateFootView();
    }

    private void startLoadMore() {
        if (!mCanLoadMore || mIsLoadingMore || mRefreshState == STATE_REFRESHING) {
            return;
        }
        mIsLoadingMore = true;
        updateFootView();
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    private void startRefresh() {
        mRefreshState = STATE_REFRESHING;
        updateHeadView();
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCanRefresh && mRefreshState != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                        // The top came into view during this gesture: the pull starts here.
                        mStartY = ev.getRawY();
                    }
                    if (mStartY >= 0) {
                        int pulled = (int) (ev.getRawY() - mStartY) / PULL_RATIO;
                        if (pulled > 0) {
                            mRefreshState = pulled >= mHeadHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
                            updateHeadView();
                            setHeadPadding(pulled - mHeadHeight);
                            setSelection(0);
                            return true;
                        } else if (mRefreshState != STATE_DONE) {
                            mRefreshState = STATE_DONE;
                            updateHeadView();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mStartY = -1;
                    if (mRefreshState == STATE_RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else if (mRefreshState == STATE_PULL_TO_REFRESH || mRefreshState == STATE_RELEASE_TO_REFRESH) {
                        mRefreshState = STATE_DONE;
                        updateHeadView();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeadPadding(int top) {
        mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(),
                mHeadView.getPaddingBottom());
    }

    private void updateHeadView() {
        switch (mRefreshState) {
            case STATE_PULL_TO_REFRESH:
                mHeadProgress.setVisibility(GONE);
                mHeadTipView.setText(R.string.p2r_pull_to_refresh);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mHeadProgress.setVisibility(GONE);
                mHeadTipView.setText(R.string.p2r_release_to_refresh);
                break;
            case STATE_REFRESHING:
                mHeadProgress.setVisibility(VISIBLE);
                mHeadTipView.setText(R.string.p2r_refreshing);
                setHeadPadding(0);
                break;
            default:
                mHeadProgress.setVisibility(GONE);
                mHeadTipView.setText(R.string.p2r_pull_to_refresh);
                setHeadPadding(-mHeadHeight);
                break;
        }
    }

    private void updateFootView() {
        if (!mCanLoadMore) {
            mFootTipView.setVisibility(GONE);
            mFootProgress.setVisibility(GONE);
            return;
        }
        mFootTipView.setVisibility(VISIBLE);
        mFootProgress.setVisibility(mIsLoadingMore ? VISIBLE : GONE);
        mFootTipView.setText(mIsLoadingMore ? R.string.p2r_loading : R.string.p2r_load_more);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rows beyond the header and footer exist and the last one (the footer) is in sight.
        if (mAutoLoadMore && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
