/*
 * Lists the user's resume records, either invitations or deliveries, filtered by one status
 * string. The fragment is rebuilt from arguments holding the type and status. It keeps its
 * inflated view across view recreation and listens on a local broadcast named "ResumeBro".
 * sendRefreshActionBro sends that broadcast. A matching type and status sets a flag, and the next
 * onResume then rebuilds the list by running init again.
 */
package com.dy.rcp.module.recruitment.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.obs.data.HttpDataGet;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.decoration.SimpleVerticalDecoration;
import com.dy.rcp.entity.ResumeEntity;
import com.dy.rcp.module.recruitment.adapter.FragmentJobWantedAdapter;
import com.dy.rcp.module.recruitment.adapter.helper.FragmentJobWantedAdapterEntityToListHelper;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

public class FragmentJobWanted extends Fragment {

    private static final String KEY_TYPE="type";
    private static final String KEY_STATUS="status";
    private String mStatus;
    private View mContentView;
    private KxDataSwipeRefreshLayout mDataRefreshLayout;
    private int mType;
    private ResumeBro mResumeBro;
    /**
     * Set by ResumeBro and cleared in onResume, so several matching broadcasts while paused lead
     * to a single reload.
     */
    private boolean isAutoRefresh;

    /**
     * mType equal to TYPE_INVITATION queries "invite"; any other value, including TYPE_DROP_BOX,
     * queries "delivery".
     */
    public static final int TYPE_INVITATION =1;
    public static final int TYPE_DROP_BOX =2;


    /**
     * Status values compared with mStatus in ResumeBro; BRO_ACTION_ALL is the empty string, the
     * same value a missing status argument becomes.
     */
    public static final String BRO_ACTION_AGREE="agree";
    public static final String BRO_ACTION_REFUSE="refuse";
    public static final String BRO_ACTION_WAITING="waiting";
    public static final String BRO_ACTION_OVERDUE ="overdue";
    public static final String BRO_ACTION_SUCCESS ="success";
    //失败
    public static final String BRO_ACTION_FAIL ="fail";
    //全部
    public static final String BRO_ACTION_ALL ="";

    public static FragmentJobWanted newFragment(int type,String status){
        Bundle bundle=new Bundle();
        bundle.putInt(KEY_TYPE,type);
        bundle.putString(KEY_STATUS,status);
        FragmentJobWanted fragmentJobWanted=new FragmentJobWanted();
        fragmentJobWanted.setArguments(bundle);
        return fragmentJobWanted;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and set up once and then returned as is; the receiver is registered
        // again if onDestroy released it.
        if(mContentView==null){
            mContentView=inflater.inflate(R.layout.rcp_fragment_job_wanted_layout,null);
            initView();
            remoteData();
            init();
        }
        if(mResumeBro==null){
            register();
        }
        return mContentView;
    }

    private void initView(){
        mDataRefreshLayout = mContentView.findViewById(R.id.refreshLayout);
        // Spaces the list items 10dp apart, converted to pixels for the current screen.
        mDataRefreshLayout.getRecyclerView().addItemDecoration(new SimpleVerticalDecoration(ScreenUtil.dip2px(getContext(),10),true));
    }

    private void remoteData(){
        mStatus=getArguments().getString(KEY_STATUS);
        // A missing status becomes "", so mStatus.equals in ResumeBro never runs on null.
        if(mStatus==null){
            mStatus="";
        }
        mType=getArguments().getInt(KEY_TYPE);
    }

    private void init() {
        String api=mType==TYPE_INVITATION? "invite":"delivery";
        // The status and the current user's token and uid go into the request, with "1" as a fixed
        // value. The token and uid are read at each call, so a reload picks up the current login.
        HttpDataGet<ResumeEntity> dataGet = RcpApiService.getApi().listResume(api,""+mStatus,Dysso.getToken(),"1",Dysso.getUid());
        FragmentJobWantedAdapter adapter=new FragmentJobWantedAdapter(getContext(),mType);
        FragmentJobWantedAdapterEntityToListHelper entityToListHelper=new FragmentJobWantedAdapterEntityToListHelper();
        // init is run again on refresh, and each time it builds a new adapter and request and
        // passes them to the same layout.
        mDataRefreshLayout.init(adapter,dataGet,entityToListHelper);
        mDataRefreshLayout.run();
    }

    class ResumeBro extends BroadcastReceiver{

        public static final String BRO_ACTION="ResumeBro";
        public static final String VALUE_TYPE="type";
        public static final String VALUE_ACTION="action";

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(VALUE_TYPE, -1);
            String action = intent.getStringExtra(VALUE_ACTION);
            // -1 marks a broadcast without a type; it and a missing action are both ignored.
            if(type!=-1 && action!=null){
                // Only the fragment with the same type and exact status is flagged, so
                // sendRefreshActionBro(ctx, TYPE_INVITATION, "agree") reloads only the invitation
                // list filtered by "agree".
                if(mType ==type && mStatus.equals(action)){
                    isAutoRefresh =true;
                }
            }
        }
    }

    private void register(){
        mResumeBro = new ResumeBro();
        // The filter's literal "ResumeBro" must stay equal to the action used in
        // sendRefreshActionBro, or no broadcast would reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mResumeBro,new IntentFilter("ResumeBro"));
    }

    public static boolean sendRefreshActionBro(Context context,int type,String status){
        Intent intent = new Intent("ResumeBro");
        intent.putExtra(ResumeBro.VALUE_TYPE,type);
        intent.putExtra(ResumeBro.VALUE_ACTION,status);
        // Returns LocalBroadcastManager's result, which is true when at least one registered
        // receiver matched the intent.
        return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume, rather than inside onReceive, means a list that is not visible is
        // refreshed only when it is shown again.
        if(isAutoRefresh){
            init();
            isAutoRefresh =false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreateView; cleared so a reused instance registers again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mResumeBro);
        mResumeBro=null;
    }
}
