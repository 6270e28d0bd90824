/*
 * Turns a pull-to-refresh container, a RecyclerView and a status view into a paged list that loads
 * through an HttpDataGet. run(), dropDown() and onReload() start again from the default page, and
 * pullTop() asks for the next one. Each load first writes the page size and page number into the
 * request parameters. Replies come back to the ObsList observer that init registers: it turns the
 * result into a list, replaces or extends the adapter data, and sets the pull-up ban from isMore.
 * init must run before any load, because ObsList uses mAdapter and mDataHelper without null
 * checks.
 */
package com.dy.kxmodule.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.ActionExecutionView;
import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.R;

import java.util.List;

public class KxDataSwipeRefreshLayout extends FrameLayout implements
        ActionExecutionView.OnScrollStatusListener, KxStatusView.OnReloadListener {

    private KxSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BaseMultipleTypeAdapter mAdapter;
    private KxCommonView mCommonView;

    private ObserverAdapter mObsList;
    private EntityToListHelper mDataHelper;

    private HttpDataGet mDataGet;
    /**
     * Page size sent under mPageCountName; 30 matches what the short init passes.
     */
    private int mPageCount = 30;
    //name为page请求数据的开始页数
    private int mDefaultPage = 1;
    //当前请求的页数
    private int mPage;
    //最后一次成功加载的页数
    private int mLoadedPage;
    //分页页数参数名
    private String mPageName = "page";
    //分页请求数据总数名
    private String mPageCountName = "pageCount";


    public KxDataSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public KxDataSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
    }

    private void initView() {
        // With a null root, the layout's own root layout attributes are not applied, and addView
        // attaches it with this FrameLayout's default params.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.kx_swipe_data_list_layout, null);
        addView(contentView);
        mRefreshLayout = (KxSwipeRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        mCommonView = (KxCommonView) contentView.findViewById(R.id.commonView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initListener() {
        // The refresh layout calls dropDown and pullTop on this view, and the status view's reload
        // button ends up in onReload.
        mRefreshLayout.setOnScrollStatusListener(this);
        mCommonView.getStatusView().setOnReloadListener(this);
    }


    //下拉刷新
    @Override
    public void dropDown() {
        // Resetting to the default page makes onNext see mPage == mDefaultPage, so the adapter's
        // data is replaced rather than extended.
        mPage = mDefaultPage;
        readyParams();
        if (mDataGet != null) {
            mDataGet.execute();
        }
    }

    //上拉刷新
    @Override
    public void pullTop() {
        // For example, after page 1 has loaded this asks for page 2 and onNext appends the result;
        // if the request fails, onError puts mPage back to mLoadedPage.
        mPage++;
        readyParams();
        if (mDataGet != null) {
            mDataGet.execute();
        }
    }

    private void readyParams() {
        if (mDataGet != null) {
            // Both values are sent as strings; with the defaults the request gets pageCount=30 and
            // page=1.
            mDataGet.updateParams(mPageCountName, "" + mPageCount);
            mDataGet.updateParams(mPageName, "" + mPage);
        }
    }

    /**
     * @param adapter    数据适配器
     * @param dataGet    请求数据方式
     * @param dataHelper 数据装配助手，将结果返回的数据转换为List
     */
    public void init(BaseMultipleTypeAdapter adapter, HttpDataGet dataGet, EntityToListHelper dataHelper) {
        // Defaults: the first page is 1, a page holds 30 items, and the parameter names are "page"
        // and "pageCount".
        init(adapter, dataGet, dataHelper, 1, 30, "page", "pageCount");
    }

    /**
     * @param adapter        数据适配器
     * @param dataGet        请求数据方式
     * @param dataHelper     数据装配助手，将结果返回的数据转换为List
     * @param defaultPage    默认开始加载分页页数
     * @param pageCount      默认分页较大小
     * @param pageName       分页页数参数名
     * @param pageCountName  分页请求数据总数参数名
     */
    public void init(BaseMultipleTypeAdapter adapter, HttpDataGet dataGet, EntityToListHelper dataHelper, int defaultPage, int pageCount, String pageName, String pageCountName) {
        this.mAdapter = adapter;
        // Detaches the old observer from the previous data source, so a second init does not leave
        // it delivering results to a stale observer.
        if (mDataGet != null && mObsList != null) {
            mDataGet.unRegister(mObsList);
        }
        this.mDataGet = dataGet;
        this.mDataHelper = dataHelper;
        mObsList = new ObsList();
        if (mDataGet != null) {
            mDataGet.register(mObsList);
        }
        mRecyclerView.setAdapter(mAdapter);
        // The paging settings are only read when readyParams builds a request, so setting them
        // after register has no effect on results already delivered.
        mDefaultPage = defaultPage;
        mPageCount = pageCount;
        mPageName = pageName;
        mPageCountName = pageCountName;
    }

    public ObserverAdapter getObs() {
        return mObsList;
    }

    class ObsList extends ObserverAdapter {

        @Override
        public void onNext(Object o) {
            super.onNext(o);
            // The raw result goes to the adapter before it is converted into a list.
            mAdapter.call(o);
            // mPage is the page this reply was requested for, because each request sets it just
            // before execute.
            List mData = mDataHelper.getList(mPage, o);
            mLoadedPage = mPage;
            boolean isMore = mDataHelper.isMore(o, mData);
            // Only the first page replaces the list; later pages are added to it.
            if (mPage == mDefaultPage) {
                mAdapter.refresh(mData);
            } else {
                mAdapter.next(mData);
            }
            // When the helper reports no more data, pull-up is blocked until a later reply says
            // otherwise.
            if (!isMore) {
                mRefreshLayout.setBanPullUp(true);
            } else {
                mRefreshLayout.setBanPullUp(false);
            }
            // Counts every item in the adapter, including earlier pages, so the empty view appears
            // only when the whole list is empty.
            if (mAdapter.getItemCount() == 0) {
                mCommonView.showEmpty();
            } else {
                mCommonView.showContent();
            }
            // Lifts the drop-down ban that run() set while the first load was running.
            mRefreshLayout.setBanDropDown(false);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Go back to the last page that loaded successfully. If nothing has loaded yet, the
            // value is clamped back to the default page.
            mPage = mLoadedPage;
            if (mPage < mDefaultPage) {
                mPage = mDefaultPage;
            }
            // Before any success mLoadedPage is 0, so with default page 1 mPage returns to 1. An
            // error becomes a full status page only when the list is empty; existing items stay
            // visible and pull-down is allowed again.
            if (mAdapter.getItemCount() == 0) {
                if (isNetwork()) {
                    mCommonView.showLoadError();
                } else {
                    mCommonView.showNoNet();
                }
            } else {
                mCommonView.showContent();
                mRefreshLayout.setBanDropDown(false);
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mRefreshLayout.restoreLocation(400L);
        }
    }

    /**
     * First load: both gestures stay blocked and the loading state shows until a reply arrives.
     * onNext lifts the drop-down ban and sets pull-up from isMore; onError lifts the drop-down ban
     * only if items are present.
     */
    public void run() {
        mPage = mDefaultPage;
        mRefreshLayout.setBanPullUp(true);
        mRefreshLayout.setBanDropDown(true);
        mCommonView.showLoading();
        readyParams();
        if (mDataGet != null) {
            mDataGet.execute();
        }
    }


    @Override
    public void onReload() {
        // The status view's reload button restarts from the default page, showing the loading
        // state again.
        run();
    }

    public KxSwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public KxCommonView getCommonView() {
        return mCommonView;
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. It returns false if the
     * ConnectivityManager or its list is null.
     */
    public boolean isNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
            if (net_info != null) {
                for (int i = 0; i < net_info.length; i++) {
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * getList receives the page number and the raw reply and returns the rows to show; isMore
     * decides from the reply and those rows whether pull-up stays allowed.
     */
    public interface EntityToListHelper<T> {
        List getList(int pageNum, T entity);

        boolean isMore(T entity,List list);
    }

}
