/*
 * Shows a refreshable list of the signed-in user's courses that match a search key. The key comes
 * from the arguments built by newBundle. init reads the key first and then takes the content view
 * as the refresh layout. It then builds a listUsrCourse request from the current token and that
 * key, and hands the request, an adapter and an entity-to-list helper to the layout, where run()
 * starts loading.
 */
package com.dy.rcp.module.qa.fragment;

import android.os.Bundle;

import com.aldeza.obs.data.HttpDataGet;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ListUsrCourseEntity;
import com.dy.rcp.module.qa.adapter.FragmentQaCourseListAdapter;
import com.dy.rcp.module.qa.adapter.helper.FragmentQaCourseListAdapterHelper;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

public class FragmentQaCourseList extends KxBaseFragment {

    private KxDataSwipeRefreshLayout mDataRefreshLayout;
    private String mKey;
    private FragmentQaCourseListAdapter mAdapter;
    public static final String KEY_SEARCH_KEY = "key";

    public static FragmentQaCourseList newFragment(String key) {
        Bundle bundle = newBundle(key);
        FragmentQaCourseList fragment = new FragmentQaCourseList();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle newBundle(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_KEY, key);
        return bundle;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_course_qa;
    }

    @Override
    protected void init() {
        remoteData();
        initView();
        initRefreshLayout();
    }

    private void remoteData() {
        // A missing key becomes "", so the request and the adapter get an empty key rather than
        // null from this read.
        this.mKey = getArguments().getString(KEY_SEARCH_KEY, "");
    }

    private void initView() {
        // The layout's root view is itself the refresh layout, so no lookup by id is needed.
        this.mDataRefreshLayout = (KxDataSwipeRefreshLayout) getContentView();
    }

    private void initRefreshLayout() {
        HttpDataGet<ListUsrCourseEntity> dataGet = RcpApiService.getApi().
                listUsrCourse(Dysso.getToken(), "-8", "10", mKey);
        mAdapter = new FragmentQaCourseListAdapter(getContext(), mKey);
        KxDataSwipeRefreshLayout.EntityToListHelper<ListUsrCourseEntity> helper = new FragmentQaCourseListAdapterHelper();
        mDataRefreshLayout.init(mAdapter, dataGet, helper);
        mDataRefreshLayout.run();
    }


}
