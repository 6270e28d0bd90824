/*
 * Lists a course's teachers with their reviews in a swipe-refresh list and loads it again after a
 * review is published. initData builds a request for the course id, an adapter and a helper, and
 * hands them to the layout to run. It is called once from onCreate and again from
 * $updateAppraise$, which receives on the main thread the mark sent by the publish screen.
 */
package com.dy.rcp.module.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.ListTeacherAndAppraiseEntity;
import com.dy.rcp.module.course.adapter.ActivityCourseServiceAppraiseTeacherListAdapter;
import com.dy.rcp.module.course.adapter.helper.ActivityCourseServiceAppraiseTeacherListAdapterHelper;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

/**
 * description:课程老师点评列表
 */

public class ActivityCourseServiceAppraiseTeacherList extends KxBaseActivity {

    private KxDataSwipeRefreshLayout mSwipeRefreshLayout;

    /**intent key**/
    private static final String VALUE_CID = "cId";

    /**
     * Filled from the cId extra that getJumpIntent writes.
     */
    @BundleBind(VALUE_CID)
    private String mCid;

    public static Intent getJumpIntent(Context context,String cid){
        Intent intent = new Intent(context,ActivityCourseServiceAppraiseTeacherList.class);
        intent.putExtra(VALUE_CID,cid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_course_service_appraise_teacher_list);
        initView();
        initData();
    }

    private void initView(){
        mSwipeRefreshLayout =  findViewById(R.id.kxDataSwipeRefreshLayout);
    }

    private void initData(){
        // Every call makes a new request, adapter and helper, so a reload starts from a fresh
        // adapter.
        HttpDataGet<ListTeacherAndAppraiseEntity> httpDataGet = RcpApiService.getApi().getTeacherAndAppraise(Dysso.getToken(),mCid);
        ActivityCourseServiceAppraiseTeacherListAdapter adapter = new ActivityCourseServiceAppraiseTeacherListAdapter(this,mCid);
        ActivityCourseServiceAppraiseTeacherListAdapterHelper helper = new ActivityCourseServiceAppraiseTeacherListAdapterHelper();
        mSwipeRefreshLayout.init(adapter,httpDataGet,helper);
        mSwipeRefreshLayout.run();
    }

    /**
     * 点评发布后刷新列表
     */
    @Mark("appraise_teacher_2018.5.3")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $updateAppraise$(String cId,AppraiseBodyEntity bodyEntity){
        // The course id and review sent with the mark are not read; the whole list is fetched
        // again.
        initData();
    }



}
