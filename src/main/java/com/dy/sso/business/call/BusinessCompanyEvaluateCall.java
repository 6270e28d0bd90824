/*
 * Feeds company evaluation results into the fragment's adapter and swaps in a placeholder item
 * when the list would otherwise show nothing. onError builds a network or load-error placeholder
 * and routes it through onSuccess. onSuccess adds a no-data placeholder for a null or empty list,
 * then refreshes the adapter and reports the size to the fragment. onNext appends further pages,
 * onOther passes extra objects to the adapter, and onComplete clears both loading and refreshing
 * on the refresh layout.
 */
package com.dy.sso.business.call;

import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sso.bean.EvaluateBean;
import com.dy.sso.fragment.CompanyEvaluateListFragment;

import java.util.ArrayList;
import java.util.List;

public class BusinessCompanyEvaluateCall extends BusinessListCallBack<EvaluateBean.DataBean.AppsBean> {
    private CompanyEvaluateListFragment mFragment;

    public BusinessCompanyEvaluateCall(CompanyEvaluateListFragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void onError(int errorCode) {
        // Acts only when the adapter holds at most one item, so two or more items are left
        // untouched by an error. Example: a single item with id [%notData%] counts as a
        // placeholder and is replaced, while a single real item stays.
        if (mFragment.getAdapter().getItemCount() <= 1) {
            EvaluateBean.DataBean.AppsBean bean = null;
            if (mFragment.getAdapter().getItemCount() > 0) {
                bean = (EvaluateBean.DataBean.AppsBean) mFragment.getAdapter().getList().get(0);
            }
            // 列表为空或只有占位项时才显示错误占位
            if (bean == null || bean.getId() == null || bean.getId().equals("[%netWork%]") ||
                    bean.getId().equals("[%notData%]") || bean.getId().equals("[%loadError%]")) {
                bean = null;
            }
            if (bean == null) {
                // STATUS_NET_WORK selects the network placeholder; every other code selects the
                // load-error one.
                switch (errorCode) {
                    case STATUS_NET_WORK: //网络错误;
                        bean = new EvaluateBean.DataBean.AppsBean("[%netWork%]");
                        break;
                    default:
                        bean = new EvaluateBean.DataBean.AppsBean("[%loadError%]");
                        break;
                }
                if (bean != null) {
                    List<EvaluateBean.DataBean.AppsBean> list = new ArrayList<>();
                    list.add(bean);
                    // Going through onSuccess also sends the placeholder to callListener, which
                    // then receives a size of 1.
                    onSuccess(list);
                }
            }
        }
    }

    @Override
    public void onSuccess(List<EvaluateBean.DataBean.AppsBean> list) {
        if (list == null || list.isEmpty()) {
            // A null list is replaced with a new one so the placeholder can be added; a non-null
            // empty list is changed in place.
            if (list == null) list = new ArrayList<>();
            EvaluateBean.DataBean.AppsBean bean = new EvaluateBean.DataBean.AppsBean("[%notData%]");
            list.add(bean);
        }
        mFragment.getAdapter().refresh(list);
        // The size counts placeholder items, so an empty or failed load reports 1, not 0.
        mFragment.callListener(list.size());
    }

    @Override
    public void onCache(List<EvaluateBean.DataBean.AppsBean> list) {
    }

    @Override
    public void onNext(List<EvaluateBean.DataBean.AppsBean> list) {
        mFragment.getAdapter().next(list);
    }

    @Override
    public void onOther(Object[] objects, boolean isCache) {
        mFragment.getAdapter().addOther(objects);
    }

    @Override
    public void onComplete() {
        // Both flags are cleared, so the layout is reset whether this request was a load-more or a
        // pull-to-refresh.
        mFragment.getRefreshLayout().setLoading(false);
        mFragment.getRefreshLayout().setRefreshing(false);
    }
}
