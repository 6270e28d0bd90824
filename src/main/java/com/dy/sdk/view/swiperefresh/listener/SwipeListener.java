package com.dy.sdk.view.swiperefresh.listener;

/**
 * PullToRefreshLayout 的回调
 */
public class SwipeListener {
    //下拉刷新时调用
    public interface OnRefreshListener {
        //下拉刷新
        void onRefresh();
    }

    //上拉加载更多
    public interface OnLoadListener {
        //上拉加载更多时调用
        void onLoad();
    }
}
