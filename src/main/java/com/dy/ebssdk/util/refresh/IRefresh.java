/*
 * Contract for a paged list screen that can refresh itself. An implementer supplies the request
 * URL, the refresh, load-error and no-data views, and the RecyclerView holder and item binding. It
 * also receives success or error callbacks for the request it starts in request(). The three
 * string constants tag a data source, and the nested abstract class adds a header-view hook.
 */
package com.dy.ebssdk.util.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public interface IRefresh<T> {
    /**
     * 获取请求URL
     */
    String getUrl();
    /**
     * 获取刷新View
     */
    View getRefreshView();
    /**
     * 获取加载失败View
     */
    View getLoadErrorView();
    /**
     * 获取无数据View
     */
    View getNoDataView();
    /**
     * 设置列表项视图
     */
    RecyclerView.ViewHolder getViewHolder();
    /**
     * 更新列表项数据
     */
    void updateItems(RecyclerView.ViewHolder viewHolder, T t, int position);
    /**
     * item点击事件
     */
    void onItemClick(int position, T t);
    /**
     * 发起请求
     */
    void request();
    /**
     * 请求成功
     */
    void onSuccess(boolean isFirstPage, T data);
    /**
     * 请求失败
     */
    void onError(Throwable error);
    /**
     * 处理返回数据
     */
    List dealListDatas(List datas);
    /**
     * 是否需要重新加载
     */
    boolean isOnResumeRefresh();

    /**
     * Data-source tags; nothing in this interface reads them.
     */
    String TYPE_NET = "net";
    String TYPE_DB = "db";
    String TYPE_OTHER = "other";


    /**
     * Leaves every IRefresh method to subclasses and adds setHeaderView, which has package-private
     * access.
     */
    public abstract class ChangeView<T> implements IRefresh<T> {

        abstract View setHeaderView();
    }
}
