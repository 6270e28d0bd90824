/*
 * Shows one discussion post's root entry and its replies in a pull-to-refresh list, with a
 * slide-up reply composer and a like icon. It opens in one of two ways. A bundle with the post
 * JSON, a user map and the server time builds the adapter at once. A bundle with only a root id
 * leaves the adapter null until the first response arrives. loadData requests page `page` for
 * discussId; HCall then creates the adapter, replaces its rows on page 1 or appends them on later
 * pages, and turns load-more on or off by the reply count. A failed fetch rolls the page back and
 * shows an error screen only when no rows exist.
 */
package com.dy.rcp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.DiscussDetaillBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.DiscussCommentDetailAdapter;
import com.dy.rcp.view.adapter.DiscussInvationSendAdapter;
import com.dy.rcpsdk.R;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.CreateCircleView;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class DiscussCommentDetailActivity extends BaseActivity implements View.OnClickListener, CreateCircleView.SendDiscussOk, Pull2RefreshListView.OnRefreshListener, Pull2RefreshListView.OnLoadMoreListener {
    /**
     * Keys for the bundle stored under BUNDLE and for the result intent; init uses the presence of
     * ROOT_ID to choose the network-only path.
     */
    public static final String DATA_STRING = "discussDetailJson";
    public static final String USR_STRING = "discussDetailUsrJson";
    public static final String DISCUSS_ID = "discussid";
    public static final String BUNDLE = "bundle";
    public static final String COMMENT_COUNT = "commentcount";
    public static final String LIKE_COUNT = "likecount";
    public static final String IS_LIKE = "islike";;
    public static final String SERVICE_TIME = "service_time";
    public static final String ROOT_ID = "rooId";
    Pull2RefreshListView listView;
    CreateCircleView create_circle;
    ScrollView scrollView;
    ImageView img_back;
    RelativeLayout rootView;
    /**
     * Parsed from DATA_STRING only on the post-page path; stays null when the activity is opened
     * by root id.
     */
    CardBean.DataEntity.DiscussEntity discuss;
    String discussId;
    LogUtil logger;
    HashMap<String, CardBean.Usr> usr;
    Gson gson;
    DiscussCommentDetailAdapter adapter;
    private ImageView img_zan;
    public Drawable isLikeFalse;
    public Drawable isLikeTrue;
    private View loadDataView;
    private View LoadDataErrorView;
    private View noneDataView;
    private View noneIntenetView;
    private RelativeLayout rela_top_not;
    List<Object> list = new ArrayList<Object>();
    /** 服务器时间 */
    public long serviceTime;
    private View error_view;
    private View layout_ed;
    private Button bt_edit;
    /**
     * 每页数量
     */
    public static final int PAGE_MAX_COUNT = 5;
    /**
     * Set by onLoadMore and cleared by an appended page or by onLoadMoreError, so the failure
     * paths know whether the page counter must be rolled back.
     */
    private boolean isLoadMore;
    private Handler handler = new Handler();
    /**
     * One-based page index: onRefresh resets it to 1 and onLoadMore increments it before fetching.
     */
    private int page = 1;
    /**
     * true 是评论页面跳入评论详情
     * false 是帖子页面跳入评论详情
     * **/
    boolean isReplyDetail;

    /**
     * Entry from the post page: json must deserialize into a DiscussEntity, and the server time is
     * kept in serviceTime for getServiceTime.
     */
    public static Intent getJumpIntent(Context context, String json, HashMap<String, CardBean.Usr> usr, long service) {
        Intent intent = new Intent(context, DiscussCommentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(USR_STRING, usr);
        bundle.putString(DATA_STRING, json);
        bundle.putLong(SERVICE_TIME, service);
        intent.putExtra(BUNDLE, bundle);
        return intent;
    }

    /**
     * Entry with only a root id, so everything is fetched from the network and isReplyDetail
     * becomes true.
     */
    public static Intent getJumpIntent(Context context, String rootId) {
        Intent intent = new Intent(context, DiscussCommentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ROOT_ID, rootId);
        intent.putExtra(BUNDLE, bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_comment_detail);
        logger = new LogUtil("DiscussCommentDetailActivity");
        // initView must run before init, because init binds the adapter to listView and sets
        // img_zan. gson must exist before init parses the JSON, and loadData needs the discussId
        // that init sets.
        initView();
        gson = new Gson();
        init();
        loadData();

    }

    public long getServiceTime() {
        return serviceTime;
    }

    private void init() {
        // Both factory methods put the BUNDLE extra; an intent built any other way has none and
        // would throw here.
        if(getIntent().getBundleExtra(BUNDLE).getString(ROOT_ID) != null){
            discussId = getIntent().getBundleExtra(BUNDLE).getString(ROOT_ID);
            isReplyDetail = true;
        }else{
            String json = getIntent().getBundleExtra(BUNDLE).getString(DATA_STRING);
            serviceTime = getIntent().getBundleExtra(BUNDLE).getLong(SERVICE_TIME);
            discuss = gson.fromJson(json, CardBean.DataEntity.DiscussEntity.class);
            // Gson yields null for a null or empty json string; the activity finishes so no view
            // is bound to a missing post.
            if (discuss == null) {
                finish();
                return;
            }
            usr = (HashMap<String, CardBean.Usr>) getIntent().getBundleExtra(BUNDLE).getSerializable(USR_STRING);
            // The passed post fills the adapter right away, so the list shows before loadData
            // refreshes page 1.
            list.add(discuss.getRoot());
            adapter = new DiscussCommentDetailAdapter(this, listView, this, discuss, usr);
            root = discuss.getRoot();
            setImageZanSrc(root);
            listView.setAdapter(adapter);
            showListView();
            discussId = discuss.getRoot().get_id();
        }

    }

    /**
     * 设置hite内容
     *
     * @param reply
     */
    public void setHiteText(String reply) {
        create_circle.setContentHint(reply);
    }

    public void setSendId(String childId, String token) {
        create_circle.setCourseId(childId);
        create_circle.setToken(token);
    }

    /**
     * With no valid session this starts a login and leaves the composer hidden. Otherwise it
     * slides the panel up from its measured height to 0 over 200 ms, opens the keyboard and hides
     * the bottom bar. It only acts while the panel is INVISIBLE, so repeated calls do not restart
     * the animation.
     */
    public void showCreateView() {
        if (!Dysso.isSessionValid()) {
            Dysso.createInstance(this).login(this, new DiscussInvationSendAdapter.MSSOListener());
        }else {
            if (scrollView.getVisibility() == View.INVISIBLE) {
                scrollView.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(scrollView, "translationY", new float[]{scrollView.getMeasuredHeight(), 0}).setDuration(200).start();
                create_circle.showKey();
                showHideLayoutZ(View.GONE);
            }
        }
    }

    public void hiteCreateView() {
        if (scrollView.getVisibility() == View.VISIBLE) {
            // Slides back down over 300 ms. The panel becomes INVISIBLE only at the end of the
            // animation so it stays drawn while moving, and INVISIBLE is the state showCreateView
            // checks for.
            ObjectAnimator obj = ObjectAnimator.ofFloat(scrollView, "translationY", new float[]{0, scrollView.getMeasuredHeight()}).setDuration(300);
            obj.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollView.setVisibility(View.INVISIBLE);
                    showHideLayoutZ(View.VISIBLE);
                }
            });
            obj.start();
            create_circle.hideKey();
        }
    }

    public boolean isShowCreateView() {
        return scrollView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void sendDisssCussOk(com.dy.sdk.bean.CardBean cardBean) {
        adapter.addReply(cardBean);
        // Stores the root's like count, like state, id and comment count as RESULT_OK, so the
        // calling screen can update its copy of the post.
        if (adapter != null)
            setOnResult(adapter.root.getCount().getLikeCount(), adapter.root.isIsLiked(), adapter.root.get_id(), adapter.root.getCount().getCommentCount());
        hiteCreateView();
        showHideLayoutZ(View.VISIBLE);
    }

    private void cancleLoadMore() {
        listView.setCanLoadMore(false);
        listView.setAutoLoadMore(false);
    }

    private void openleLoadMore() {
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
    }

    private void initView() {
        rela_top_not = (RelativeLayout) findViewById(R.id.rela_top_not);
        isLikeFalse = getResources().getDrawable(R.drawable.img_like_false);
        isLikeTrue = getResources().getDrawable(R.drawable.is_like_true);
        listView = (Pull2RefreshListView) findViewById(R.id.listView);
        create_circle = (CreateCircleView) findViewById(R.id.create_circle);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        img_back = (ImageView) findViewById(R.id.img_back);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        loadDataView = findViewById(R.id.load_data);
        LoadDataErrorView = findViewById(R.id.load_error);
        noneDataView = findViewById(R.id.none_data);
        noneIntenetView = findViewById(R.id.none_internet);
        error_view = findViewById(R.id.error_view);
        layout_ed = findViewById(R.id.layout_ed);

        img_zan = (ImageView) findViewById(R.id.img_zan);
        bt_edit = (Button) findViewById(R.id.bt_edit);

        noneIntenetView.setVisibility(View.GONE);

        create_circle.init("", "", "", Config.getDMSSrvAddr(), Config.getFSSrvAddr());
        create_circle.setIsSendDisscuss(true);
        create_circle.setPriveteButtonShow(false);
        img_back.setOnClickListener(this);
        // Load-more starts off and is opened only once a response holds enough replies.
        cancleLoadMore();
        listView.setOnLoadListener(this);
        listView.setCanRefresh(true);
        img_zan.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        noneIntenetView.setOnClickListener(this);
        LoadDataErrorView.setOnClickListener(this);
        noneIntenetView.setBackgroundColor(Color.WHITE);
        create_circle.setSendCircleListener(new MSendCircleListener());
        create_circle.setSendDiscussOk(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any row dismisses an open composer.
                hiteCreateView();
            }
        });
        bt_edit.setOnClickListener(this);
    }

    private void loadData() {
        // The loading view appears only when there are no rows to show.
        if (adapter == null || adapter.isEmpty())
            showLoadDataView();
        if (!Tools.isNetworkAvailable(this)) {
            // Offline: a load-more attempt rolls the page back. Otherwise any refresh is ended,
            // and load-more is disabled when the adapter holds fewer than two rows, meaning the
            // root alone.
            if (isLoadMore) {
                onLoadMoreError();
            } else {
                listView.onRefreshComplete();
                if (adapter == null || adapter.getCount() < 2) {
                    cancleLoadMore();
                }
                listView.onLoadMoreComplete();
            }
            // A null adapter means the root-id path has never loaded, so the no-internet screen
            // replaces the loading view after 300 ms.
            if (adapter == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNoneIntenetView();
                    }
                }, 300);
            }
        }else {
            // Each request carries discussId, the current page, PAGE_MAX_COUNT and the current
            // token.
            String url = Config.getDiscussCommentDetailUrl(discussId, page, PAGE_MAX_COUNT, Dysso.getToken());
            H.doGet(url, new HCall());
        }
    }

    class HCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase base, String info, Throwable error) throws Exception {
            logger.E("获取帖子详情失败：" + info);
            judgeShowLoadDataErrorView();
        }

        @Override
        public void onSuccess(CBase base, HResp resp, String content) throws Exception {
            try {
                logger.E(content);
                DiscussDetaillBean bean = gson.fromJson(content, DiscussDetaillBean.class);
                int code = bean.getCode();
                if (code == 0) {
                    // The server time is updated before the adapter is built or refreshed.
                    serviceTime = bean.getData().getServerTime();//服务器时间
                    if (bean != null && bean.getData() != null && bean.getData().getDiscuss() != null && bean.getData().getDiscuss().getReplys() != null) {
                        // Example: five replies on page 2 keep load-more open so page 3 can be
                        // requested; four replies mark the last page and close it.
                        if (!bean.getData().getDiscuss().getReplys().isEmpty() && bean.getData().getDiscuss().getReplys().size() >= 5) {
                            openleLoadMore();
                        } else {
                            cancleLoadMore();
                        }
                    } else if (bean.getData().getDiscuss() == null || bean.getData().getDiscuss().getReplys() == null) {
                        cancleLoadMore();
                    }
                    // With an adapter present, page decides between append and replace; page 1
                    // covers both the first fetch on the post path and every pull refresh.
                    if (adapter != null) {
                        if (page != 1) {
                            adapter.addData(bean);
                            isLoadMore = false;
                            listView.onLoadMoreComplete();
                        } else {
                            adapter.refreshData(bean);
                            listView.onRefreshComplete();
                        }
                    } else {
                        // First response on the root-id path: the adapter is built from the bean,
                        // and the root is converted through a JSON round trip into the RootEntity
                        // type that root holds.
                        adapter = new DiscussCommentDetailAdapter(DiscussCommentDetailActivity.this, listView, DiscussCommentDetailActivity.this, bean);
                        listView.setAdapter(adapter);
                        root = GsonUtil.fromJson(GsonUtil.toJson(bean.getData().getDiscuss().getRoot()), CardBean.DataEntity.DiscussEntity.RootEntity.class);
                        setImageZanSrc(root);
                        showListView();
                    }
                    // An adapter with no rows re-enables load-more, overriding the reply-count
                    // choice above.
                    if (adapter == null || adapter.isEmpty()) {
                        openleLoadMore();
                    }
                } else if (code == 301) {
                    judgeShowLoadDataErrorView();
                } else {
                    judgeShowLoadDataErrorView();
                }
            } catch (Exception e) {
                e.printStackTrace();
                judgeShowLoadDataErrorView();
            }
        }
    }

    /**
     * 上传
     */
    class MSendCircleListener implements CreateCircleView.SendCircleListener {

        @Override
        public void sendCircle(int sendType) {
        }

        /**
         * Closing the composer hides the keyboard, slides the panel away and restores the bottom
         * bar.
         */
        @Override
        public void closeCircle() {
            create_circle.hideKey();
            hiteCreateView();
            showHideLayoutZ(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.rootView) {
            hiteCreateView();
        } else if (id == R.id.load_error || id == R.id.none_internet) {
            loadData();
        } else if (id == R.id.bt_edit) {
            // The bottom edit button replies to the root post. The adapter's childId is pointed at
            // the root so the reply target matches, and a toast appears while root is still
            // unloaded.
            if (root != null) {
                setSendId(root.get_id(), Dysso.getToken());
                setHiteText(getResources().getString(R.string.replyHost));
                if (adapter != null)
                    adapter.childId = root.get_id();
                showCreateView();
            } else {
                ToastUtil.toastShort(getString(R.string.loadDataError));
            }
        } else if (id == R.id.img_zan) {
            // The like icon delegates to the adapter's like layout, so liking goes through a
            // single click handler.
            if (adapter != null && adapter.getLayoutZan() != null)
                adapter.getLayoutZan().performClick();
        }
    }

    /**
     * Takes any visibility value, not only GONE.
     */
    public void showHideLayoutZ(int gone) {
        layout_ed.setVisibility(gone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the composer so results of activities it started reach it.
        create_circle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadMore() {
        logger.E("加载更多");
        isLoadMore = true;
        // The page is advanced before the fetch; onLoadMoreError undoes this if the fetch fails.
        page++;
        loadData();
    }

    @Override
    public void onRefresh() {
        logger.E("下拉刷新");
        page = 1;
        // Load-more is reopened here, and HCall then decides again from the new response.
        listView.setCanLoadMore(true);
        loadData();
    }

    public void setImageZanSrc(CardBean.DataEntity.DiscussEntity.RootEntity root) {
        // A null root leaves the icon unchanged.
        if (root != null) {
            if (root.isIsLiked()) setImageZanTrue();
            else setImageZanfasle();
        }
    }

    public void setImageZanTrue() {
        img_zan.setImageDrawable(isLikeTrue);
    }

    public void setImageZanfasle() {
        img_zan.setImageDrawable(isLikeFalse);
    }

    /**
     * Set from the passed post in init or from the first response; it stays null until then, which
     * the edit button checks.
     */
    private CardBean.DataEntity.DiscussEntity.RootEntity root;

    /**
     * Ends both spinners and rolls back a pending load-more. The full error screen replaces the
     * list only when it has no rows, so a failed refresh keeps the existing content.
     */
    private void judgeShowLoadDataErrorView() {
        resetListViewUI();
        onLoadMoreError();
        if (adapter == null || adapter.isEmpty()) {
            showLoadDataErrorView();
        }
    }

    public void setOnResult(int likeCount,boolean isLike,String id,int comment){
        Intent  intent=new Intent();
        intent.putExtra(LIKE_COUNT, likeCount);
        intent.putExtra(IS_LIKE, isLike);
        intent.putExtra(DISCUSS_ID, id);
        intent.putExtra(COMMENT_COUNT, comment);
        setResult(Activity.RESULT_OK, intent);
    }
    /**
     * 加载更多失败
     */
    private void onLoadMoreError() {
        // Example: a failed fetch of page 3 sets page back to 2, so the next load-more asks for
        // page 3 again. The clamp keeps page from dropping below 1.
        if (isLoadMore) {
            isLoadMore = false;
            listView.onLoadMoreComplete();
            page--;
            if (page <= 0) {
                page = 1;
            }
        }
    }

    /**
     * 停止加载、重置ListView状态
     */
    private void resetListViewUI() {
        listView.onLoadMoreComplete();
        listView.onRefreshComplete();
    }

    /**
     * Each of the five show methods makes exactly one state visible. The error_view container
     * stays visible for every state except the list.
     */
    private void showLoadDataView() {
        error_view.setVisibility(View.VISIBLE);
        loadDataView.setVisibility(View.VISIBLE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showLoadDataErrorView() {
        error_view.setVisibility(View.VISIBLE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.VISIBLE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showNoneIntenetView() {
        error_view.setVisibility(View.VISIBLE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.VISIBLE);
        noneDataView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showNoneDataView() {
        error_view.setVisibility(View.VISIBLE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        error_view.setVisibility(View.GONE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
}
