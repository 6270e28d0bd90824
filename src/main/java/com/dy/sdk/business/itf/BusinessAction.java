package com.dy.sdk.business.itf;

import com.dy.sdk.business.call.BusinessListCallBack;

import java.util.List;

/**
 * 分页列表业务: refresh loads the default page, next the page after the last one delivered.
 * Subclasses request getCurrentPage() in loadData and report through the execute methods.
 */
public abstract class BusinessAction<T> extends BaseBusiness {

    private static final int DEFAULT_PAGE = 1;
    private static final int DEFAULT_PAGE_COUNT = 10;

    private BusinessListCallBack<T> mCallBack;

    /** 当前要加载的页 */
    private int mCurrentPage = DEFAULT_PAGE;

    public BusinessAction(BusinessListCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setCallBack(BusinessListCallBack callBack) {
        this.mCallBack = callBack;
    }

    protected abstract void loadData(int pageToLoad, int pageSize);

    /**
     * 刷新: 从第一页开始加载
     */
    public void refresh() {
        mCurrentPage = getDefaultPage();
        loadData(mCurrentPage, getDefaultPageCount());
    }

    /**
     * 加载更多: a failed load leaves the page as it was, so the same page is asked again.
     */
    public void next() {
        loadData(mCurrentPage, getDefaultPageCount());
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    public int getDefaultPage() {
        return DEFAULT_PAGE;
    }

    public int getDefaultPageCount() {
        return DEFAULT_PAGE_COUNT;
    }

    /**
     * The first page is delivered, so the next load asks for the page after it.
     */
    public void executeOnSuccess(List<T> list) {
        mCurrentPage = getDefaultPage() + 1;
        if (mCallBack != null)
            mCallBack.onSuccess(list);
    }

    public void executeOnNext(List<T> list) {
        mCurrentPage++;
        if (mCallBack != null)
            mCallBack.onNext(list);
    }

    public void executeOnOther(boolean isCache, Object... objs) {
        if (mCallBack != null)
            mCallBack.onOther(objs, isCache);
    }

    public void executeOnError(int type) {
        if (mCallBack != null)
            mCallBack.onError(type);
    }

    public void executeOnComplete() {
        if (mCallBack != null)
            mCallBack.onComplete();
    }
}
