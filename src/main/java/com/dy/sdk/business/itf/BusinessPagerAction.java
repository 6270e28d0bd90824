/*
 * Runs a one-shot load: execute calls the subclass's loadData. The executeOn methods forward a
 * result, an error or completion to the callback, and each does nothing when the callback is null.
 */
package com.dy.sdk.business.itf;

import com.dy.sdk.business.call.BusinessPagerCallBack;

/**
 * 单次加载业务: execute requests the data once and reports the whole result through the call.
 */
public abstract class BusinessPagerAction<T> extends BaseBusiness {

    private BusinessPagerCallBack<T> mCallBack;

    public BusinessPagerAction(BusinessPagerCallBack call) {
        this.mCallBack = call;
    }

    protected abstract void loadData();

    public void execute() {
        loadData();
    }

    public void executeOnSuccess(T data) {
        if (mCallBack != null)
            mCallBack.onSuccess(data);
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
