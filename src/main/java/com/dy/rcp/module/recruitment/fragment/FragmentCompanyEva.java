/*
 * Shows a company's reviews in a pull-to-refresh list and reports the total review count to an
 * optional listener. newFragment stores the company id in the arguments, and init reads it back
 * before building the request. The request, the adapter and a converter are handed to the refresh
 * layout, which then runs. An observer registered on the same request pulls the total out of each
 * response for the count listener.
 */
package com.dy.rcp.module.recruitment.fragment;

import android.os.Bundle;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.LoadCommentEntity;
import com.dy.rcp.module.recruitment.adapter.FragmentCompanyEvaAdapter;
import com.dy.rcp.module.recruitment.adapter.helper.FragmentCompanyEvaAdapterEntityToListHelper;
import com.dy.rcpsdk.R;

public class FragmentCompanyEva extends KxBaseFragment{

    /**
     * Argument key shared by newFragment and remoteData.
     */
    private static final String KEY_COMPANY_ID = "companyId";
    private KxDataSwipeRefreshLayout mRefreshLayout;

    private String mCompanyId;
    /**
     * Optional; when null, the review total is fetched but not reported.
     */
    private OnCountListener mCountListener;

    public static FragmentCompanyEva newFragment(String comapnId){
        Bundle bundle=new Bundle();
        bundle.putString(KEY_COMPANY_ID, comapnId);
        FragmentCompanyEva eva=new FragmentCompanyEva();
        eva.setArguments(bundle);
        return eva;
    }

    public interface OnCountListener{
        void onCount(int count);
    }

    public void setCountListener(OnCountListener countListener) {
        this.mCountListener = countListener;
    }

    @Override
    protected void init() {
        // The id must be read and the layout found before initRefreshLayout, which uses both.
        remoteData();
        initView();
        initRefreshLayout();
    }

    private void remoteData() {
        mCompanyId=getArguments().getString(KEY_COMPANY_ID);
    }

    private void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
    }

    private void initRefreshLayout() {
        // The company id is passed as the second argument, together with the fixed values "",
        // "recruit", "-1" and "0".
        HttpDataGet<LoadCommentEntity> dataGet = RcpApiService.getApi().loadComment("", mCompanyId, "recruit", "-1", "0");
        BaseMultipleTypeAdapter adapter=new FragmentCompanyEvaAdapter(getContext());
        KxDataSwipeRefreshLayout.EntityToListHelper<LoadCommentEntity> helper=new FragmentCompanyEvaAdapterEntityToListHelper();
        // The observer is registered before init and run, so it is already in place when the first
        // response arrives.
        dataGet.register(new MObs());
        mRefreshLayout.init(adapter,dataGet,helper);
        mRefreshLayout.run();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_company_position;
    }

    class MObs extends ObserverAdapter<LoadCommentEntity>{
        @Override
        public void onNext(LoadCommentEntity loadCommentEntity) {
            super.onNext(loadCommentEntity);
            // A response with no data object reports nothing, so the listener keeps its previous
            // count.
            if(loadCommentEntity.getData()!=null){
                int total=loadCommentEntity.getData().getTotal();
                if(mCountListener!=null){
                    mCountListener.onCount(total);
                }
            }
        }
    }

}
