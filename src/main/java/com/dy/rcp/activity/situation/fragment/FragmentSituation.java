/*
 * Lists courses from the findCourseByUsr endpoint in a pull-to-refresh list, optionally filtered
 * by a keyword read from the fragment arguments, with custom no-network and no-data views.
 * onCreateView builds everything once: it reads the keyword, then runs initView, initListener and
 * init in that order, because the later steps use the views that initView finds. A non-null
 * keyword hides the title bar. Tapping the search icon opens the common search activity and hands
 * it this fragment class with an empty-keyword bundle.
 */
package com.dy.rcp.activity.situation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.view.DataSwipeRecyclerView;
import com.aldeza.view.StatusView;
import com.dy.rcp.activity.situation.activity.SituationCommonSearchActivity;
import com.dy.rcp.activity.situation.adapter.SituationCourseAdapter;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 说明:课程fragment
 */

public class FragmentSituation extends Fragment implements View.OnClickListener {

    private DataSwipeRecyclerView mDataList;
    private SituationCourseAdapter mAdapter;
    private HttpDataGet mDataGet;
    private View mRootView;
    private View mImgSearch;//搜索
    /**
     * Bundle key written by newBundle and read in onCreateView; both must use this same string for
     * the keyword to arrive.
     */
    private static final String VALUE_KEY = "keyword";
    private String mKey;//搜索的关键词
    private View mRelTitle;//标题搜索栏

    //创建fragment的bundle
    public static Bundle newBundle(String key){
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_KEY,key);
        return  bundle;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached in a field, so a later onCreateView on the same instance returns
        // the same view without inflating it again, rereading arguments or starting another load.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.rcp_fragment_situation_layout,null);
            if(getArguments() != null){
                // Without arguments mKey stays null, which keeps the title bar visible and makes
                // the request send an empty keyword.
                mKey = getArguments().getString(VALUE_KEY);
            }
            initView();
            initListener();
            init();

        }
      return mRootView;
    }
    private void initView(){
        mDataList = (DataSwipeRecyclerView) mRootView.findViewById(R.id.dataList);
        mImgSearch = mRootView.findViewById(R.id.img_search);
        mRelTitle = mRootView.findViewById(R.id.relTitle);
    }

    private void initListener() {
        mImgSearch.setOnClickListener(this);
    }

    private void init(){
        //跳转过来搜索，隐藏标题
        if(mKey != null){
            // The test is on null, not on emptiness. The search icon passes newBundle(""), so
            // there mKey is "" and the title hides, yet the no-data text below still picks the
            // no-courses wording because TextUtils.isEmpty("") is true.
            mRelTitle.setVisibility(View.GONE);
        }
        mDataList.setRefreshIconColor(getResources().getColor(R.color.color_theme));
        mDataList.setMoreText("");
        // The request object is built once here and handed to the list in setAdapter. A null
        // keyword is sent as an empty string, together with the fixed arguments and the current
        // SSO token.
        mDataGet = RcpApiService.getApi().findCourseByUsr(Config.getCourseAddr()+ "usr/api/findCourseByUsr",mKey==null ? "" : mKey,
                "110","-1",Dysso.getToken());
        // 占位图
        /////////////网络错误view
        StatusView statusView = new StatusView(getContext());
        statusView.replaceNoNetView(LayoutInflater.from(getContext()).inflate(R.layout.rcp_layout_netword_error, null));
        /////无数据View替换
        View noDataView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_layout_course_not_data, null);
        TextView tvInfo = (TextView) noDataView.findViewById(R.id.tvInfo);
        SimpleDraweeView img = (SimpleDraweeView) noDataView.findViewById(R.id.img);
        img.setImageResource(R.drawable.kx_img_data_empty);
        if(TextUtils.isEmpty(mKey)){
            tvInfo.setText("你暂时没有课程哦~");
        }else{
            tvInfo.setText("暂无相关课程~");
        }
        statusView.replaceNoDataView(noDataView);
        mDataList.setStatusView(statusView);

        mAdapter = new SituationCourseAdapter(getContext(),mKey==null ? "" : mKey);
        // runRefresh starts the first load, so it comes after setAdapter and setStatusView; that
        // way responses, empty results and network failures find the adapter and the replaced
        // status views already in place.
        mDataList.setAdapter(mAdapter,mDataGet);
        mDataList.runRefresh();
    }

    @Override
    public void onClick(View v) {
        //点击进入搜索界面
        Intent intent = SituationCommonSearchActivity.getJumpIntent(getContext(),newBundle(""),FragmentSituation.class,"搜索课程");
        // The view argument is ignored because the search icon is the only view registered with
        // this listener.
        startActivity(intent);
    }
}
