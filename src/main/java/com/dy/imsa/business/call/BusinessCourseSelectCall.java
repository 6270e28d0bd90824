/*
 * Forwards each list-load event to a SelectCourseFragment unchanged: errors go to error, the first
 * page to refresh, later pages to next, extra values to other and the end to complete. The
 * isSuccess flag of onOther is not passed on.
 */
package com.dy.imsa.business.call;

import com.dy.imsa.ui.fragment.SelectCourseFragment;
import com.dy.sdk.business.call.BusinessListCallBack;

import java.util.List;

public class BusinessCourseSelectCall extends BusinessListCallBack<Object> {

    private SelectCourseFragment fragment;

    public BusinessCourseSelectCall(SelectCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int answerCode) {
        fragment.error(answerCode);
    }

    @Override
    public void onSuccess(List<Object> objects) {
        fragment.refresh(objects);
    }

    @Override
    public void onNext(List<Object> objects) {
        fragment.next(objects);
    }

    @Override
    public void onOther(Object[] objs, boolean isSuccess) {
        fragment.other(objs);
    }

    @Override
    public void onComplete() {
        fragment.complete();
    }

    /**
     * Cached lists are dropped, so the fragment only sees network results.
     */
    @Override
    public void onCache(List<Object> dataBeanList) {

    }

}
