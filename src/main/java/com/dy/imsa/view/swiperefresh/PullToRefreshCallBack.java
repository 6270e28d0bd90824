/*
 * Callbacks a pull-to-refresh view fires on press, pull, refresh start and refresh end.
 */
package com.dy.imsa.view.swiperefresh;

public interface PullToRefreshCallBack {
	void onPressDown();

	void onPullToRefresh(boolean isPullDown);

	void onRefreshStart(); // 刷新开始回调

	void onRefreshComplete();// 刷新完成回调
}
