/*
 * Fragment for the course home page. It shows a pull-to-refresh RecyclerView of courses whose
 * header, from Fragment_Main_Header, receives carousel pictures and a category tree, with a search
 * bar whose opacity follows the scroll. One GET request to the course-main URL feeds everything:
 * cached and live responses both go through loadCourseMainList, which parses the JSON and hands
 * courses, carousel items and the root category to updateViewDatas. The inflated view is built
 * once and reused across onCreateView calls. onResume and onPause forward to the header and
 * register and unregister a connectivity receiver, so the two must stay paired.
 */
package com.dy.rcp.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.bean.Category;
import com.dy.rcp.bean.CourseMainNewBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程首页
 * 课程界面界面
 */

public class FragmentMainNewAty extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected static final Logger L = LoggerFactory.getLogger(FragmentMainNewAty.class);
    private View rootView;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView rv_courseList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rel_main_top_search;
    private EditText mToolbarInput;
    private View noInternetView;
    private MainListAdapter mainListAdapter;
    private Fragment_Main_Header main_header;

    /**
     * List given to the adapter when the views are first set up. It starts empty, and the offline
     * error path clears it.
     */
    private ArrayList<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated, and the first request sent, only once. On later calls the
        // kept view is detached from its old parent, because Android throws when a view that
        // already has a parent is added to another one.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_course_main, null);
            initViews();
            getCourseMainListFromHttp();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initViews() {
        mToolbarInput = (EditText) rootView.findViewById(R.id.toolbarInput);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_main_page);
        rv_courseList = (RecyclerView) rootView.findViewById(R.id.rv_main_course_vertical);
        noInternetView = rootView.findViewById(R.id.fragment_course_main_no_internet);
        rel_main_top_search = (RelativeLayout) rootView.findViewById(R.id.rel_main_top_search);
        // The toolbar input is disabled; taps on its surrounding layout open SearchActivity
        // through onClick instead.
        mToolbarInput.setEnabled(false);
        initRefresh();
        setAdapter(data);
        bindEvent();
    }


    private void bindEvent() {
        rel_main_top_search.setOnClickListener(this);
        noInternetView.setOnClickListener(this);
    }

    private void initRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ThemeUtil.getGreenThemeColor(getActivity().getApplicationContext()));
        swipeRefreshLayout.setOnRefreshListener(this);
        rv_courseList.addOnScrollListener(new MScrollListener());
    }

    /**
     * Creates the adapter the first time and afterwards only refreshes its data. The header is
     * attached before the adapter is set on the RecyclerView. Each call installs a new vertical
     * LinearLayoutManager, which MScrollListener reads for the first visible position.
     */
    private void setAdapter(ArrayList<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity> listData) {
        if (mainListAdapter == null) {
            mainListAdapter = new MainListAdapter(getActivity(), listData);
        } else {
            mainListAdapter.refreshListDatas(listData);
        }
        initHeader();
        rv_courseList.setAdapter(mainListAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_courseList.setLayoutManager(mLayoutManager);
    }

    private void initHeader() {
        if (null == main_header) {
            main_header = new Fragment_Main_Header(getActivity());
        }
        // main_header is created once and reused, so repeated setAdapter calls attach the same
        // header instance.
        mainListAdapter.setHeaderView(main_header.getHeaderView());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rel_main_top_search) {
            Intent intent = SearchActivity.getStartIntent(getActivity(), false, true);
            startActivity(intent);
        } else if (viewId == R.id.fragment_course_main_no_internet) {
            // The no-internet view acts as a retry button: it re-requests only when a connection
            // is present, and otherwise shows a toast.
            if (InternetUtil.hasInternet(getActivity())) {
                getCourseMainListFromHttp();
            } else {
                ToastUtil.toastShort("当前网络不可用，请检查");
            }
        }
    }

    /**
     * 联网获取数据
     */
    public void getCourseMainListFromHttp() {
        // Asynchronous. Results come back through courseMainCallBack, where onCache, onSuccess and
        // onError may each end in loadCourseMainList.
        H.doGet(Config.getCourseMainNewListURL(), courseMainCallBack);
        L.debug("首页轮播图和课程和分类请求Url : {}", Config.getCourseMainNewListURL());
    }

    /**
     * Parses a response body. Only code 0 counts as data, which Gson decodes into
     * CourseMainNewBean. The carousel list is kept only if it is non-empty, and the root category
     * only if the classification block exists. Anything thrown inside the try is printed, and the
     * method continues with whatever it gathered before the failure.
     */
    private void loadCourseMainList(String data) {
        boolean isCourseSuccess = false;
        CourseMainNewBean bean = null;
        List<CourseMainNewBean.DataEntity.ItemsEntity.PCarouselEntity.CarouselDataEntity.CarouselItemsEntity> photos = null;
        Category.CategoryNew rootCategory = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");

            if (code == 0) {
                Gson gson = new Gson();
                bean = gson.fromJson(data, CourseMainNewBean.class);
                if (bean != null) {
                    // A non-null decode counts as success even if the inner blocks are null; those
                    // blocks are checked separately below.
                    isCourseSuccess = true;
                }

                if (bean != null && bean.getData() != null && bean.getData().getItems() != null && bean.getData().getItems().getP_carousel() != null && bean
                        .getData()
                        .getItems()
                        .getP_carousel().getData() != null && bean.getData().getItems().getP_carousel().getData().getItems() != null && !bean.getData()
                        .getItems()
                        .getP_carousel().getData().getItems().isEmpty()) {
                    photos = bean.getData().getItems().getP_carousel().getData().getItems();
                }

                if (null != bean && null != bean.getData() && null != bean.getData().getItems() && null != bean.getData().getItems().getP_classifi()) {
                    rootCategory = bean.getData().getItems().getP_classifi().getData().getRoot();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The course list decides whether the views are touched at all. If it is missing or empty,
        // the carousel photos and category found above are not applied either. For example, a
        // response with three carousel items and no courses only logs and leaves the screen
        // unchanged.
        if (isCourseSuccess) {

            if (null != bean.getData() && null != bean.getData().getItems() && null != bean.getData().getItems().getP_course() && bean
                    .getData()
                    .getItems()
                    .getP_course()
                    .getData() != null && bean.getData().getItems().getP_course().getData().getCourses() != null && !bean.getData()
                    .getItems()
                    .getP_course()
                    .getData()
                    .getCourses()
                    .isEmpty()) {
                List<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity> courses = bean.getData()
                        .getItems()
                        .getP_course()
                        .getData()
                        .getCourses();
                updateViewDatas(courses, photos, rootCategory);

            } else {
                L.debug("没有精选课程");
            }
            L.debug("精选课程请求成功");
        } else {
            L.debug("精选课程请求失败");
        }

    }

    /**
     * Sends each part to its view. The course list is always refreshed; the carousel and category
     * are updated only when present, so a missing part keeps what the header already shows.
     */
    private void updateViewDatas(List<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity> courses,
                                 List<CourseMainNewBean.DataEntity.ItemsEntity.PCarouselEntity.CarouselDataEntity.CarouselItemsEntity> photos,
                                 Category.CategoryNew rootCategory) {

        mainListAdapter.refreshListDatas(courses);

        if (photos != null && !photos.isEmpty()) {
            main_header.updateScrollPager(photos);
        }

        if (null != rootCategory) {
            main_header.updateClassify(rootCategory);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until courseMainCallBack calls onLoadComplete, which it does on
        // both success and error.
        swipeRefreshLayout.setRefreshing(true);
        getCourseMainListFromHttp();
    }

    private void onLoadComplete() {
        // Hides the offline view and stops the refresh spinner. It runs before the body is parsed,
        // on success and on error alike.
        noInternetView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Serves both cached and live data. onCache renders any stored body, onSuccess renders the
     * live body, and onError falls back to the cached text it receives.
     */
    protected HCallback.HCacheCallback courseMainCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            onLoadComplete();
            if (null != data) {
                loadCourseMainList(data);
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            onLoadComplete();
            // A non-empty cache is shown instead of an error. Only with no cache and no connection
            // does the fragment clear data and show a toast. It then passes noInternetView to
            // NetTools with a listener whose onReload retries the request if a connection exists.
            if (null != cache && !"".equals(cache)) {
                loadCourseMainList(cache);
            } else if (!InternetUtil.hasInternet(getActivity())) {
                data.clear();
                ToastUtil.toastShort("当前网络不可用，请检查");
                NetTools.createInstance().onReload(new NetRecoverListener() {
                    @Override
                    public void onReload() {

                        if (InternetUtil.hasInternet(getActivity())) {
                            getCourseMainListFromHttp();
                        } else {
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }
                    }
                }, noInternetView);
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            if (null != cache) {
                loadCourseMainList(cache);
            }
        }
    };


    /**
     * Registered in onResume and unregistered in onPause. unregisterReceiver throws for a receiver
     * that is not registered, so the two calls must stay balanced.
     */
    private BroadcastReceiver mNetworkReceiver = new BaseActivity.DefaultNetworkReceiver();

    /**
     * 搜索栏的透明度
     */
    private float alpha;

    @Override
    public void onResume() {
        // main_header is created during onCreateView through setAdapter, so this relies on the
        // view existing first. The saved alpha restores the search bar's opacity when the fragment
        // returns.
        main_header.onResume();
        rel_main_top_search.setAlpha(alpha);
        super.onResume();
        rel_main_top_search.setBackgroundColor(ThemeUtil.getThemeTitleColor(getContext()));

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(this.mNetworkReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        main_header.onPause();
        getActivity().unregisterReceiver(mNetworkReceiver);
        super.onPause();
        rel_main_top_search.setBackgroundColor(ThemeUtil.getThemeTitleColor(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ties list scrolling to the search bar's opacity and to the visibility of the header's edit
     * view.
     */
    private class MScrollListener extends RecyclerView.OnScrollListener {

        public MScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mLayoutManager == null) {
                mLayoutManager = new LinearLayoutManager(getActivity());
            }
            int position = mLayoutManager.findFirstVisibleItemPosition();
            // Position 0 is the header. Once a later row is the first visible one, the header has
            // scrolled fully away, so the bar becomes opaque and the header's own edit view is
            // hidden.
            if (position > 0) {
                //完全滑动顶部区域后 搜索layout完全不透明
                alpha = 1;
                rel_main_top_search.setAlpha(1f);
                main_header.setEditViewVisibility(View.GONE);
            } else {
                //获取顶部item的view View
                View firstVisiableChildView = mLayoutManager.findViewByPosition(position);
                int itemHeight = firstVisiableChildView.getHeight();  //获取顶部item的高度
                int top = firstVisiableChildView.getTop();
                // With position 0 the distance is just -top, how far the header's top has moved
                // above the list. Example: a top of -150 and a header top area of 300 give alpha
                // 0.5, and the bar is drawn at 0.6.
                int scrollDis = position * itemHeight - top;
                int height = main_header.getHeaderTopHeight();  //HeaderView顶部区域的高度
                //调整title layout的透明度
                alpha = (float) scrollDis / height;
                if (alpha > 1) {
                    alpha = 1;
                    rel_main_top_search.setAlpha(1f);
                } else if (alpha <= 0) {
                    alpha = 0;
                    rel_main_top_search.setAlpha(0f);
                } else {
                    // In the middle range the bar is drawn 0.1 more opaque than the stored alpha;
                    // the stored value itself stays unshifted for onResume.
                    rel_main_top_search.setAlpha(alpha + 0.1f);
                }
                // The header's edit view shows only while the list is at the very top (alpha 0),
                // when the bar is fully transparent, so only one search field is visible at a
                // time.
                if (alpha <= 0) {
                    main_header.setEditViewVisibility(View.VISIBLE);
                } else {
                    main_header.setEditViewVisibility(View.GONE);
                }
            }
        }
    }
}
