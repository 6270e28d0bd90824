/*
 * Shows the featured-course screen: a list whose header holds an auto-scrolling three-image ad
 * pager with page dots and a grid of course categories. Two HTTP requests feed it, one for the
 * featured list and one for the categories, each through a cache-aware callback that parses the
 * JSON and refreshes its adapter. The views are built once and reused across view recreation, so
 * onActivityCreated guards each setup step with a null or empty check. onResume starts the scroll
 * timer, fires any missing requests and registers the network receiver; onPause undoes the timer
 * and receiver. The timer thread and the page listener share currentIndex under a lock on the
 * pager.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.AllCourseActivity;
import com.dy.rcp.activity.NewSearchDetailActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity;
import com.dy.rcp.bean.Subjects;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AdvViewPagerAdapter;
import com.dy.rcp.view.adapter.CourseMainClassifyAdapter;
import com.dy.rcp.view.adapter.CourseMainNewAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 精选课程界面
 *
 */
public class FragmentMainNewAty extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * @info tag
     */
    private static final String TAG = "FragmentCourseMain";
    /**
     * 日志
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(FragmentMainNewAty.class);
    /**
     * 广告背景图片
     */
    private static int[] pics = {R.drawable.adv_1, R.drawable.adv_2, R.drawable.adv_3};
    /**
     * 列表头部（广告与课程分类）
     */
    private View headerView;
    /**
     * 精选课程列表
     */
    private Pull2RefreshListView courseMainList;
    /**
     * 无网页面
     */
    private View noInternetView;
    /**
     * 自动滚动
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * 课程类别列表UI表示
     */
    private GridView courseClassify;
    /**
     * 课程类别列表数据
     */
    private List<Subjects> classify = new ArrayList<Subjects>();
    /**
     * 精选课程列表数据
     */
    private ArrayList<CourseItemsEntity> data = new ArrayList<CourseItemsEntity>();
    /**
     * 课程列表适配器
     */
    private CourseMainNewAdapter courseMainNewAdapter;
    /**
     * 课程类别适配器
     */
    private CourseMainClassifyAdapter courseMainClassifyAdapter;
    /**
     * 当前的VIEW
     */
    private View rootView;
    /**
     * 网络状态监听
     */
    BroadcastReceiver mNetworkReceiver = new BaseActivity.DefaultNetworkReceiver();
    private ViewPager adv_Pager;// 广告的ViewPager
    private AdvViewPagerAdapter advViewPagerAdapter;
    /**
     * One dot per ad image, taken from the children of pointLinearLayout; a disabled dot marks the
     * page being shown.
     */
    private ImageView[] points;// 页点
    private ArrayList<View> views;// 图片资源的数组
    /**
     * Read and written both by ScrollTask on the timer thread and by setCurDot on the UI thread,
     * always under the pager lock.
     */
    private int currentIndex;// 当前图片的索引号
    private LinearLayout pointLinearLayout;// 页点容器

    // 自动滚动时切换广告页并更新页点
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the page index already stored in currentIndex by ScrollTask, so it is
            // always 0, 1 or 2 here.
            adv_Pager.setCurrentItem(msg.what);
            // 设置当前圆点
            points[msg.what].setEnabled(false);
            // Each branch disables the current dot and enables the other two of the three; for
            // example what=1 disables dot 1 and enables dots 0 and 2.
            if (msg.what == 0) {
                points[msg.what].setEnabled(false);
                points[msg.what + 1].setEnabled(true);
                points[msg.what + 2].setEnabled(true);
            }
            if (msg.what == 1) {
                points[msg.what].setEnabled(false);
                points[msg.what - 1].setEnabled(true);
                points[msg.what + 1].setEnabled(true);
            }
            if (msg.what == 2) {
                points[msg.what].setEnabled(false);
                points[msg.what - 1].setEnabled(true);
                points[msg.what - 2].setEnabled(true);
            }

        }
    };

    /**
     * 指定Fragment时的回调
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 在Activity Create时 修改各自的UI
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        // The image set must be chosen before initAdv_Pager reads pics below; pics is static, so
        // the choice is shared by every instance.
        if (Config.isSrrelAikeXue()) {
            pics = new int[]{R.drawable.adv_akx_1, R.drawable.adv_akx_2, R.drawable.adv_akx_3};
        }else {
            pics = new int[]{R.drawable.adv_1, R.drawable.adv_2, R.drawable.adv_3};
        }

        // rootView is reused by onCreateView, so these fields survive view recreation and the null
        // checks keep each setup step to a single run.
        if (courseMainList == null) {
            courseMainList = (Pull2RefreshListView) rootView.findViewById(R.id.coursemain_list);
        }
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_main_no_internet);
        }
        initPullToRefresh();

        // Two header views are added, the ad and category block and then a title row, and only
        // once, so repeated calls do not stack headers.
        if (headerView == null) {
            headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragmentmain_list_header_new, null);
            adv_Pager = (ViewPager) headerView.findViewById(R.id.adv_viewpager);
            courseClassify = (GridView) headerView.findViewById(R.id.gridView_classify);
            pointLinearLayout = (LinearLayout) headerView.findViewById(R.id.point_lin);
            initAdv_Pager();
            View title = LayoutInflater.from(this.getActivity()).inflate(R.layout.coursemain_new_header, null);
            courseMainList.addHeaderView(headerView);
            courseMainList.addHeaderView(title);
        }

        if (courseMainNewAdapter == null) {
            courseMainNewAdapter = new CourseMainNewAdapter(this.getActivity(), data);
            courseMainList.setAdapter(courseMainNewAdapter);
            courseMainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first three list positions are not course rows; the course index is
                    // position minus 3, so position 3 opens item 0.
                    if (position < 3) {
                        return;
                    }
                    CourseItemsEntity cmn = (CourseItemsEntity) courseMainNewAdapter.getItem(position - 3);
                    if (cmn == null) {
                        return;
                    }
                    Intent intent = NewlyCourseDetailActivity.getIntent(getActivity(), "", cmn.getCid());
                    startActivity(intent);

                }
            });
        }
        // Placeholders are inserted only on first setup; later calls keep whatever categories were
        // already loaded.
        if (classify.isEmpty()) {
            initCourseClassify();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化精选课程列表的下拉刷新
     */
    private void initPullToRefresh() {
        // Only pull-down refresh is enabled; the list has no paging.
        courseMainList.setCanLoadMore(false);
        courseMainList.setCanRefresh(true);
        courseMainList.setAutoLoadMore(false);
        courseMainList.setMoveToFirstItemAfterRefresh(true);
        courseMainList.setDoRefreshOnUIChanged(false);
        courseMainList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down refresh reloads both the course list and the categories.
                getCourseMainListFromHttp();
                getCourseMainClassify();
            }
        });
    }

    /**
     * 初始化课程类别的UI表示
     */
    private void initCourseClassify() {
        // Five placeholder cells plus the "更多" cell fill the grid before data arrives; onResume
        // checks the first cell's name to decide whether categories still need loading.
        classify.add(new Subjects("加载中"));
        classify.add(new Subjects("加载中"));
        classify.add(new Subjects("加载中"));
        classify.add(new Subjects("加载中"));
        classify.add(new Subjects("加载中"));
        classify.add(new Subjects("更多"));
        courseMainClassifyAdapter = new CourseMainClassifyAdapter(this.getActivity(), classify);
        courseClassify.setAdapter(courseMainClassifyAdapter);
        courseClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Subjects subjects = (Subjects) courseMainClassifyAdapter.getItem(position);
                if (subjects != null) {
                    // "更多" opens the full course page, placeholder cells do nothing, and any other
                    // cell opens a search for that category name.
                    if ("更多".equals(subjects.getName())) {
                        final Intent allCourse_intent = new Intent(FragmentMainNewAty.this.getActivity(), AllCourseActivity.class);
                        startActivity(allCourse_intent);
                    } else if (!"加载中".equals(subjects.getName())) {
                        startActivity(NewSearchDetailActivity.getStartIntent(getActivity(), subjects.getName(), true, false));
                    }
                }


            }
        });
    }

    /**
     * 加载View视图
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; on later calls it is detached from its old parent, because a
        // view with a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_course_main, null);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 请求课程类别
     */
    private void getCourseMainClassify() {
        // The reply arrives through allCourseCallBack, which may deliver a cached copy before the
        // network result.
        H.doGet(Config.getAllCourseURL(), allCourseCallBack);
    }

    /**
     * 请求URL的回调---对应最上面的课程列表
     */
    protected HCallback.HCacheCallback allCourseCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // The no-network view is shown only when there is no cached reply to fall back on.
            if (cache == null || cache.equals("")) {// 如果没有缓存则显示无网页面
                noInternetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            // A cached reply is shown at once; a later onSuccess replaces it with fresh data.
            loadDataAndSetAdapter(cache);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            if (data != null) {
                loadDataAndSetAdapter(data);
            }
        }
    }; // 加载数据并设置适配器

    /**
     * Reads the "content" array, each element holding a "top_title" and a "subjects" array, and
     * keeps at most five subjects tagged with their group title. For example, groups of 3 and 4
     * subjects give all 3 from the first and 2 from the second, then "更多" is appended for six
     * cells.
     */
    private void loadDataAndSetAdapter(String data) {
        List<Subjects> subjects = null;
        try {
            JSONArray jsonArray = new JSONObject(data).getJSONArray("content");

            if (jsonArray != null) {
                subjects = new ArrayList<Subjects>();

                Gson gson = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    JSONArray ja = jo.getJSONArray("subjects");
                    String title = jo.getString("top_title");
                    for (int j = 0; j < ja.length(); j++) {
                        String str = ja.getString(j);
                        Subjects sub = gson.fromJson(str, Subjects.class);
                        if (sub != null) {
                            sub.setTop_title(title);
                            subjects.add(sub);
                            if (subjects.size() >= 5) {
                                break;
                            }
                        }
                    }
                    if (subjects.size() >= 5) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If nothing was parsed, the placeholders stay in place, so the next onResume requests the
        // categories again.
        if (subjects != null && !subjects.isEmpty()) {
            if (subjects.size() > 5) {
                subjects = subjects.subList(0, 5);
            }
            subjects.add(new Subjects("更多"));
            classify = subjects;
            // 课程类别适配器
            courseMainClassifyAdapter.refresh(classify);
        }
    }


    /**
     * 通过HTTP请求精选课程列表
     */
    public void getCourseMainListFromHttp() {
        // The reply arrives through courseMainCallBack; cached and fresh copies both go through
        // loadCourseMainList.
        H.doGet(Config.getCourseMainNewListURL(), this.courseMainCallBack);
    }

    /**
     * 请求URL的回调
     */

    protected HCallback.HCacheCallback courseMainCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            // The refresh indicator is closed before parsing, so it stops even when the reply
            // cannot be used.
            courseMainList.onRefreshComplete();
            if (data != null) {
                loadCourseMainList(data);
            }

        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            courseMainList.onRefreshComplete();
            // On failure a cached reply still fills the list; only without one is the network
            // state checked.
            if (cache != null && !cache.equals("")) {
                loadCourseMainList(cache);
            } else {
                // 判断当前是否有网络，如果没有网络不回调 提示信息，等待网络恢复重新加载
                if (!InternetUtil.hasInternet(getActivity())) {
                    // With neither cache nor network, the list is emptied and the no-network view
                    // offers a reload that refetches both lists once the network is back.
                    data.clear();
                    courseMainNewAdapter.refresh(data);
                    noInternetView.setVisibility(View.VISIBLE);
                    NetTools.createInstance().onReload(new NetRecoverListener() {
                        @Override
                        public void onReload() {
                            // The network is checked again on reload; without it only a short
                            // toast is shown and the view stays up.
                            if (InternetUtil.hasInternet(getActivity())) {
                                // 有网络时回调执行方法
                                getCourseMainListFromHttp();
                                getCourseMainClassify();
                            } else {
                                ToastUtil.toastShort("当前网络不可用，请检查");
                            }
                        }
                    }, noInternetView);
                }
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            // Only a non-null cache is parsed; an empty string fails JSON parsing and leaves the
            // list as it was.
            if (cache != null) {
                loadCourseMainList(cache);
            }
        }
    }; // 加载精选课程列表

    /**
     * Expects code 0 and a "data" array whose first element has key "guess" and a "list" of course
     * items; any other shape or a parse error only logs a failure and keeps the current list.
     */
    private void loadCourseMainList(String data) {
        boolean isSuccess = false;
        List<CourseItemsEntity> courseMain = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getInt("code") == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    String str = jsonObject1.getString("key");
                    if ("guess".equals(str)) {
                        String result = jsonObject1.getString("list");
                        Gson gson = new Gson();
                        courseMain = gson.fromJson(result, new TypeToken<ArrayList<CourseItemsEntity>>() {
                        }.getType());
                        if (courseMain != null) {
                            isSuccess = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSuccess) {
            courseMainNewAdapter.refresh(courseMain);
            LOGGER.debug("精选课程请求成功");
        } else {
            LOGGER.debug("精选课程请求失败");
        }

    }

    /**
     * 当Activity不可见时，停止自动滚动
     */
    @Override
    public void onPause() {
        // Stops the timer and removes the receiver registered in onResume; both must be paired
        // with that method or the next resume would find a stopped executor or a double
        // registration.
        scheduledExecutorService.shutdown();
        // 注销广播接收
        getActivity().unregisterReceiver(mNetworkReceiver);
        super.onPause();
    }

    /**
     * 设置当 Activity可见时
     */
    @Override
    public void onResume() {
        // 实现自动滚动
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First scroll after 2 seconds, then every 3 seconds; a new executor is created on each
        // resume because a shut-down one cannot be rescheduled.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3, TimeUnit.SECONDS);
        // 如果没有数据资源时去HTTP请求
        if (data.size() == 0) {
            // The featured list is requested only while the list data is empty.
            getCourseMainListFromHttp();// 精品课程推荐
        }
        // A placeholder in the first cell means the categories never loaded, so they are requested
        // again.
        if (!classify.isEmpty() && "加载中".equals(classify.get(0).getName())) {
            getCourseMainClassify();
        }
        super.onResume();
        // 监听网络变化的广播
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Network changes are listened for only while the fragment is resumed.
        getActivity().registerReceiver(mNetworkReceiver, intentFilter);

    }

    /**
     * 是否左滑动
     */
    private boolean shiftLeft = false;

    /**
     * 改变滑动方向的方法
     */
    private void changeOrientation() {
        // The pager moves back and forth between the ends: with three images the index runs 0, 1,
        // 2, 1, 0, 1 and so on, since reaching index 2 turns the direction left and reaching 0
        // turns it right.
        if (currentIndex == views.size() - 1) {// 当到最后一张图时，向左滑动
            shiftLeft = true;
        } else // 当到第一张图时，向右滑动
            if (currentIndex == 0) {
                shiftLeft = false;
            }
    }

    /**
     * 初始化广告
     */
    private void initAdv_Pager() {
        // One full-size ImageView per entry of pics, in the same order, so page i shows pics[i].
        views = new ArrayList<View>();
        advViewPagerAdapter = new AdvViewPagerAdapter(views);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);
            views.add(iv);
        }
        adv_Pager.setAdapter(advViewPagerAdapter);
        // 设置事件
        adv_Pager.setOnPageChangeListener(this);
        initPoint();
    }

    /**
     * 初始化图图片下方的圆点小圆圈
     */

    private void initPoint() {
        // Dot i is the i-th child of pointLinearLayout, so the layout must hold at least as many
        // children as there are images; the tag i lets onClick map a dot back to its page.
        points = new ImageView[pics.length];
        // 循环取得小点图片
        for (int i = 0; i < pics.length; i++) {
            points[i] = (ImageView) pointLinearLayout.getChildAt(i);
            // 默认都设为未选中
            points[i].setEnabled(true);
            points[i].setOnClickListener(this);

            // 设置位置tag,方便取出与当前位置对应
            points[i].setTag(i);
        }
        // 设置当前默认的位置
        currentIndex = 0;
        // 设置为当前选中
        points[currentIndex].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // After an automatic scroll currentIndex already equals pos, so setCurDot returns early
        // and the handler's own dot update stands; a manual swipe goes through setCurDot.
        setCurDot(pos);
    }

    /**
     * 为小圆点设置监听
     */
    @Override
    public void onClick(View v) {
        // The tag is the page index set in initPoint.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    /**
     * 设置当前页面的位置
     */
    private void setCurView(int position) {
        // Positions outside the image range are ignored.
        if (position < 0 || position >= pics.length) {
            return;
        }
        adv_Pager.setCurrentItem(position);
    }

    /**
     * 设置被选中的小点背景
     */
    private void setCurDot(int positon) {
        // Shares the lock with ScrollTask so a swipe and a timer tick cannot interleave their
        // updates to currentIndex and the dots.
        synchronized (adv_Pager) {
            if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
                return;
            }
            points[positon].setEnabled(false);
            points[currentIndex].setEnabled(true);

            currentIndex = positon;
        }
    }

    // 自动滚动
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Runs on the timer thread and only computes the next index; the page change is posted
            // to the handler, which applies it on the thread the handler was created with.
            synchronized (adv_Pager) {
                changeOrientation();
                if (shiftLeft) {// 向左滑动
                    currentIndex--;
                } else// 向右滑动
                {
                    currentIndex++;
                }
                Message msg = new Message();
                msg.what = currentIndex;
                handler.sendMessage(msg);
            }

        }
    }
}
