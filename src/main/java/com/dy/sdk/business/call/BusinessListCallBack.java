package com.dy.sdk.business.call;

import java.util.List;

/**
 * Results of a paged list load (BusinessAction). onSuccess gets the first page, onNext each later
 * one. Error codes for onError are defined in BaseBusinessCallBack.
 */
public abstract class BusinessListCallBack<T> extends BaseBusinessCallBack {

    public abstract void onCache(List<T> list);

    public abstract void onSuccess(List<T> list);

    public abstract void onNext(List<T> list);

    /**
     * Extra values a business sends beside the list (counts, server time, ids...).
     */
    public abstract void onOther(Object[] objs, boolean isCache);

    public abstract void onError(int type);

    public abstract void onComplete();
}
