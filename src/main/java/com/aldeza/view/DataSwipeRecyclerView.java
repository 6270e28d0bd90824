/*
 * Pages data from an HttpDataGet into a SimpleAdapter shown in a SwipeRecyclerView, with a
 * StatusView on top and a bottom TextView while the next page loads. Pull-to-refresh, runRefresh
 * and a reload click all request mDefaultPage, and reaching the list bottom requests mPage + 1.
 * loadPage writes the page and page size into the request parameters before execute. Results
 * arrive in the ObsData observer, which records the loaded page, hands the data to the adapter,
 * enables load-more only after a full page and picks the no-data or content state. Loads do
 * nothing until setAdapter supplies mDataGet.
 */
package com.aldeza.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.helper.adapter.SimpleAdapter;

/**
 * Description：分页加载数据的列表：下拉刷新第一页，滑到底部加载下一页，无数据、出错时显示状态视图
 * <p>
 * 每次请求前把页码和每页条数写入请求参数；返回条数不少于每页条数时才允许加载下一页。
 */
public class DataSwipeRecyclerView extends FrameLayout implements SwipeRecyclerView.OnRefreshListener,
        SwipeRecyclerView.OnLoadListener, StatusView.OnReloadListener {
    private SwipeRecyclerView mSwipeView;
    private TextView mMoreView;
    private StatusView mStatusView;
    /**
     * Text shown at the bottom while the next page loads; an empty value keeps the bottom view
     * hidden.
     */
    private String mMoreText = "加载中…";

    private SimpleAdapter mAdapter;
    private HttpDataGet mDataGet;
    private ObsData mObsData;
    private String mPageName = "page";
    private int mDefaultPage = 1;
    private String mPageSizeName = "pageCount";
    private int mPageSize = 30;
    /**
     * Page last requested; mLoadedPage is the last page that came back successfully.
     */
    private int mPage = 1;
    private int mLoadedPage = 1;

    public DataSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public DataSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeView = new SwipeRecyclerView(context);
        addView(mSwipeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipeView.getRecyclerView().setLayoutManager(new LinearLayoutManager(context));
        mSwipeView.setOnRefreshListener(this);
        mSwipeView.setOnLoadListener(this);
        // Load-more stays off until a full page arrives.
        mSwipeView.setLoadMoreEnable(false);

        mMoreView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mMoreView.setPadding(padding, padding, padding, padding);
        mMoreView.setGravity(Gravity.CENTER);
        mMoreView.setVisibility(GONE);
        // Overlays the bottom edge instead of being a list item, so the adapter needs nothing for
        // it.
        addView(mMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Added last so the status view sits above both the list and the bottom text.
        setStatusView(new StatusView(context));
    }

    public void setRefreshIconColor(int color) {
        mSwipeView.setRefreshIconColor(color);
    }

    /**
     * @param moreText 加载下一页时底部显示的文字，为空时不显示
     */
    public void setMoreText(String moreText) {
        this.mMoreText = moreText;
    }

    /**
     * 替换状态视图，已有的状态视图被移除
     */
    public void setStatusView(StatusView statusView) {
        if (mStatusView != null) {
            removeView(mStatusView);
        }
        mStatusView = statusView;
        mStatusView.setOnReloadListener(this);
        addView(mStatusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SimpleAdapter adapter, HttpDataGet dataGet) {
        setAdapter(adapter, dataGet, "page", 1, "pageCount", 30);
    }

    /**
     * @param pageName     页码参数名
     * @param defaultPage  第一页的页码
     * @param pageSizeName 每页条数参数名
     * @param pageSize     每页条数
     */
    public void setAdapter(SimpleAdapter adapter, HttpDataGet dataGet, String pageName, int defaultPage,
                           String pageSizeName, int pageSize) {
        // Unregisters the observer from the previous data source so its results stop reaching this
        // list.
        if (mDataGet != null && mObsData != null) {
            mDataGet.unRegister(mObsData);
        }
        mAdapter = adapter;
        mDataGet = dataGet;
        mPageName = pageName;
        mDefaultPage = defaultPage;
        mPageSizeName = pageSizeName;
        mPageSize = pageSize;
        mPage = defaultPage;
        mLoadedPage = defaultPage;
        mObsData = new ObsData();
        mDataGet.register(mObsData);
        mSwipeView.getRecyclerView().setAdapter(adapter);
    }

    /**
     * 从第一页重新加载，列表为空时显示加载中
     */
    public void runRefresh() {
        // Only an empty list shows the loading state; with items present the refresh runs behind
        // the visible list.
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            mStatusView.showLoading();
        }
        loadPage(mDefaultPage);
    }

    private void loadPage(int page) {
        if (mDataGet == null) {
            return;
        }
        mPage = page;
        // Parameters are set on every call because one HttpDataGet serves every page; with the
        // defaults, the third page sends page=3 and pageCount=30.
        mDataGet.updateParams(mPageName, "" + mPage);
        mDataGet.updateParams(mPageSizeName, "" + mPageSize);
        mDataGet.execute();
    }

    @Override
    public void onRefreshing() {
        loadPage(mDefaultPage);
    }

    @Override
    public void onLoadMore() {
        if (!TextUtils.isEmpty(mMoreText)) {
            mMoreView.setText(mMoreText);
            mMoreView.setVisibility(VISIBLE);
        }
        // Uses mPage rather than mLoadedPage; onError resets mPage, so after a failure the same
        // page is requested again.
        loadPage(mPage + 1);
    }

    @Override
    public void onReload() {
        mStatusView.showLoading();
        loadPage(mDefaultPage);
    }

    /**
     * True only when an active network exists and reports connected; a missing ConnectivityManager
     * counts as offline.
     */
    private boolean isNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }

    class ObsData extends ObserverAdapter {

        @Override
        @SuppressWarnings("unchecked")
        public void onNext(Object o) {
            super.onNext(o);
            mLoadedPage = mPage;
            // Tells the adapter whether this result follows earlier pages or starts again from the
            // first page.
            mAdapter.setNextPage(mPage != mDefaultPage);
            mAdapter.call(o);
            // 不足一页说明没有下一页了
            mSwipeView.setLoadMoreEnable(mAdapter.getLastPageCount() >= mPageSize);
            // The adapter's total count, not this page's size, decides between no-data and
            // content.
            if (mAdapter.getItemCount() == 0) {
                mStatusView.showNoData();
            } else {
                mStatusView.showContent();
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // 失败时退回最后加载成功的页，下次加载其后一页
            mPage = mLoadedPage;
            // When items are already shown the failure leaves the list as it is; only an empty
            // list shows error, or no-net when no network is connected.
            if (mAdapter.getItemCount() == 0) {
                if (isNetwork()) {
                    mStatusView.showError();
                } else {
                    mStatusView.showNoNet();
                }
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Clears both the refresh spinner and the load-more lock in SwipeRecyclerView, so the
            // next scroll to the bottom can load again.
            mSwipeView.complete();
            mMoreView.setVisibility(GONE);
        }
    }

    public interface OnDataLoadingChange {
        void loadDataError(int errorCode, String msg);
    }
}
