/*
 * Process-wide relay that passes search results and history-clear requests from the search screen
 * to one registered listener. Posts made while no listener is registered are dropped. Register
 * with setCallBack before posting; clear discards the instance and the callback, so the next
 * getInstance starts without one.
 */
package com.dy.sso.searchact;

import java.util.ArrayList;

/**
 * 最近搜索的event
 *
 */
public class EventSearch {

    /**
     * 单例模式
     */
    private volatile static EventSearch instance;

    private EventSearch() {
    }

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static EventSearch getInstance() {
        if (instance == null) {
            synchronized (EventSearch.class) {
                if (instance == null) {
                    instance = new EventSearch();
                }
            }
        }
        return instance;
    }

    public void postMsgSearch(String currentValue, ArrayList<String> recentList) {
        if (callBack != null) {
            callBack.doSearchAct(currentValue, recentList);
        }
    }

    public void postMsgClear() {
        if (callBack != null) {
            callBack.doClearSearch();
        }
    }

    private SearchActCallBack callBack;

    public interface SearchActCallBack {
        public void doSearchAct(String key, ArrayList<String> recentList);

        public void doClearSearch();
    }

    /**
     * Lets listeners implement only doSearchAct; clear requests are then ignored.
     */
    public abstract static class SearchActCallAbs implements SearchActCallBack {

        @Override
        public void doClearSearch() {
        }
    }

    /**
     * Replaces any earlier listener, so only one receives events.
     */
    public void setCallBack(SearchActCallBack callBack) {
        this.callBack = callBack;
    }

    public void clear() {
        instance = null;
        callBack = null;
    }
}
