/*
 * Shows a course's comments inside the course detail activity, with filter tabs, paging, a rating
 * bar and a button that opens the comment editor. Loading runs in two stages. A background thread
 * waits up to ten seconds for the activity's course bean, then load() requests the course's topic.
 * The outer dealDatas takes the first topic's tid as commentTopicId, and sendCommentListApi then
 * fetches pages of comments that AssessListCall turns into adapter rows. The paging fields and
 * flags are shared by these callbacks and by the scroll, tab, retry and broadcast handlers, and
 * five sibling state views are switched by the show methods.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.CourseCommentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CommentData;
import com.dy.rcp.bean.CommentList;
import com.dy.rcp.bean.CourseNewlyBean;
import com.dy.rcp.bean.TopicData;
import com.dy.rcp.bean.TopicList;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.ClistView;
import com.dy.rcp.view.RatingStar;
import com.dy.rcp.view.adapter.NewlyCourseAccessAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class FragmentNewlycourseAccess extends Fragment implements NewlyCourseDetailActivity.CZ, ClistView.OnScollFirst,
        RadioGroup.OnCheckedChangeListener, PullToRefreshProLayout.OnLoadListener,
        PullToRefreshProLayout.OnRefreshListener, View.OnClickListener, Pull2RefreshListView.OnLoadMoreListener {

    /**
     * Toast text for a load-more attempt made while a page is still pending; the next two are
     * shown when paging has reached its end and when the evaluate button is pressed before the
     * course bean exists.
     */
    private final String LOAD_MORE_DATA = "正在加载更多";
    private final String NOT_MORE_DATA = "没有更多了";
    private final String LOAD_DATA = "正在加载数据";

    /**
     * Hosting activity, cast from getContext() in onCreateView; network and polling threads post
     * their view changes through its runOnUiThread.
     */
    NewlyCourseDetailActivity activity;
    private View head_view;
    public ClistView listView;
    private RadioGroup rG;
    private RadioButton ra_all, ra_good, ra_middle, ra_poor;
    private View no_intent;
    private View loading_data;
    private View not_data, load_error;
    private Button btn_evaluate;
    private RelativeLayout comment_layout;
    /**
     * Rows currently listed; setAdapter stores here the same list it hands to a new adapter, later
     * pages are appended to it, and a tab change clears it in place.
     */
    private List<CommentList> list;
    private CommentData con;
    private RatingStar star;

    private NewlyCourseAccessAdapter adapter;
    /**
     * isLoadMoreData is true while a next-page request is pending and blocks a second one; notMore
     * turns true once a page returns fewer than 10 rows or none, and stops paging until a tab
     * change resets it.
     */
    private boolean isLoadMoreData, notMore;
    /**
     * Set when a topic id is first taken or any comment-list reply arrives; until then
     * scroll-triggered paging is refused.
     */
    private boolean isInitDataOk;

    long start_time;

    private final String LOG = "FragmentNewlycourseAccess";

    /**
     * True while the list sits at its first row, as reported through onScoll; the activity reads
     * it back through getIsTouch.
     */
    boolean isTop = true;
    /**
     * Polling switch for the waiting thread in loadData: onPause clears it and ends the loop,
     * onResume sets it again.
     */
    private boolean is_true = true;

    /**
     * Uid of the first comment on the last accepted page; reset to -1 whenever paging starts over.
     */
    int cachePid = -1;
    /**
     * Cleared in onDestroy, after which empty or failed replies no longer switch to the error
     * view.
     */
    boolean is_load_error_load = true;

    /**
     * Topic the comment list belongs to; -1 means unknown, which makes sendCommentListApi show the
     * error view and keeps clickEvaluate from opening the editor.
     */
    int commentTopicId = -1;
    /**
     * Next page to request; starts at 1 and advances only after parseCon has handled a page.
     */
    int commentCurPage = 1;
    /**
     * Filter sent with each list request, set from the tabs: 0 for r1, 3 for r2, 2 for r3, 1 for
     * r4.
     */
    int commentCurType = 0;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_access, null);
        activity = (NewlyCourseDetailActivity) getContext();
        // initView must run before loadData, because the show methods that loadData calls use the
        // views it looks up; the receivers it registers are removed again in onDestroyView.
        initView(view);
        loadData();
        return view;
    }

    /**
     * Puts a bare course bean with a fixed id and an empty map on the activity, which would let
     * the polling in loadData stop at once.
     */
    private void setTestData() {
        activity.courseNewlyBean = new CourseNewlyBean();
        activity.courseNewlyBean.setId(41860);
        activity.hashMap = new HashMap<>();
    }

    public void loadData() {

        // Without network, the no-network view replaces the content only when nothing is listed
        // yet, so rows already shown stay visible.
        if (!activity.isNetworkAvailable(getContext())) {
            if (list == null || list.size() == 0) {
                showNoIntent();
            }
        } else {
            // LOAD DATA
            showLoadingData();
            // Polls every 200 ms until the activity has its course bean, gives up after 10
            // seconds, then requests the topic and fills the stars.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    start_time = System.currentTimeMillis();
                    // The loop also ends when onPause clears is_true; load() still runs then, and
                    // with no bean yet it shows the error view.
                    while (is_true) {
                        if (activity.getCourseNewlyBean() != null) {
                            break;
                        }
                        // isOutTime both reports the timeout and posts the no-network view itself;
                        // the showNoIntent below posts it a second time.
                        boolean b = isOutTime(System.currentTimeMillis());
                        if (!b) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showNoIntent();
                            return;
                        }
                    }
                    load();
                    settingStar();
                }
            }).start();
        }
    }

    private void settingStar() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    if (activity.getCourseNewlyBean() != null) {
                        // Rounds half up by adding 0.5 before the int cast: a score of 3.6 gives
                        // 4.1 and 4 stars, 3.4 gives 3.9 and 3 stars.
                        double score = activity.getScore(activity.getCourseNewlyBean().getExt()) + 0.5;
                        star.setStarCount((int) score);
                    }
                }
            }
        });
    }

    /**
     * 判断是否超过10秒钟没有获取数据
     *
     * @param time 系统时间
     * @return 是否超过10秒钟没有获取数据
     */
    private boolean isOutTime(long time) {
        boolean z = false;
        // The time argument is not read; elapsed time is measured from start_time, set when the
        // polling thread began, against 10000 ms.
        if (System.currentTimeMillis() - start_time > 10000) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoIntent();
                }
            });
            z = true;
        }
        return z;
    }

    @Override
    public void onResume() {
        super.onResume();
        is_true = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are registered in initView, so every view creation is paired with this
        // unregister.
        if (myNetReceiver != null) {
            activity.unregisterReceiver(myNetReceiver);
        }
        if (commitbro != null) {
            activity.unregisterReceiver(commitbro);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        is_true = false;
    }

    private void load() {
        // With a bean, the topic request goes out through AssessCall, and the button check is
        // posted right away using whatever topics the previous reply left.
        if (activity.getCourseNewlyBean() == null) {
            Log.e("error", "activity==null");
            showLoadError();
        } else {
            //获取评论
            H.doGet(Config.GetTopicId(activity.getCourseNewlyBean().getId()), new AssessCall());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOrHiteCommentLayout();
                }
            });
        }

    }

    public List<CommentList> getList() {
        return list;
    }

    private void initView(View view) {

        IntentFilter intentComment = new IntentFilter();
        // The BRO_COMMINT broadcast makes commitbro reset paging and reload from the topic.
        intentComment.addAction(BRO_COMMINT);
        activity.registerReceiver(commitbro, intentComment);

        // 监听网络变化
        IntentFilter intentFilter = new IntentFilter();
        // Connectivity changes show or hide the evaluate button through myNetReceiver.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(myNetReceiver, intentFilter);

        star = (RatingStar) view.findViewById(R.id.star);
        listView = (ClistView) view.findViewById(R.id.course_listview);
        listView.setOnScollFirst(this);
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);

        head_view = view.findViewById(R.id.ra_select);
        rG = (RadioGroup) head_view.findViewById(R.id.rg);
        ra_all = (RadioButton) head_view.findViewById(R.id.r1);
        ra_good = (RadioButton) head_view.findViewById(R.id.r2);
        ra_middle = (RadioButton) head_view.findViewById(R.id.r3);
        ra_poor = (RadioButton) head_view.findViewById(R.id.r4);

        no_intent = view.findViewById(R.id.no_intent);
        no_intent.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        loading_data = view.findViewById(R.id.login_l);
        not_data = view.findViewById(R.id.not_data);
        btn_evaluate = (Button) view.findViewById(R.id.btn_evaluate);
        comment_layout = (RelativeLayout) view
                .findViewById(R.id.comment_layout);
        load_error = view.findViewById(R.id.load_error);

        no_intent.setOnClickListener(this);
        rG.setOnCheckedChangeListener(this);
        listView.setOnLoadListener(this);
        load_error.setOnClickListener(this);

        btn_evaluate.setOnClickListener(this);
        star.setCanChange(false);
        btn_evaluate.setBackgroundDrawable(Tools.getStateListDrawable(activity.getResources()
                .getDrawable(R.drawable.btn_comment_2)));
    }

    public static boolean isComment = false;

    @Override
    public boolean getIsTouch() {
        return isTop;
    }

    @Override
    public void setListTouch(boolean b) {
        // Lets the activity decide whether the list may take touches.
        listView.isTouch = b;
    }

    @Override
    public void serLoad() {

    }

    //监听listView是否回到顶部
    @Override
    public void onScoll(int i) {

        // Index 0 means the list is at its top; only then, and only while the activity also
        // reports its own top state, are the list's last move coordinates handed to the activity.
        if (i == 0) {
            isTop = true;
            if (activity.isTop) {
                activity.setDownXY(listView.getMoveX(), listView.getMoveY());
            }

        } else {
            isTop = false;
        }

    }

    @Override
    public void onLoad() {
        Log.i("loadurl", "onload");
        // Paging is allowed only after a first reply arrived and rows exist; each refused path
        // still calls postCancelLoadData to reset the list's load-more switch.
        if (isInitDataOk && (list != null) && (list.size() != 0)) {
            if (isLoadMoreData) {// 正在加载更多数据

                postCancelLoadData();
                ToastUtil.toastShort(LOAD_MORE_DATA);
            } else {
                if (!notMore) {
                    if (!activity.isNetworkAvailable(getContext())) {
                        postCancelLoadData();
                    } else {
                        isLoadMoreData = true;
                        // isAddComment makes parseCon append the coming page instead of replacing
                        // the adapter.
                        isAddComment = true;
                        Log.i("loadurl", "loadurl");
                        sendCommentListApi();
                    }
                } else {// 没有更多数据时
                    ToastUtil.toastShort(NOT_MORE_DATA);
                    postCancelLoadData();
                }
            }
        } else {
            postCancelLoadData();
        }
    }

    private void postCancelLoadData() {
        // After 2000 ms turns load-more off and on again, the same pair parseCon runs after each
        // handled page.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setCanLoadMore(false);
                listView.setCanLoadMore(true);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        // Retry from the no-network or error view: commentTopicId goes back to -1 so the coming
        // topic reply counts as new and requests the comment list again.
        if (v.getId() == R.id.no_intent || v.getId() == R.id.load_error) {
            commentTopicId = -1;
            showLoadingData();
            loadData();
        } else if (v.getId() == R.id.btn_evaluate) {
            clickEvaluate();
        }
    }

    public void clickEvaluate() {

        // Checks run in order: bean present, signed in (otherwise activity.clickBuy()), not the
        // course owner, purchased, with a different toast for free courses, and a known topic id;
        // only when all pass is CourseCommentActivity opened, and with commentTopicId still -1
        // nothing happens.
        if (activity.getCourseNewlyBean() == null) {
            ToastUtil.toastShort(LOAD_DATA);
        } else {

            String courseName = activity.getCourseNewlyBean().getName();
            int uid = activity.getCourseNewlyBean().getUser();
            boolean hasPurchased = activity.getCourseNewlyBean()
                    .isHasUserPurchased();
            // Image names arrive comma-separated and go to the editor as an array; a total price
            // of exactly 0 marks the course free.
            String[] arr = activity.getCourseNewlyBean().getImgs().split(",");
            boolean isFree = false;
            if (activity.getCourseNewlyBean().getTotalPrice() == 0f) {
                isFree = true;
            }
            Dysso.createInstance(getContext());
            if (!Dysso.createInstance(getContext()).isSessionValid()) {
                activity.clickBuy();
            } else if (uid == Dysso.getUid()) {
                ToastUtil.toastShort("不允许评价自己的课程/题库");
            } else if (!hasPurchased) {
                if (isFree) {
                    ToastUtil.toastShort("请先参与该课程/题库");
                } else {
                    ToastUtil.toastShort("请先购买该课程/题库");
                }

            } else if (commentTopicId != -1) {
                Intent intent = new Intent();
                intent.putExtra("score", 0);
                intent.putExtra("img", arr);
                intent.putExtra("title", courseName);
                intent.putExtra("courseId", activity.getCourseNewlyBean().getId());
                intent.putExtra("commentTopicId", commentTopicId);
                intent.setClass(getContext(),
                        CourseCommentActivity.class);
                // Started from the fragment so the result returns to onActivityResult under
                // EVALUATE_RESULT.
                this.startActivityForResult(intent, EVALUATE_RESULT);

            }
        }
    }

    @Override
    public void onLoadMore() {
        Log.i("loadurl", "onload");
        if (isInitDataOk && (list != null) && (list.size() != 0)) {
            if (isLoadMoreData) {// 正在加载更多数据

                postCancelLoadData();
                ToastUtil.toastShort(LOAD_MORE_DATA);
            } else {
                if (!notMore) {
                    if (!activity.isNetworkAvailable(getContext())) {
                        postCancelLoadData();
                    } else {
                        isLoadMoreData = true;
                        isAddComment = true;
                        Log.i("loadurl", "loadurl");
                        sendCommentListApi();
                    }
                } else {// 没有更多数据时
                    ToastUtil.toastShort(NOT_MORE_DATA);
                    postCancelLoadData();
                }
            }
        } else {
            postCancelLoadData();
        }

    }

    public static final int EVALUATE_RESULT = 200;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 评价回来要刷新界面
        if (EVALUATE_RESULT == requestCode) {

            boolean bool = false;
            // Only a returned haveComment of true counts: the button is hidden and topic, page and
            // pid are reset so loadData fetches from the first page.
            if (data != null) {
                bool = data.getBooleanExtra("haveComment", false);
                if (bool) {
                    btn_evaluate.setVisibility(View.GONE);

                    commentTopicId = -1;
                    commentCurPage = 1;
                    cachePid = -1;

                    loadData();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab change drops the adapter and rows and restarts at page 1 with the new type;
        // commentTopicId is kept, so the list request goes out without refetching the topic.
        if (checkedId == R.id.r1) {
            commentCurType = 0;
        } else if (checkedId == R.id.r2) {
            commentCurType = 3;
        } else if (checkedId == R.id.r3) {
            commentCurType = 2;
        } else if (checkedId == R.id.r4) {
            commentCurType = 1;
        }

        cachePid = -1;
        notMore = false;
        // With adapter null, the next handled page goes through setAdapter and builds a fresh
        // adapter.
        adapter = null;
        commentCurPage = 1;

        if (list != null) {
            list.clear();
        }

        showLoadingData();
        sendCommentListApi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        is_load_error_load = false;
    }

    /**
     * 处理数据
     *
     * @param data 服务器返回的数据
     */
    private synchronized void dealDatas(String data) {
        try {

            // Handles topic replies, which can arrive twice per request: once from cache and once
            // from the network.
            if (data != null && !data.equals("")) {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    Log.e(LOG, "服务器返回数据失败");
                    showLoadError();
                } else {
                    Gson gson = new Gson();
                    topics = null;
                    topics = gson.fromJson(obj.getString("data"),
                            new TypeToken<TopicData>() {
                            }.getType());
                    if (topics.getList().size() > 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOrHiteCommentLayout();
                            }
                        });
                        // Only a tid different from commentTopicId starts a list request, so a
                        // network copy matching the cached one does not fetch the first page
                        // twice; callers reset commentTopicId to -1 to force it. isAddComment
                        // false makes parseCon replace the adapter.
                        if (commentTopicId != ((TopicList) topics.getList().get(0)).getTid()) {
                            commentTopicId = ((TopicList) topics.getList().get(0)).getTid();
                            isAddComment = false;
                            isInitDataOk = true;
                            Log.i("listCommentUrl", ":" + Config
                                    .listCommentSrv(commentTopicId,
                                            commentCurPage, commentCurType));
                            sendCommentListApi();
                        }

                    } else {
                        showNotData();
                    }

                }
            } else {
                // An empty body shows the error view only while the fragment is not destroyed.
                if (is_load_error_load) {
                    showLoadError();
                }
            }

        } catch (Exception e) {
            showLoadError();
            Log.e(LOG, "服务器返回数据异常,可能是未登陆");
        }

    }

    public void sendCommentListApi() {
        // Needs commentTopicId from the topic reply; without it the error view is shown and
        // nothing is sent.
        if (commentTopicId == -1) {
            Log.e(LOG, "commentTopicId==-1 commentTopicid=" + commentTopicId);
            showLoadError();
        } else {
            // Each request gets a new AssessListCall, so its pagePid starts at -1 and only
            // compares the cached and network replies of this one page.
            H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage,
                    commentCurType), new AssessListCall());
        }
    }

    class AssessListCall extends HCallback.HCacheCallback {

        private int pagePid = -1;

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            //获取评论列表失败
            Log.e("error", "获得评论列表失败");
            // Clears the pending flag so paging can be retried, and shows the no-network view even
            // when rows were listed.
            listView.setCanLoadMore(true);
            isLoadMoreData = false;
            showNoIntent();

        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            dealDatas(s);
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            dealDatas(cache);
        }

        private void dealDatas(String data) {
            // Set before parsing, so even a failed reply unlocks scroll paging afterwards, as long
            // as rows exist.
            isInitDataOk = true;
            try {
                // 0代表返回成功的编号
                JSONObject obj = new JSONObject(data.trim());
                // On a server error the pending flag is cleared and load-more is toggled so the
                // list can ask again.
                if (obj.getInt("code") != 0) {
                    isLoadMoreData = false;
                    listView.setCanLoadMore(false);
                    listView.setCanLoadMore(true);
                    if (is_load_error_load) {
                        showLoadError();
                    }
                    Log.e(LOG, "获得评论列表数据失败，服务返回数据可是错误！");
                } else {
                    Gson gson = new Gson();

                    con = gson.fromJson(obj.getString("data"),
                            new TypeToken<CommentData>() {
                            }.getType());

                    if (con != null) {
                        List<CommentList> listC = con.getList();
                        if (listC != null && listC.size() > 0) {
                            // The first comment's uid is the page fingerprint: a response to this
                            // request starting with the same uid as the one already handled for it,
                            // such as a cached copy followed by its network copy, is dropped.
                            // cachePid is reset to -1 whenever paging starts over.
                            int id = listC.get(0).getUid();
                            if (id == pagePid) {
                                return;
                            } else {
                                pagePid = id;
                                cachePid = id;
                            }
                        }
                        // A reply with a null or empty list skips the uid check and still reaches
                        // parseCon.
                        parseCon(con);
                    } else {
                        showNotData();
                    }

                }

            } catch (Exception e) {
                showLoadError();
                e.printStackTrace();
            }
        }

        /**
         * Every handled page clears isLoadMoreData and advances commentCurPage: a full 10-row page
         * 2 leaves commentCurPage at 3 with paging still open. An empty load-more page instead
         * marks the end and returns without advancing.
         */
        private synchronized void parseCon(CommentData con) {

            if (con != null) {
                if (isAddComment) {
                    List<CommentList> listComment = con.getList();
                    if (listComment == null || listComment.size() == 0) {
                        if (list == null || list.size() == 0) {
                            showNotData();
                        }
                        notMore = true;
                        isLoadMoreData = false;
                        listView.setCanLoadMore(false);
                        listView.setCanLoadMore(true);
                        return;
                    }

                    // 10 is taken as a full page: a page of 7 rows is shown and marks the end.
                    if (listComment.size() < 10) {
                        notMore = true;
                    }

                    // With an adapter in place the rows are appended to this.list and passed to
                    // upData; after a tab change the adapter is null and setAdapter builds a new
                    // one.
                    if (adapter != null) {
                        list.addAll(listComment);
                        adapter.upData(listComment);
                    } else {
                        setAdapter(listComment);
                    }

                } else {
                    // A first page always replaces the adapter, even when that page is empty or
                    // null.
                    setAdapter(con.getList());
                }
            } else {
                showNotData();
                notMore = true;
            }
            isLoadMoreData = false;
            commentCurPage++;
            listView.setCanLoadMore(false);
            listView.setCanLoadMore(true);
        }
    }

    private boolean isAddComment;

    public void setAdapter(List<CommentList> list) {
        // The parameter shadows the field. An empty page shows the empty view only when nothing
        // was listed, and leaves the current adapter alone; a non-empty page gets a new adapter
        // and becomes this.list.
        if (list == null || list.size() == 0) {
            if (this.list == null || this.list.size() == 0) {
                showNotData();
            }
        } else {

            if (list.size() < 10) {
                notMore = true;
            }

            showList();
            adapter = new NewlyCourseAccessAdapter(list, getContext());
            listView.setAdapter(adapter);
            Log.i("list", "" + list.toString());
            this.list = list;
        }
    }

    public void showList() {
        // Each show method posts to the UI thread and leaves exactly one of the five state views
        // visible, so polling and network threads can call them directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.VISIBLE);
                no_intent.setVisibility(View.GONE);
                loading_data.setVisibility(View.GONE);
                not_data.setVisibility(View.GONE);
                load_error.setVisibility(View.GONE);
            }
        });
    }

    public void showNoIntent() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                no_intent.setVisibility(View.VISIBLE);
                loading_data.setVisibility(View.GONE);
                not_data.setVisibility(View.GONE);
                load_error.setVisibility(View.GONE);
            }
        });
    }

    public void showLoadingData() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                no_intent.setVisibility(View.GONE);
                loading_data.setVisibility(View.VISIBLE);
                not_data.setVisibility(View.GONE);
                load_error.setVisibility(View.GONE);
            }
        });

    }

    public void showNotData() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                no_intent.setVisibility(View.GONE);
                loading_data.setVisibility(View.GONE);
                not_data.setVisibility(View.VISIBLE);
                load_error.setVisibility(View.GONE);
            }
        });
    }

    public void showLoadError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                no_intent.setVisibility(View.GONE);
                loading_data.setVisibility(View.GONE);
                not_data.setVisibility(View.GONE);
                load_error.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 是否显示评论按钮
     */
    public void showOrHiteCommentLayout() {
        // Only hides the button, when the first topic's isComment is set; it never shows it, so
        // myNetReceiver shows it first and then relies on this call to hide it again.
        if (topics != null && topics.getList().size() > 0
                && ((TopicList) topics.getList().get(0)).isComment) {
            Log.e("show", ((TopicList) topics.getList().get(0)).isComment + "");
            Log.e("show", "gone");
            btn_evaluate.setVisibility(View.GONE);
        }
    }

    /**
     * Last parsed topic reply, replaced on each one; read by showOrHiteCommentLayout.
     */
    private TopicData topics;

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // 如果相等的话就说明网络状态发生了变化
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                // With an available network the button is shown and the comment rule reapplied;
                // without one it is hidden.
                if (netInfo != null && netInfo.isAvailable()) {
                    btn_evaluate.setVisibility(View.VISIBLE);
                    showOrHiteCommentLayout();
                    /** 网络可用的话 */
                    netInfo.getTypeName();
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                            || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        /** 判断是不是wifi连接 */
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        /** 判断是不是手机连接 */
                    }
                } else {
                    btn_evaluate.setVisibility(View.GONE);

                }
            }
        }

    };

    private BroadcastReceiver commitbro = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets topic, page and pid as after a returned comment, then reloads from the topic.
            commentTopicId = -1;
            commentCurPage = 1;
            cachePid = -1;
            loadData();
        }
    };

    /**
     * Action commitbro is registered for in initView.
     */
    public static final String BRO_COMMINT = "commint_bro";

    /**
     * Callback for the topic request; the cached and network replies both go to the outer
     * dealDatas, whose tid check keeps them from starting two list requests.
     */
    class AssessCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.e("error", "获取评论失败" + s);
            showNoIntent();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            dealDatas(s);
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            dealDatas(cache);
        }
    }

    /**
     * Sign-in listener: after a completed sign-in it reloads the activity, updates its buy state,
     * and calls loadUrl on the entry at index 1 of activity.getList(), cast to
     * FragmentNewlyCourseOrTestContents.
     */
    public class Token implements SSOListener {

        @Override
        public void onComplete(SSOHTTP data) {
            activity.loadData();
            activity.setBuy();
            ((FragmentNewlyCourseOrTestContents) (activity.getList().get(1)))
                    .loadUrl();
        }

        @Override
        public void onCancel() {

        }

    }

}
