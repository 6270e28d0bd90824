/*
 * Lists the classes of one course, looked up through the loadRelationId endpoint by course id and
 * optional keyword, in a paged pull-to-refresh list. Two callbacks share the fragment's views. The
 * ObsLoadRelation observer, registered on the request, shows or hides the head bar from the
 * course's entry in none_count. The adapter reports loaded data to onCallData, which hides the
 * list and its underline when that count is non-zero and there are no classes. Tapping the head
 * item opens the student list activity for the course.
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
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.DataSwipeRecyclerView;
import com.aldeza.view.StatusView;
import com.dy.rcp.activity.situation.activity.SituationStudentActivity;
import com.dy.rcp.activity.situation.adapter.SituationClassAdapter;
import com.dy.rcp.activity.situation.bean.LoadRelationIdBean;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 说明: 班级搜索
 */

public class FragmentSituationClass extends Fragment implements View.OnClickListener, SituationClassAdapter.OnCallData {

    /**
     * Argument keys written by newBundle and read back in onCreateView.
     */
    private static final String VALUE_CID = "courseId";
    private static final String VALUE_KEY = "keyword";
    private static final String VALUE_NAME = "courseName";
    private View mRootView;
    private DataSwipeRecyclerView mDatList;
    private HttpDataGet mDataGet;
    private SituationClassAdapter mAdapter;
    private View mItemHead;//跳转的按钮
    public static Bundle newBundle(String cid,String keyWork,String courseName){
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_CID,cid);
        bundle.putString(VALUE_KEY,keyWork);
        bundle.putString(VALUE_NAME,courseName);
        return  bundle;
    }
    /**
     * Use this to create the fragment. onCreateView calls getArguments() without a null check, so
     * an instance made with no arguments fails there.
     */
    public static FragmentSituationClass newFragment(String cid,String keyWork,String courseName){
        FragmentSituationClass situation = new FragmentSituationClass();
        situation.setArguments(newBundle(cid,keyWork,courseName));
        return situation;
    }
    private String mCid;//课程id
    private String mKeyWork;//搜索条件
    private String mCourseName;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once per instance; later calls return the cached root without
        // reloading.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.rcp_situation_course,null);
            mCid = getArguments().getString(VALUE_CID);
            mKeyWork = getArguments().getString(VALUE_KEY);
            mCourseName = getArguments().getString(VALUE_NAME);
            initView();
            initListener();
            init();
        }
        return mRootView;
    }

    private View mHeadLine;//下划线headLine
    private View mHeadAppBar;//无任何班级
    private void initView() {
        mHeadLine = mRootView.findViewById(R.id.headLine);
        mHeadAppBar = mRootView.findViewById(R.id.headAppBar);
        mDatList = (DataSwipeRecyclerView) mRootView.findViewById(R.id.dataList);
        mItemHead = mRootView.findViewById(R.id.itemHead);
    }

    private void initListener() {
        mItemHead.setOnClickListener(this);
    }
    /**
     * 搜索班级
     */
    private void init() {
        mDatList.setRefreshIconColor(getResources().getColor(R.color.color_theme));
        mAdapter = new SituationClassAdapter(getContext(),mKeyWork==null ? "" : mKeyWork);
        // The request is built once and reused by the list for its page loads. A null keyword is
        // sent as "" here and in the adapter, and the course id and SSO token go with it.
        mDataGet = RcpApiService.getApi().loadRelationId(Config.getCourseAddr()+ "usr/api/loadRelationId","1","1","1","{\"ACTIVE\":-1,\"time\":-1}",
                mCid, Dysso.getToken(),mKeyWork==null ? "" : mKeyWork,"1");

        //////////////////////缺省页
        StatusView statusView = new StatusView(getContext());
        statusView.replaceNoNetView(LayoutInflater.from(getContext()).inflate(R.layout.rcp_layout_netword_error,null));
        View noDataView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_layout_course_not_data,null);
        TextView tvInfo = (TextView) noDataView.findViewById(R.id.tvInfo);
        SimpleDraweeView img = (SimpleDraweeView) noDataView.findViewById(R.id.img);
        img.setImageResource(R.drawable.kx_img_data_empty);
        // An empty keyword means a plain class listing rather than a search, so the no-data text
        // says there are no classes yet instead of no matching classes.
        if(TextUtils.isEmpty(mKeyWork)){
            tvInfo.setText("暂时还没有任何班级哦~");
        }else{
            tvInfo.setText("没有搜索到相关班级~");
        }
        statusView.replaceNoDataView(noDataView);

        mDatList.setStatusView(statusView);

        mDatList.setMoreText("");
        // This lets the adapter report loaded data back to onCallData, which then decides whether
        // the list and underline stay visible.
        mAdapter.setOnCallData(this);
        // The observer is registered before runRefresh, so it also receives the first response and
        // can set the head bar from it.
        mDataGet.register(new ObsLoadRelation());
        // The extra arguments give the names of the page-number and page-size parameters, with 1
        // as the starting page and 30 as the page size.
        mDatList.setAdapter(mAdapter,mDataGet,"pageNo_g",1, "pageSize_g",30);
        mDatList.runRefresh();
    }

    /**
     * Only mItemHead is registered with this listener. It opens the student list for the whole
     * course, with "" for a missing course name and the literal "none" as the last argument.
     */
    @Override
    public void onClick(View v) {
        //跳转进入所有学生列表
        startActivity(SituationStudentActivity.getJumpIntent(getContext(),mCourseName==null ? "" : mCourseName,mCid,"none"));
    }

    @Override
    public void onCallData(LoadRelationIdBean dateBean) {
        // The count stays 0 whenever there is a keyword, the data or map is missing, or the map
        // has no entry for mCid. Example: with no keyword, none_count {mCid: 3}, an empty gs list
        // and an empty adapter, the list and underline are hidden. With a keyword, or with any
        // class loaded, they stay visible.
        int situationNum = 0;//学情缺省值
        if(dateBean != null && dateBean.getData() != null && dateBean.getData().getNone_count() != null && TextUtils.isEmpty(mKeyWork)){
            Integer count = dateBean.getData().getNone_count().get(mCid);
            if(count != null){
                situationNum = count;
            }
        }
        //有未分班学生且没有班级数据时隐藏列表
        if(situationNum != 0 && dateBean != null && dateBean.getData() != null
                && (dateBean.getData().getGs() == null || dateBean.getData().getGs().size() == 0)
                && mAdapter.getItemCount() == 0){
            mDatList.setVisibility(View.GONE);
            mHeadLine.setVisibility(View.GONE);
        }else{
            mDatList.setVisibility(View.VISIBLE);
            mHeadLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 监听headAppBar是否显示或隐藏
     */
    class ObsLoadRelation extends ObserverAdapter<LoadRelationIdBean>{
        @Override
        public void onNext(LoadRelationIdBean loadRelationIdBean) {
            super.onNext(loadRelationIdBean);
            // Without a keyword and with a none_count map, the bar is shown for a positive count. A
            // null or zero count hides it.
            if(loadRelationIdBean != null && loadRelationIdBean.getData() != null && loadRelationIdBean.getData().getNone_count() != null && TextUtils.isEmpty(mKeyWork)){
                Integer situationNum = loadRelationIdBean.getData().getNone_count().get(mCid);//学情缺省值
                if(situationNum != null && situationNum > 0){
                    mHeadAppBar.setVisibility(View.VISIBLE);
                }else{
                    mHeadAppBar.setVisibility(View.GONE);
                }
            }else{
                mHeadAppBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // On a failed load the head bar is hidden, so a count shown from an earlier response
            // does not stay on screen.
            mHeadAppBar.setVisibility(View.GONE);
        }
    }
}
