/*
 * Routes pager load outcomes to a ClassSelectFragment: errors go to loadDataError with the code,
 * data goes to setData, and completion goes to showList.
 */
package com.dy.imsa.business.call;

import com.dy.imsa.bean.ClassSelectBean;
import com.dy.imsa.ui.fragment.ClassSelectFragment;
import com.dy.sdk.business.call.BusinessPagerCallBack;

public class BusinessClassSelectCall extends BusinessPagerCallBack<ClassSelectBean> {

    private ClassSelectFragment mFragment;

    public BusinessClassSelectCall(ClassSelectFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onError(int answerCode) {
        mFragment.loadDataError(answerCode);
    }

    @Override
    public void onSuccess(ClassSelectBean data) {
        mFragment.setData(data);
    }

    /**
     * Cached data is not shown, so only onSuccess updates the fragment.
     */
    @Override
    public void onCache(ClassSelectBean cache) {}

    @Override
    public void onComplete() {
        mFragment.showList();
    }
}
