/*
 * Shows a paged, swipe-refreshable list of trades filtered by a type code string and a search key.
 * The arguments built by newFragment or newBundle are injected into mSearchType and mSearchKey by
 * FetchBind.bind. init then builds one HttpDataGet request and hands it, with an adapter and
 * ItemEntityToListHelper, to the KxDataSwipeRefreshLayout. That layout loads pages and reports
 * failures back through loadDataError. A MARK_REFRESH_LIST message posted through HandleMsg with a
 * matching type string makes the next onResume reload the list.
 */
package com.dy.rcp.activity.wallet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.action.FetchBind;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.view.DataSwipeRecyclerView;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.activity.wallet.adapter.ListTradeDataAdapter;
import com.dy.rcp.activity.wallet.bean.ListTradeBean;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ListTradeFragment extends Fragment implements DataSwipeRecyclerView.OnDataLoadingChange {
    private static final String VALUE_TYPE = "type";
    public static final String VALUE_KEY = "key";

    public static final String MARK_REFRESH_LIST = "listTradeFragment_refresh_list";

    /**
     * Holds the string produced by getTextType, such as "300" for SR or the comma-joined list for
     * ALL, and is filled from the arguments by FetchBind.bind.
     */
    @BundleBind(VALUE_TYPE)
    private String mSearchType;
    @BundleBind(VALUE_KEY)
    private String mSearchKey;

    private boolean mIsFirstResume = true;
    //view
    private View mContentView;
    private KxDataSwipeRefreshLayout mKxDataSwitch;
    //data
    private boolean mIsRefresh;
    private HttpDataGet<ListTradeBean> mDataGet;

    /**
     * The type is stored as its request string rather than the enum, so the fragment only ever
     * works with that string after creation.
     */
    public static Bundle newBundle(TradeType type, String key){
        Bundle bundle = new Bundle();
        bundle.putSerializable(VALUE_TYPE, getTextType(type));
        bundle.putString(VALUE_KEY, key);
        return bundle;
    }

    public static ListTradeFragment newFragment(TradeType type, String key){
        ListTradeFragment fragment = new ListTradeFragment();
        fragment.setArguments(newBundle(type, key));
        return fragment;
    }

    /**
     * Each single type maps to the value of the Code constant with the same name, and anything
     * else, including ALL or null, gets the comma-joined list of all four. For example, TX gives
     * "500".
     */
    private static String getTextType(TradeType type){
        String value;
        if(type == TradeType.SR){
            value = "300";
        }else if(type == TradeType.ZC){
            value = "200";
        }else if(type == TradeType.CZ){
            value = "100";
        }else if(type == TradeType.TX){
            value = "500";
        }else{
            value  = "100,200,300,500";
        }

        return value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, bound and initialised only once and then cached, so a later
        // onCreateView returns the same view without rebuilding the request.
        if(mContentView == null){
            mContentView = inflater.inflate(R.layout.fragment_list_trade, container, false);

            // Binding must come before init, because init reads the fields that FetchBind fills
            // from the arguments.
            FetchBind.bind(this);
            HandleMsg.bind(this);
            initView();
            init();
        }
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinding happens in onDestroy, so refresh marks still arrive while only the view is
        // gone.
        HandleMsg.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list reloads on the first resume and on any resume after a matching refresh mark.
        // Both flags are cleared first, so later plain resumes do nothing.
        if(mIsFirstResume || mIsRefresh){
            mIsRefresh = false;
            mIsFirstResume = false;
            mKxDataSwitch.run();
        }
    }

    private View findViewById(int id){
        return mContentView.findViewById(id);
    }

    private void initView(){
        mKxDataSwitch = (KxDataSwipeRefreshLayout) findViewById(R.id.kxDataSwitch);
    }

    private void init(){
        // Without a type argument the list defaults to "200", the ZC code, not to all types.
        if(mSearchType == null){
            mSearchType = "200";
        }

        if(TextUtils.isEmpty(mSearchKey)){
            mSearchKey = "";
        }

        // The token is read once here, and the request keeps these params until setSearchKey
        // replaces the key.
        mDataGet = RcpApiService.getApi().listTrade(Config.getListTradeUrl(), mSearchKey, mSearchType, Dysso.getToken());
        mKxDataSwitch.init(new ListTradeDataAdapter(getContext(), mSearchKey), mDataGet, new ItemEntityToListHelper());
        mKxDataSwitch.run();
    }

    public void setSearchKey(String key){
        mSearchKey = key;
        if(mSearchKey == null){
            mSearchKey = "";
        }

        // The "key" param of the existing request is replaced in place and the list reloads.
        // mDataGet is only created in init, so this must not be called before onCreateView.
        mDataGet.updateParams(ListTradeFragment.VALUE_KEY, mSearchKey);
        mKxDataSwitch.run();
    }

    /**
     * Reverses getTextType for single codes. Any other string, including the all-types list, gives
     * ALL, and a null argument throws NullPointerException.
     */
    public ListTradeFragment.TradeType getType(String type){
        ListTradeFragment.TradeType finalType = ListTradeFragment.TradeType.ZC;
        if(type.equals("100")){
            finalType = ListTradeFragment.TradeType.CZ;
        }else if(type.equals("200")){
            finalType = ListTradeFragment.TradeType.ZC;
        }else if(type.equals("300")){
            finalType = ListTradeFragment.TradeType.SR;
        }else if(type.equals("500")){
            finalType = ListTradeFragment.TradeType.TX;
        }else{
            finalType = ListTradeFragment.TradeType.ALL;
        }
        return finalType;
    }

    public enum TradeType{
        ZC, //支出
        SR, //收入
        CZ, //充值
        TX,
        ALL
    }

    @Override
    public void loadDataError(int errorCode, String msg) {
        // A negative code is shown as "load data error code:N". Otherwise the message is shown,
        // and a null msg appears as "null" because of the string concatenation.
        if(errorCode < 0) {
            SToastUtil.toastShort("load data error code:" + errorCode);
        }else{
            SToastUtil.toastShort("" + msg);
        }
    }

    @Mark(MARK_REFRESH_LIST)
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $obsRefresh$(String type){
        try{
            // Only an exact string match marks this list for refresh, so a post of "300" does not
            // refresh a list built for all types. A null type throws here and is caught below.
            if(type.equals(mSearchType)){
                mIsRefresh = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns one page response into the item list the layout shows and decides whether paging
     * continues.
     */
    class ItemEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<ListTradeBean> {
        @Override
        public List getList(int page, ListTradeBean listTradeBean) {
            List list = null;
            // A missing response, data or trades level yields an empty list, never null.
            if(listTradeBean != null && listTradeBean.getData() != null && listTradeBean.getData().getTrades() != null){
                list = listTradeBean.getData().getTrades();
            }

            return list != null ? list : new ArrayList();
        }

        @Override
        public boolean isMore(ListTradeBean listTradeBean, List list) {
            // A page of 30 or more items means another page may be requested, and any shorter page
            // ends paging.
            return list != null && list.size() >= 30;
        }
    }

}
