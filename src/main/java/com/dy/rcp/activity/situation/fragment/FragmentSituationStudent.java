/*
 * Lists the users of one class within a course, from the listClassUser endpoint, in a paged
 * pull-to-refresh list with custom no-network and no-data views. The keyword, course id and class
 * id come from the fragment arguments set by newFragment. onCreateView reads them once and then
 * runs initView before init, which builds the request, adapter and status views and starts the
 * first load.
 */
package com.dy.rcp.activity.situation.fragment;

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
import com.dy.rcp.activity.situation.adapter.SituationStudentAdapter;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 说明: 班级学生列表搜索
 */

public class FragmentSituationStudent extends Fragment {

    /**
     * Argument keys written by newBundle and read back in onCreateView.
     */
    private static final String VALUE_KEY = "keyword";
    private static final String VALUE_CID = "cid";
    private static final String VALUE_CLSID = "clsId";
    private View mRootView;
    private String mKey;
    private String mCid;//课程id
    private String mClsId;//班级id
    private SituationStudentAdapter mAdapter;
    private HttpDataGet mDataGet;
    private DataSwipeRecyclerView mDataList;

    /**
     * Use this to create the fragment. onCreateView calls getArguments() without a null check, so
     * an instance made with no arguments fails there.
     */
    public static FragmentSituationStudent newFragment(String key, String cid, String clsId){
        FragmentSituationStudent situation = new FragmentSituationStudent();
        situation.setArguments(newBundle(key,cid,clsId));
        return situation;
    }

    public static Bundle newBundle(String key, String cid, String clsId){
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_KEY,key);
        bundle.putString(VALUE_CID,cid);
        bundle.putString(VALUE_CLSID,clsId);
        return  bundle;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached, so later calls on the same instance return it without rereading
        // the arguments or loading again.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.rcp_situation_course, null);
            mKey = getArguments().getString(VALUE_KEY);
            mCid = getArguments().getString(VALUE_CID);
            mClsId = getArguments().getString(VALUE_CLSID);
            initView();
            init();
        }
        return mRootView;
    }

    private void initView() {
        mDataList = (DataSwipeRecyclerView) mRootView.findViewById(R.id.dataList);
    }

    private void init() {
        mDataList.setRefreshIconColor(getResources().getColor(R.color.color_theme));
        // A null keyword is sent as an empty string. The request is built once and reused by the
        // list for each page.
        mDataGet = RcpApiService.getApi().listClassUser(Config.getCourseAddr()+ "usr/api/listClassUser",mCid,mClsId,mKey==null ? "" : mKey,
                "1", Dysso.getToken());
        // The adapter always gets an empty string and the course id; the search keyword goes only
        // into the request.
        mAdapter = new SituationStudentAdapter(getContext(),"",mCid);
        mDataList.setMoreText("");
        //////////无网络和无数据的view替换
        StatusView statusView = new StatusView(getContext());
        statusView.replaceNoNetView(LayoutInflater.from(getContext()).inflate(R.layout.rcp_layout_netword_error,null));

        View noDataView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_layout_course_not_data,null);
        SimpleDraweeView img = (SimpleDraweeView) noDataView.findViewById(R.id.img);
        // A student-specific empty image is used here instead of the course empty image used by
        // the other list screens.
        img.setImageResource(R.drawable.rcp_img_student_empty);
        TextView tvInfo = (TextView) noDataView.findViewById(R.id.tvInfo);
        if(TextUtils.isEmpty(mKey)){
            tvInfo.setText("暂无用户参与哦~");
        }else{
            tvInfo.setText("没有搜索到相关用户~");
        }
        statusView.replaceNoDataView(noDataView);
        mDataList.setStatusView(statusView);
        // The list pages using parameters named "page" and "pageCount", starting at page 1 with 30
        // per page. runRefresh comes after this so the first load uses the adapter and the status
        // views.
        mDataList.setAdapter(mAdapter,mDataGet,"page",1,"pageCount",30);
        mDataList.runRefresh();
    }
}
