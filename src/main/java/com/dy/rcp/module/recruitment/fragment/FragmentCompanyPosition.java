/*
 * Lists a company's open positions in a pull-to-refresh list. newFragment stores the company id in
 * the arguments. init reads it back, finds the refresh layout, and gives it the adapter, the
 * company's recruit request and a converter before running the first load.
 */
package com.dy.rcp.module.recruitment.fragment;

import android.os.Bundle;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.LoadCompanyEntity;
import com.dy.rcp.module.recruitment.adapter.FragmentCompanyPositionAdapter;
import com.dy.rcp.module.recruitment.adapter.helper.FragmentCompanyPositionAdapterEntityToListHelper;
import com.dy.rcpsdk.R;

public class FragmentCompanyPosition extends KxBaseFragment{

    /**
     * Argument key written by newFragment and read by remoteData.
     */
    private static final String VALUE_COMPANY_ID = "companyId";
    private String mCompanyId;
    private KxDataSwipeRefreshLayout mRefreshLayout;

    public static FragmentCompanyPosition newFragment(String companyId){
        Bundle bundle=new Bundle();
        bundle.putString(VALUE_COMPANY_ID,companyId);
        FragmentCompanyPosition fragmentCompanyPosition=new FragmentCompanyPosition();
        fragmentCompanyPosition.setArguments(bundle);
        return fragmentCompanyPosition;
    }

    @Override
    protected void init() {
        remoteData();
        initView();
        initRefreshLayout();
    }

    private void remoteData() {
        // Falls back to "" when the argument is missing, so the request never gets a null id.
        mCompanyId=getArguments().getString(VALUE_COMPANY_ID,"");
    }

    private void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
    }

    private void initRefreshLayout() {
        BaseMultipleTypeAdapter adapter=new FragmentCompanyPositionAdapter(getContext());
        HttpDataGet<LoadCompanyEntity> dataGet = RcpApiService.getApi().loadCompanyRecruit(mCompanyId);
        KxDataSwipeRefreshLayout.EntityToListHelper<LoadCompanyEntity> helper=new FragmentCompanyPositionAdapterEntityToListHelper();
        // Besides the adapter, request and helper, this passes 1, 30, "recruitPage" and
        // "pageCount" to the layout, unlike the three-argument init used by the review and resume
        // lists.
        mRefreshLayout.init(adapter,dataGet,helper,1,30,"recruitPage","pageCount");
        mRefreshLayout.run();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_company_position;
    }

}
