/*
 * Shows the user's courses for one study status and an optional search key as a paged
 * swipe-refresh list. The arguments written by newFragment/newBundle are read first, because the
 * course request is built from them. The request, the adapter and the entity-to-list helper are
 * then handed to the refresh layout, which runs the load. Two @Mark-tagged methods react to events
 * from outside. $updateAppraise$ patches appraisal data in the adapter, and $joinSuccess$ sets a
 * flag that the next onResume clears after it updates the refresh layout's drop-down status.
 */
package com.dy.rcp.module.home.fragment;

import android.os.Bundle;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.decoration.SimpleVerticalDecoration;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.FindCourseByUsrEntity;
import com.dy.rcp.module.home.adapter.FragmentMyCourseListAdapter;
import com.dy.rcp.module.home.adapter.helper.FragmentMyCourseListAdapterEntityToListHelper;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

public class FragmentMyCourseList extends KxBaseFragment {
    public static final String KEY_SEARCH_KEY = "key";
    public static final String KEY_STUDY_STATUS = "study";
    private KxDataSwipeRefreshLayout mDataRefreshLayout;
    private String mKey;
    private String mMode;
    private FragmentMyCourseListAdapter mAdapter;
    /**
     * Set by $joinSuccess$ only on the in-progress or purchased tabs, and cleared in onResume, so
     * one join causes one drop-down status update.
     */
    private boolean mIsRefresh;

    /**
     * These codes are sent as the mode of the course request. STUDY_PART is also the fallback when
     * no status argument was given.
     */
    public final static String STUDY_PART = "10";//正在学习
    public final static String STUDY_FOR = "11";//已购
    public final static String STUDY_COMPLETE = "12";//学完

    public static Bundle newBundle(String key, String studyStatus) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_KEY, key);
        bundle.putString(KEY_STUDY_STATUS, studyStatus);
        return bundle;
    }

    public static FragmentMyCourseList newFragment(String key, String studyStatus) {
        FragmentMyCourseList f = new FragmentMyCourseList();
        f.setArguments(newBundle(key, studyStatus));
        return f;
    }

    @Override
    protected void init() {
        // Must run before intRefreshLayout, which builds the request from mMode and mKey.
        remoteData();
        mDataRefreshLayout = (KxDataSwipeRefreshLayout) findViewById(R.id.dataRefreshLayout);
        mDataRefreshLayout.getCommonView().getStatusView().setDataEmptyRes(getString(R.string.rcp_pick_a_course), R.drawable.kx_img_course_data_empty);
        intRefreshLayout();
    }

    private void remoteData() {
        // Requires arguments to have been set, as newFragment does. A missing or null key falls
        // back to "", so the search key is never null.
        mKey = getArguments().getString(KEY_SEARCH_KEY, "");
        mMode = getArguments().getString(KEY_STUDY_STATUS, STUDY_PART);
    }

    private void intRefreshLayout() {
        // Adds 10dp of vertical spacing between list items.
        mDataRefreshLayout.getRecyclerView().addItemDecoration(new SimpleVerticalDecoration(ScreenUtil.dip2px(getContext(), 10), true));
        // The mode and key are passed by value here, so reassigning mKey or mMode afterwards does
        // not change this request object.
        HttpDataGet<FindCourseByUsrEntity> dataGet = RcpApiService.getApi().findUsrCourse(Dysso.getToken(), "-1", mMode, mKey, "10");
        mAdapter = new FragmentMyCourseListAdapter(getContext(), mKey);
        mDataRefreshLayout.init(mAdapter, dataGet, new FragmentMyCourseListAdapterEntityToListHelper());
        mDataRefreshLayout.run();
    }

    @Mark("course_appraise_2018.3.16")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $updateAppraise$(String cid, AppraiseBodyEntity list) {
        // An event can arrive before init has created the adapter. In that case it is dropped.
        if (mAdapter != null) {
            mAdapter.addAppraise(cid, list);
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_my_course_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsRefresh) {
            mDataRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();
            mIsRefresh = false;
        }
    }

    @Mark("join_course_success2018.4.19")
    public void $joinSuccess$() {
        // Example: a join seen by a tab in mode "12" (completed) is ignored, while tabs in "10" or
        // "11" mark themselves for the update on their next resume.
        if (STUDY_FOR.equals(mMode) || STUDY_PART.equals(mMode)) {
            mIsRefresh = true;
        }
    }
}
