/*
 * Abstract receiver for a data load with four hooks: cached data, fresh data, an int error type
 * and completion.
 */
package com.dy.sdk.business.call;

public abstract class BusinessPagerCallBack<T> extends BaseBusinessCallBack {

    public abstract void onCache(T data);
    public abstract void onSuccess(T data);
    public abstract void onError(int type);
    public abstract void onComplete();
}
