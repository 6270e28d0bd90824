package com.dy.sso.fragment;

import android.support.v4.app.Fragment;

import com.dy.sso.bean.CompanyDetailBean;

/**
 * Base of the tabs of a company page: the page loads the company once and hands the result to
 * each tab (setData, or dataError), then dataComplete.
 */
public abstract class CompanyBaseFragment extends Fragment {

    protected CompanyDetailBean mCompanyDetail;

    /**
     * The loaded company; isCache tells an answer kept from before the network one.
     */
    public void setData(CompanyDetailBean bean, boolean isCache) {
        mCompanyDetail = bean;
    }

    public abstract void dataError(String errorMsg);

    public abstract void dataComplete();
}
