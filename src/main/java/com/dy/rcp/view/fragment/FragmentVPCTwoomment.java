/*
 * Shows the comment list of a course inside the host course detail activity, loading it page by
 * page. onCreateView caches the root view, and initView binds the widgets and registers a
 * connectivity receiver; lazyLoad then asks for the topic id through getTopicIdCb. That callback
 * stores the first topic's tid in commentTopicId and requests the first comment page through
 * listCommentcb. processData merges each page into commentList, reports the measured list height
 * to the host, and asks listCommentReply for each comment's replies. The callbacks share
 * commentCurPage, commentCurType, commentTopicId, commentList and lastHeight.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CommentData;
import com.dy.rcp.bean.CommentList;
import com.dy.rcp.bean.TopicData;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.CScrollView;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.ScrollListView;
import com.dy.rcp.view.adapter.CourseCommentAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
 * Together with the inherited isVisible flag, isPrepared gates lazyLoad, so nothing loads before
 * the views are bound.
 */
public class FragmentVPCTwoomment extends LazyFragment {
    private Logger L = LoggerFactory.getLogger(FragmentVPCTwoomment.class);
    private LinearLayout topLayout;
    private View rootView;
    private View commentBar;
    private View noInternetView;
    private View noCommentShowView;
    private RadioGroup commentType;
    public ScrollListView commentListView;
    public CourseCommentAdapter commentAdp;
    /**
     * Created in onCreateView only if nothing assigned it beforehand.
     */
    public Dysso sso;
    public boolean hasPurchased;

    /**
     * Set to true only after initView has bound the views that lazyLoad touches.
     */
    public boolean isPrepared;
    /**
     * 进入评论区码
     **/
    private int COMMENT_RESULT = 10;

    /**
     * 评论当前页
     **/
    private int commentCurPage = 1;

    /**
     * 评论当前类型
     **/
    private int commentCurType = 0;

    public int uid;

    /**
     * Zero means the topic is not known yet; lazyLoad requests the topic id only while the value
     * is still zero.
     */
    public int commentTopicId = 0;
    /**
     * 评论列表集合
     **/
    private List<CommentList> commentList = new ArrayList<CommentList>();

    boolean isTop = true;
    /**
     * Set only when the topic-id request delivers a non-empty cache; the error path then keeps the
     * cached content and only warns.
     */
    private boolean hasReadCache = false;

    /**
     * Read from the host intent's "id" extra on every lazyLoad, and used to build the topic-id
     * request.
     */
    public String courseId;
    public String courseName;

    private String[] pics;

    /**
     * Used for the course bean, the access id, receiver registration and SharedPreferences; it is
     * cast from the same host that getActivity returns.
     */
    private NewlyCourseDetailActivity activity;
    private FragmentActivity context;

    public FragmentVPCTwoomment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The root view outlives view recreation, so a recreated fragment reuses the same inflated
     * tree and the fields bound by initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both casts assume the host is a NewlyCourseDetailActivity; a failed cast is only printed
        // and leaves the field unset.
        try {
            context = (FragmentActivity) getActivity();
            activity = (NewlyCourseDetailActivity) getContext();
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.course_comment_listview,
                    container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // A recreated view always starts again from the first comment page.
        commentCurPage = 1;
        initView();
        isPrepared = true;
        // When offline, the view comes back without loading; the connectivity receiver calls
        // lazyLoad once the network returns.
        if (!Tools.isNetworkAvailable(getContext())) {
            return rootView;
        } else {
            lazyLoad();
            // scrollView is assigned only on this online path.
            scrollView = (CScrollView) rootView.findViewById(R.id.scroll);
            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the receiver that initView registered on the same activity.
        if (myNetReceiver != null) {
            activity.unregisterReceiver(myNetReceiver);
        }
    }

    /**
     * Each view is looked up only while its field is still null, but the listeners, the adapter
     * binding and the receiver registration run on every call.
     */
    private void initView() {
        IntentFilter mFilter = new IntentFilter();
        // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which onReceive
        // checks.
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(myNetReceiver, mFilter);
        if (noInternetView == null) {
            noInternetView = rootView
                    .findViewById(R.id.course_comment_listview_no_internet);
            noInternetView.setBackgroundColor(Color.WHITE);
        }

        if (topLayout == null) {
            topLayout = (LinearLayout) rootView
                    .findViewById(R.id.course_comment_listview_top);
        }

        if (commentBar == null) {
            commentBar = rootView
                    .findViewById(R.id.course_comment_listview_comment_enable_bar);
        }

        if (noCommentShowView == null) {
            noCommentShowView = rootView.findViewById(R.id.comment_no_comment_show);
        }

        if (commentType == null) {
            commentType = (RadioGroup) rootView
                    .findViewById(R.id.comment_select_group);
        }

        commentType.setOnCheckedChangeListener(new CommentTypeOnClickListener());

        if (commentListView == null) {
            commentListView = (ScrollListView) rootView
                    .findViewById(R.id.course_comment_listview_list);
        }

        if (commentAdp == null) {
            commentAdp = new CourseCommentAdapter(context);
        }

        commentListView.setAdapter(commentAdp);

        commentBtn = (Button) commentBar
                .findViewById(R.id.comment_input_start_aty);
        commentBtn.setOnClickListener(new CommentBarOnClickListener());

        initCommentPullToRefresh();

    }

    /**
     * Can only hide the comment bar: it does so when offline, or when a bean exists and the access
     * id is not 20. The bar is never shown from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        {
            if (activity.getBean() != null) {
                activity.getBean().data.crs.getAccess();
                double access = activity.getAccessId();
                if (!Tools.isNetworkAvailable(getContext())) {
                    commentBar.setVisibility(View.GONE);
                } else if (activity.getBean() != null && access != 20) {
                    commentBar.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Implemented by the host activity, which receives the list height (at least 450) after each
     * change and a scroll-to-top request after replies arrive.
     */
    public interface VPUpdateHeigthListener {
        public void updateHeight(int heigth);
        public void scrollToTop();
    }

    /**
     * Runs from onCreateView and from the connectivity receiver. Once commentTopicId is known,
     * later calls only restore the visible layout and re-report lastHeight without fetching again.
     */
    @Override
    public void lazyLoad() {
        if (isPrepared && isVisible) {
            topLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            courseId = getActivity().getIntent().getStringExtra("id");

            if (this.getActivity() instanceof VPUpdateHeigthListener) {
                ((VPUpdateHeigthListener) this.getActivity())
                        .updateHeight(lastHeight);
            }

            if (commentTopicId == 0) {
                L.info("load commentTopicId..");

                H.doGet(Config.GetTopicId(courseId), getTopicIdCb);

                L.debug("load commentTopicId url : {}",
                        Config.GetTopicId(courseId));
            }
            return;
        }
    }

    /**
     * Load-more starts disabled and stays so until a comment type is picked; pull-to-refresh is
     * off, and load-more fires automatically once enabled.
     */
    private void initCommentPullToRefresh() {
        commentListView.setCanLoadMore(false);
        commentListView.setCanRefresh(false);
        commentListView.setAutoLoadMore(true);
        commentListView.setMoveToFirstItemAfterRefresh(true);
        commentListView.setDoRefreshOnUIChanged(false);

        // The page advances before the request. listCommentcb rolls it back on error, and
        // processData replaces it with the pageNo the server returns.
        commentListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                commentCurPage++;
                H.doGet(
                        Config.listCommentSrv(commentTopicId, commentCurPage,
                                commentCurType), listCommentcb);
            }
        });
        // The footer stays hidden until processData finds more pages.
        commentListView.setHideLoadMore(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only for this request code with RESULT_OK and a true "haveComment"
        // extra; a missing intent or a false extra leaves everything unchanged.
        if (COMMENT_RESULT == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                boolean haveCommnent = data.getBooleanExtra("haveComment",
                        false);

                if (!haveCommnent) {
                    return;
                }
                {
                    // A value of 2 lets showHiteButton hide the bar when the access id is 20.
                    is_comment = 2;

                    commentCurPage = 1;
                    commentBar.setVisibility(View.GONE);

                    H.doGet(
                            Config.listCommentSrv(commentTopicId, commentCurPage,
                                    commentCurType), listCommentcb);
                }
            }
        }
    }

    Button commentBtn;

    /**
     * Does nothing when the bean is null. An invalid session hides the bar. With a valid session,
     * the access id decides: any value other than 20 shows the bar, and 20 shows it unless
     * is_comment is 2. For example, access 20 after a posted comment (is_comment 2) hides the bar.
     */
    public void showHiteButton() {
        if (activity.getBean() != null) {
            activity.getBean().data.crs.getAccess();
            double access = activity.getAccessId();
            if (!Dysso.isSessionValid()) {
                commentBar.setVisibility(View.GONE);

            } else {
                if (Dysso.isSessionValid() && activity.getBean() != null
                        && access != 20) {

                    commentBar.setVisibility(View.VISIBLE);

                } else {
                    if (!Dysso.isSessionValid() || activity.getBean() == null
                            || access != 20 || is_comment != 2) {
                        commentBar.setVisibility(View.VISIBLE);

                    } else {
                        commentBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    // 注册监听广播
    // 检测网络,判断是wifi还是WAP
    private int is_comment = 1;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    /**
     * On each connectivity change it first calls lazyLoad, which does nothing unless the fragment
     * is prepared and visible. It then re-evaluates the bar when an active network is available,
     * and hides the bar otherwise.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                lazyLoad();
                mConnectivityManager = (ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    showHiteButton();
                    String name = netInfo.getTypeName();

                    if ((netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                            || (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {

                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                    }
                } else {

                    commentBar.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Every selection goes back to page 1, enables load-more with the footer hidden, and requests
     * the chosen type. The radio ids map to types as all 0, good 3, middle 2 and bad 1.
     */
    private class CommentTypeOnClickListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            commentCurPage = 1;
            commentListView.setCanLoadMore(true);
            commentListView.setHideLoadMore(true);
            int id = group.getCheckedRadioButtonId();
            if (id == R.id.course_comment_listview_all) {
                commentCurType = 0;
                H.doGet(
                        Config.listCommentSrv(commentTopicId, commentCurPage,
                                commentCurType), listCommentcb);
            } else if (id == R.id.course_comment_listview_good) {
                commentCurType = 3;
                H.doGet(
                        Config.listCommentSrv(commentTopicId, commentCurPage,
                                commentCurType), listCommentcb);
            } else if (id == R.id.course_comment_listview_middle) {
                commentCurType = 2;
                H.doGet(
                        Config.listCommentSrv(commentTopicId, commentCurPage,
                                commentCurType), listCommentcb);
            } else if (id == R.id.ccourse_comment_listview_bad) {
                commentCurType = 1;
                H.doGet(
                        Config.listCommentSrv(commentTopicId, commentCurPage,
                                commentCurType), listCommentcb);
            }
        }

    }

    private class CommentBarOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

        }
    }

    /**
     * Both the cached body and the network body go through dealDatas, so a cached topic can start
     * a list request before the network reply starts another.
     */
    public HCallback.HCacheCallback getTopicIdCb = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {

            // With no cached data, the content is swapped for the no-internet view, whose reload
            // action retries the topic request only when the device is online.
            if (!hasReadCache) {
                topLayout.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
                NetTools.createInstance().onReload(new NetRecoverListener() {
                    @Override
                    public void onReload() {
                        boolean hasInternet = InternetUtil.hasInternet(getActivity());
                        if (hasInternet) {
                            H.doGet(Config.GetTopicId(courseId), getTopicIdCb);
                        } else {
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }
                    }
                }, noInternetView);
            } else {
                // Cached content is already on screen, so an offline failure here only shows a
                // toast.
                boolean hasInternet = InternetUtil.hasInternet(getActivity());
                if (!hasInternet) {
                    ToastUtil.toastShort("当前网络不可用，请检查");
                }
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            if (cache != null && !"".equals(cache)) {
                hasReadCache = true;
                dealDatas(cache);
            }
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data)
                throws Exception {
            if (data != null && !"".equals(data)) {
                dealDatas(data);

            }
        }

        // Expects JSON with code, msg and data; a non-zero code only shows msg. Any parse or
        // access failure is just logged, which leaves commentTopicId unchanged.
        private void dealDatas(String data) {
            JSONObject obj;
            try {
                obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    ToastUtil.toastShort(obj.getString("msg"));
                } else {
                    TopicData topics;
                    Gson gson = new Gson();
                    topics = gson.fromJson(obj.getString("data"),
                            new TypeToken<TopicData>() {
                            }.getType());
                    if (topics.getList().size() > 0) {
                        // Only the first topic of the returned list is used.
                        commentTopicId = topics.getList().get(0).getTid();

                        if (activity.getBean() != null) {
                            activity.getBean().data.crs.getAccess();
                        }
                        // The cast truncates the access id, so a value of 20.9 compares as 20.
                        double access = (int) activity.getAccessId();
                        // When online and either no bean exists or the access id is 20, a present
                        // bean shows the bar only if the topic's isComment is false, and a null
                        // bean leaves the bar untouched. In every other case the bar is hidden.
                        if (Tools.isNetworkAvailable(getContext())
                                && (activity.getBean() == null || access == 20)) {
                            if (activity.getBean() != null && access == 20) {
                                commentBar
                                        .setVisibility(topics.getList().get(0).isComment() ? View.GONE
                                                : View.VISIBLE);
                                if (topics.getList().get(0).isComment()) {
                                    SharedPreferences isCommentSP = activity.getSharedPreferences("isComment", Context.MODE_PRIVATE);
                                    isCommentSP.edit();

                                }
                            }
                        } else {
                            commentBar.setVisibility(View.GONE);
                        }
                        // Uses the page and type in effect at the time, which is page 1 right
                        // after onCreateView.
                        H.doGet(
                                Config.listCommentSrv(commentTopicId, commentCurPage,
                                        commentCurType), listCommentcb);
                    } else {
                        // An empty topic list leaves commentTopicId at zero, so the next lazyLoad
                        // asks for the topic again.
                        commentListView.setCanLoadMore(false);
                        ToastUtil.toastShort("服务器没有返回主题ID");
                    }
                }
            } catch (Exception e) {
                L.info(e.getMessage());
            }
        }
    };

    /**
     * Handles every comment page request, whether it comes from a type change, load-more, a topic
     * result or a posted comment.
     */
    public HCallback.HCacheCallback listCommentcb = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            ToastUtil.toastShort("当前网络不可用，请检查");
            // A failed load-more gives back the page that onLoadMore advanced.
            if (commentCurPage > 1) {
                commentCurPage--;
            }
            // Resets the footer state so that the next load-more can fire.
            commentListView.onLoadMoreComplete();
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            // Only page 1 is taken from cache, since later pages are appended, not replaced.
            if (cache != null && !"".equals(cache) && commentCurPage == 1) {
                dealDatas(cache);
            }
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data)
                throws Exception {
            // Network pages of any number are processed, whereas cached pages are limited to page
            // 1.
            if (data != null && !"".equals(data)) {
                dealDatas(data);

            }
        }

        private void dealDatas(String data) {
            JSONObject obj;
            try {
                // The body is trimmed before parsing, and any failure, including a malformed body,
                // is reported as a format error toast.
                obj = new JSONObject(data.trim());
                if (obj.getInt("code") != 0) {
                    ToastUtil.toastShort(obj.getString("msg"));
                } else {
                    CommentData con;
                    Gson gson = new Gson();
                    con = gson.fromJson(obj.getString("data"),
                            new TypeToken<CommentData>() {
                            }.getType());
                    processData(con);

                }
            } catch (Exception e) {
                ToastUtil.toastShort("服务器返回数据格式错误");
            }

        }

        // Page 1 replaces the list and later pages are appended. The height is measured from the
        // list's children and clamped to at least 450, then passed to the host.
        public void processData(CommentData data) {
            if (commentCurPage == 1) {
                commentList.clear();
            }
            commentList.addAll(data.getList());

            commentAdp.setCommentAdapter(commentList);
            int heigth = ViewUtil.setListViewHeightBasedOnChildren(commentListView);
            lastHeight = heigth;
            if (lastHeight < 450) {
                lastHeight = 450;
            }
            if (FragmentVPCTwoomment.this.getActivity() instanceof VPUpdateHeigthListener) {
                ((VPUpdateHeigthListener) FragmentVPCTwoomment.this.getActivity())
                    .updateHeight(lastHeight);
            }
            // The server's pageNo overrides the local counter.
            commentCurPage = data.pageNo;
            commentAdp.notifyDataSetChanged();
            commentListView.onLoadMoreComplete();
            // For example, pageSize 10 with pageNo 2 and total 20 gives 20 >= 20, which closes
            // load-more; with a total of 21, the footer is shown instead.
            if (data.pageSize * data.pageNo >= data.getTotal()) {
                L.info("close load more");
                commentListView.setCanLoadMore(false);
            } else {
                commentListView.setHideLoadMore(false);
            }
            // A total of zero swaps the list for the empty-comment view.
            if (data.getTotal() == 0) {
                noCommentShowView.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
            } else {
                noCommentShowView.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
            }

            // Replies are requested only for the comments of the page just received, keyed by each
            // comment's tid and topicId.
            for (int i = 0; i < data.getList().size(); i++) {
                H.doGet(Config.CommentReplayList(data.getList().get(i).getTid(), data.getList().get(i).getTopicId()),
                        listCommentReply);
            }

        }
    };
    private CScrollView scrollView;
    //记录最后的长度
    private int lastHeight = 450;

    /**
     * Reply pages are parsed without trimming. Failures are only logged, and a successful reply
     * also asks the host to scroll to the top.
     */
    public HCallback.HCacheCallback listCommentReply = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            ToastUtil.toastShort("当前网络不可用，请检查");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data)
                throws Exception {
            JSONObject obj;
            try {
                obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    ToastUtil.toastShort(obj.getString("msg"));
                } else {
                    CommentData con;
                    Gson gson = new Gson();
                    con = gson.fromJson(obj.getString("data"),
                            new TypeToken<CommentData>() {
                            }.getType());
                    convertToMainList(con);
                    if (FragmentVPCTwoomment.this.getActivity() instanceof VPUpdateHeigthListener) {
                        ((VPUpdateHeigthListener) FragmentVPCTwoomment.this.getActivity()).scrollToTop();
                    }
                }
            } catch (Exception e) {
                L.info(e.getMessage());
            }

        }

        // For each reply, this finds the first comment whose tid equals the reply's pid and whose
        // topicId matches. That comment's replys becomes the whole reply list, and the adapter and
        // height are refreshed. With three replies for the same parent, this assignment and the
        // height measurement run three times.
        public void convertToMainList(CommentData data) throws Exception {
            for (int i = 0; i < data.getList().size(); i++) {
                CommentList res = data.getList().get(i);
                for (int k = 0; k < commentList.size(); k++) {
                    CommentList be = commentList.get(k);
                    if (res.getPid() == be.getTid()
                            && res.getTopicId() == be.getTopicId()) {
                        commentList.get(k).setReplys(data.getList());
                        commentAdp.setCommentAdapter(commentList);
                        commentAdp.notifyDataSetChanged();
                        int heigth = ViewUtil.setListViewHeightBasedOnChildren(commentListView);
                        lastHeight = heigth;
                        if (lastHeight < 450) {
                            lastHeight = 450;
                        }
                        if (FragmentVPCTwoomment.this.getActivity() instanceof VPUpdateHeigthListener) {
                            ((VPUpdateHeigthListener) FragmentVPCTwoomment.this.getActivity())
                                .updateHeight(lastHeight);
                        }
                        // Stops at the first matching parent; the outer loop goes on with the next
                        // reply.
                        break;
                    }
                }
            }
        }

    };

}
