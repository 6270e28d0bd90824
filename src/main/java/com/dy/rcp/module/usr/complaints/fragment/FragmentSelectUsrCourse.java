/*
 * Shows the courses found by a contact search and hands the one the user picks back to the hosting
 * activity as its result. The arguments carry a search key and the id of the course already
 * selected. onCreateView inflates the view once, reads the arguments, and sets up the refresh
 * layout with an adapter, a request and a list extractor, then starts loading. The adapter calls
 * back selectCourse, which packs the course and the user map into a SelectCourseEntity, sets
 * RESULT_OK and finishes the activity.
 */
package com.dy.rcp.module.usr.complaints.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.obs.data.HttpDataGet;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.FindContactEntity;
import com.dy.rcp.entity.independent.CourseContactEntity;
import com.dy.rcp.module.usr.complaints.adapter.FragmentSelectUsrCourseAdapter;
import com.dy.rcp.module.usr.complaints.entity.SelectCourseEntity;
import com.dy.rcp.module.usr.complaints.helper.FragmentSelectUsrCourseAdapterEntityToList;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;

import java.util.Map;

/**
 * 选择联系人下的课程
 */

public class FragmentSelectUsrCourse extends Fragment implements FragmentSelectUsrCourseAdapter.OnSelectCourseListener {
    public static final String KEY_VALUE_KEY = "key";
    public static final String KEY_SELECT_CID = "selectCid";
    public static final String KEY_RESULT_DATA = "data";
    //搜索关键字
    private String mKey;
    //课程ID
    private String mSelectCid;
    //内容视图
    private View mContentView;
    private KxDataSwipeRefreshLayout mDataLayout;


    /**
     * The first parameter is stored under KEY_VALUE_KEY, and remoteData later reads it back as the
     * search key. A key that was never set is read back as an empty string.
     */
    public static Bundle newBundle(String uid, String cid) {
        Bundle arges = new Bundle();
        arges.putString(KEY_VALUE_KEY, uid);
        arges.putString(KEY_SELECT_CID, cid);
        return arges;
    }

    public static FragmentSelectUsrCourse newInstance(String uid, String cid) {
        Bundle arges = newBundle(uid, cid);
        FragmentSelectUsrCourse fragmentSelectUsrCourse = new FragmentSelectUsrCourse();
        fragmentSelectUsrCourse.setArguments(arges);
        return fragmentSelectUsrCourse;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in mContentView. If onCreateView runs again on the same
        // instance, the cached view is returned and the request is not built or run again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.rcp_fragment_select_usr_course, null);
            // The arguments must be read before init, because init passes mKey and mSelectCid to
            // both the request and the adapter.
            remoteData();
            initView();
            init();
        }
        return mContentView;
    }

    private void remoteData() {
        mKey = getArguments().getString(KEY_VALUE_KEY, "");
        mSelectCid = getArguments().getString(KEY_SELECT_CID, "");
    }

    private void initView() {
        // The root of the inflated layout is the refresh layout itself, so the cast fails if that
        // layout's root is a different view type.
        mDataLayout = (KxDataSwipeRefreshLayout) mContentView;
    }

    private void init() {
        // The request is built once, with the current token and the search key. The other literal
        // arguments are passed as they are. The extractor reports another page whenever a page
        // holds 30 or more contacts.
        HttpDataGet<FindContactEntity> listHttpDataGet = RcpApiService.getApi().findContact(Dysso.getToken(), "-1", "1", "40", mKey, "1");
        mDataLayout = (KxDataSwipeRefreshLayout) mContentView;
        mDataLayout.init(new FragmentSelectUsrCourseAdapter(getContext(), this, mSelectCid, mKey),
                listHttpDataGet, new FragmentSelectUsrCourseAdapterEntityToList());
        mDataLayout.run();
    }

    /**
     * getActivity must be non-null here, which means the fragment must still be attached.
     * Otherwise setting the result and finishing will fail.
     */
    @Override
    public void selectCourse(CourseContactEntity courseContactEntity, Map<String, NewUserData.Data.Usr> usrMap) {
        Intent intent = new Intent();
        SelectCourseEntity selectCourseEntity = new SelectCourseEntity(courseContactEntity, usrMap);
        intent.putExtra(KEY_RESULT_DATA, selectCourseEntity);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
