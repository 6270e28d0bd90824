/*
 * Passes specialty list results straight to the fragment's adapter: refresh for the first page,
 * next for later pages and other for extra objects. Errors and cached lists are ignored.
 * onComplete finishes the refresh layout and hides the fragment's loading view, and the adapter is
 * captured in the constructor.
 */
package com.dy.sso.business.call;

import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sso.adapter.SpecialtyListAdapter;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.fragment.SpecialtyListFragment;

import java.util.List;

public class BusinessSpecialtyCall extends BusinessListCallBack<BeanResume.Specialty> {
    private SpecialtyListAdapter mAdapter;
    private SpecialtyListFragment mFragment;

    public BusinessSpecialtyCall(SpecialtyListFragment activity) {
        this.mFragment = activity;
        mAdapter = mFragment.getAdapter();
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onSuccess(List<BeanResume.Specialty> list) {
        // No placeholder is added here, so an empty or null result goes to the adapter unchanged.
        mAdapter.refresh(list);
    }

    @Override
    public void onCache(List<BeanResume.Specialty> list) {

    }

    @Override
    public void onNext(List<BeanResume.Specialty> list) {
        mAdapter.next(list);
    }

    @Override
    public void onOther(Object[] objects, boolean isCahce) {
        mAdapter.other(objects);
    }

    @Override
    public void onComplete() {
        mFragment.getRefreshLayout().complete();
        mFragment.hideLoading();
    }
}
