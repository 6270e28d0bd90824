/*
 * Shows one user's discussion posts in a pull-to-refresh list, either posts they sent or posts
 * they replied to, fetched page by page from the server. The factory methods store the mode,
 * course and user in the arguments; onCreateView reads them and starts the first load. The refresh
 * and load-more listeners adjust the shared page and isLoadMore state and call loadData, which
 * picks a URL and hands the request to SendHCall or ReplyHCall. Those callbacks parse the JSON
 * with Gson and then build or extend the matching adapter, or switch to an error, empty or
 * no-network view. Only one of the five show methods' states is visible at a time.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.DiscussInvitationReplyBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.DiscussInvationSendAdapter;
import com.dy.rcp.view.adapter.DiscussInvitationReplyAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * Acts as its own click, refresh and load-more listener, so all list events come back to the
 * paging fields below.
 */
public class FragmentDiscussInvitation extends Fragment implements View.OnClickListener, Pull2RefreshListView.OnRefreshListener, Pull2RefreshListView.OnLoadMoreListener {

    public static final String TYPE = "type";
    public final static String POST_TYPE = "postType";// 区分是我的活动还是我的参与第标签
    public static final String COURSE_ID = "courseId";
    public static final String U_ID = "uid";

    /**
     * 回复的帖子
     */
    public final static int TYPE_REPLY = 1;
    /**
     * 我发布的帖子
     */
    public final static int TYPE_SEND = 2;
    /**
     * True only while a load-more request is in flight; loadMoreDataOk clears it, and the
     * callbacks read it to decide between appending a page and replacing the list.
     */
    boolean isLoadMore;
    Pull2RefreshListView listView;
    View rootView;
    private View noneDataView;
    private DiscussInvitationReplyAdapter adapter;
    /**
     * One-based page to request next; onLoadMore raises it first and failed load-mores lower it
     * back, so the same page is requested again on retry.
     */
    int page = 1;
    private LogUtil log;
    /**
     * Either TYPE_REPLY or TYPE_SEND; any other value makes loadData send no request.
     */
    public int type;
    /**
     * Only tested against -1, the default when the argument is absent: -1 selects the plain user
     * URLs, while any other value selects the course and uid URLs.
     */
    public int postType;
    public String courseId;
    public String uid;
    private View noneIntenetView;
    private View loadDataView;
    private View LoadDataErrorView;
    private View error_view;
    private DiscussInvationSendAdapter sendAdapter;
    /**
     * Server time from the latest non-empty successful response, or 0 before one arrives.
     */
    private long serviceTime;
    private Handler handler;
    private static final int TYPE_POST_MY = 3;
    private static final int TYPE_POST_REPLY = 4;

    /**
     * Builds a fragment listing the posts the user sent within the given course; an empty uid
     * later falls back to the signed-in user.
     */
    public static FragmentDiscussInvitation getMyPostFragment(String courseId, String uid) {
        FragmentDiscussInvitation fragment = new FragmentDiscussInvitation();
        Bundle bundle = new Bundle();
        bundle.putInt(FragmentDiscussInvitation.TYPE, FragmentDiscussInvitation.TYPE_SEND);
        bundle.putInt(FragmentDiscussInvitation.POST_TYPE, TYPE_POST_MY);
        bundle.putString(FragmentDiscussInvitation.COURSE_ID, courseId);
        bundle.putString(FragmentDiscussInvitation.U_ID, uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a fragment listing the posts the user replied to, with the same course and uid rules
     * as getMyPostFragment.
     */
    public static FragmentDiscussInvitation getMyPostReplyFragment(String courseId, String uid) {
        FragmentDiscussInvitation fragment = new FragmentDiscussInvitation();
        Bundle bundle = new Bundle();
        bundle.putInt(FragmentDiscussInvitation.TYPE, FragmentDiscussInvitation.TYPE_REPLY);
        bundle.putInt(FragmentDiscussInvitation.POST_TYPE, TYPE_POST_REPLY);
        bundle.putString(FragmentDiscussInvitation.COURSE_ID, courseId);
        bundle.putString(FragmentDiscussInvitation.U_ID, uid);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * initView must run before the arguments are read and loadData is called, because loadData and
     * the show methods use the views and handler it sets up. The loading view is shown first and
     * stays until a callback replaces it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_fragment_invitation, null);
        initView();
        log = new LogUtil("FragmentDiscussInvitation");
        Bundle bundle = getArguments();
        type = bundle.getInt(TYPE);
        postType = bundle.getInt(POST_TYPE, -1);
        courseId = bundle.getString(COURSE_ID, "");
        uid = bundle.getString(U_ID, "");
        showLoadDataView();
        loadData();
        return rootView;
    }

    /**
     * Exposes serverTime so hosting code can compare post times against the server clock rather
     * than the device clock.
     */
    public long getServiceTime() {
        return serviceTime;
    }


    /**
     * Finds the list and the four state views inside error_view, and wires the list to this
     * fragment's refresh and load-more listeners. Only the error and no-network views are
     * clickable, and both act as retry buttons.
     */
    private void initView() {
        listView = (Pull2RefreshListView) rootView.findViewById(R.id.listview);
        listView.setCanLoadMore(true);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        error_view = rootView.findViewById(R.id.error_view);
        loadDataView = error_view.findViewById(R.id.load_data);
        LoadDataErrorView = error_view.findViewById(R.id.load_error);
        noneDataView = error_view.findViewById(R.id.none_data);
        noneIntenetView = error_view.findViewById(R.id.none_internet);
        noneIntenetView.setOnClickListener(this);
        LoadDataErrorView.setOnClickListener(this);
        handler = new Handler();
    }

    public View getNoneDataView() {
        return noneDataView;
    }

    public DiscussInvitationReplyAdapter getAdapter() {
        return adapter;
    }

    public DiscussInvationSendAdapter getSendAdapter() {
        return sendAdapter;
    }

    /**
     * Retry from the error or no-network view. loadData runs first and showLoadDataView after it,
     * so the loading view appears at once; an offline result still wins because loadData shows its
     * no-network view after a delay.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.load_error || viewId == R.id.none_internet) {
            loadData();
            showLoadDataView();
        }
    }

    /**
     * Offline, nothing is sent. The no-network view is shown only when the current mode has no
     * adapter yet, so an already loaded list stays on screen. A pending load-more is undone and
     * the refresh spinner stopped. Online, the URL depends on type and postType, and the response
     * goes to the callback for that type.
     */
    private void loadData() {
        if (!Tools.isNetworkAvailable(getContext())) {
            if (type == TYPE_REPLY) {
                if (adapter == null) {

                    // The 300 ms delay lets the no-network view land after callers such as onClick
                    // have shown the loading view; without it the loading view would cover it and
                    // stay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoneIntenetView();
                        }
                    }, 300);
                }
            } else if (type == TYPE_SEND) {
                if (sendAdapter == null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoneIntenetView();
                        }
                    }, 300);
                }
            }
            // Undo the page++ from onLoadMore, e.g. page 3 goes back to 2, so the next load-more
            // asks for page 3 again.
            if (isLoadMore) {
                page--;
                loadMoreDataOk();
            }
            listView.onRefreshComplete();
            return;
        }
        if (type == TYPE_SEND) {
            String url = null;
            // Course-scoped URL with a page size of "10", matching the size check in SendHCall; an
            // empty uid is replaced by Dysso.getUid().
            if (postType != -1) {
                url = Config.getSendDiscussUrl(page, "10", courseId, TextUtils.isEmpty(uid) ? Dysso.getUid() : uid);
            } else {
                url = Config.getSendDiscussUrl(page);
            }
            // Once a list exists, later loads keep it visible and rely on the list's own spinners
            // instead of the full-screen loading view.
            if (sendAdapter == null) {
                showLoadDataView();
            }
            H.doGet(url, new SendHCall());
        } else if (type == TYPE_REPLY) {
            String url = null;
            if (postType != -1) {
                // Course-scoped reply URL with the same uid fallback; without a postType the user
                // message URL is used, with 10 per page.
                url = Config.getReplyDiscussUrl(page, TextUtils.isEmpty(uid) ? Dysso.getUid() : uid, courseId);
            } else {
                url = Config.getUsrMessage(page, 10);
            }
            if (adapter == null) {
                showLoadDataView();
            }
            H.doGet(url, new ReplyHCall());
        }
    }

    /**
     * Handles responses for TYPE_SEND. Every outcome stops the refresh spinner and ends any
     * pending load-more, so the list never stays stuck in a loading state.
     */
    class SendHCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            log.E("获取数据失败：" + s);
            // The error view replaces the list only when there is nothing to show; otherwise the
            // current items stay and only the load-more is undone.
            if (sendAdapter == null || sendAdapter.isEmpty()) {
                showLoadDataErrorView();
            }
            isLoadMoreError();
            listView.onRefreshComplete();

        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            try {
                log.E("获取数据成功：" + s);
                Gson gson = new Gson();
                CardBean bean = gson.fromJson(s, CardBean.class);
                // A null body or missing data counts as a failure ("code=null"); otherwise the
                // code field picks success, 301 or a generic error.
                if (bean != null && bean.getData() != null) {
                    if (bean.getCode() == 0) {
                        // An empty page means the end of the data: load-more is disabled. The
                        // empty view is shown only when no adapter exists, i.e. on a first load.
                        // On a load-more, isLoadMoreError lowers the page again.
                        if (bean.getData().getDiscuss() == null || bean.getData().getDiscuss().isEmpty()) {
                            listView.setCanLoadMore(false);
                            if (sendAdapter == null) {
                                showNoneDataView();
                            }
                            isLoadMoreError();
                            listView.onRefreshComplete();
                            return;
                        }
                        // A short page is the last one: e.g. 7 items out of 10 disables further
                        // load-more, while 10 items keeps it on.
                        if (bean.getData().getDiscuss().size() < 10) {
                            listView.setCanLoadMore(false);
                        }
                        serviceTime = bean.getData().getServerTime();

                        // A load-more appends to the current adapter, or builds one if none exists
                        // yet. A first load or refresh always builds a new adapter, which replaces
                        // the old rows.
                        if (isLoadMore) {
                            if (sendAdapter != null) {
                                sendAdapter.addData(bean);
                            } else {
                                setSendAdapter(bean);
                            }
                            loadMoreDataOk();
                        } else {
                            setSendAdapter(bean);
                        }
                    } else if (bean.getCode() == 301) {
                        // Code 301 shows the logindisabled message; this and other non-zero codes
                        // fall through to the shared cleanup below.
                        ToastUtil.toastShort(getString(R.string.logindisabled));
                        if (sendAdapter == null) {
                            showLoadDataErrorView();
                        }
                    } else {
                        ToastUtil.toastShort(getString(R.string.loadDataError) + ":" + bean.getCode());
                        if (sendAdapter == null) {
                            showLoadDataErrorView();
                        }
                    }
                    // Reached only for non-zero codes; on success with data the code returns
                    // neither here nor through the early exit, since loadMoreDataOk was already
                    // called.
                    isLoadMoreError();
                    listView.onRefreshComplete();
                } else {
                    ToastUtil.toastShort(getString(R.string.loadDataError) + ":code=null");
                    if (sendAdapter == null) {
                        showLoadDataErrorView();
                    }
                    isLoadMoreError();
                    listView.onRefreshComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parsing or adapter errors land here. The page is stepped back only for a
                // load-more, but loadMoreDataOk is always called to reset the load-more state.
                if (sendAdapter == null || sendAdapter.isEmpty()) {
                    showLoadDataErrorView();
                }
                if (isLoadMore) {
                    page--;
                }
                loadMoreDataOk();
                listView.onRefreshComplete();
            }
        }


    }

    /**
     * page is raised before loading; if the request fails, the callbacks or the offline branch
     * step it back.
     */
    @Override
    public void onLoadMore() {
        isLoadMore = true;
        page++;

        loadData();
    }

    /**
     * Restarts from page 1 and re-enables load-more, which an earlier short or empty page may have
     * turned off. The new first page replaces the adapter in the callback.
     */
    @Override
    public void onRefresh() {
        page = 1;
        listView.setCanLoadMore(true);
        loadData();

    }

    /**
     * Applies like and comment changes reported by a detail screen started with request code 22,
     * and only in TYPE_SEND mode, since only sendAdapter holds those entities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && 22 == requestCode && data != null
                && type == TYPE_SEND) {
            int likecount = data.getIntExtra("likecount", 0);
            boolean islike = data.getBooleanExtra("islike", false);
            String id = data.getStringExtra("discussid");
            int commentcount = data.getIntExtra("commentcount", 0);
            upDateLikeCount(likecount, islike, id, commentcount);
        }

    }

    /**
     * Scans every loaded item and updates the root post whose _id equals id, then redraws. Items
     * are changed in place, so no reload is needed. A null id matches nothing.
     */
    private void upDateLikeCount(int likecount, boolean islike, String id, int commentcount) {
        if (sendAdapter != null && !sendAdapter.isEmpty()) {
            for (int i = 0; i < sendAdapter.getCount(); i++) {
                CardBean.DataEntity.DiscussEntity entity = (CardBean.DataEntity.DiscussEntity) sendAdapter.getItem(i);
                if (entity.getRoot().get_id().equals(id)) {
                    entity.getRoot().setIsLiked(islike);
                    entity.getRoot().getCount().setLikeCount(likecount);
                    entity.getRoot().getCount().setCommentCount(commentcount);
                    sendAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Same flow as SendHCall but for TYPE_REPLY, using DiscussInvitationReplyBean and the adapter
     * field.
     */
    class ReplyHCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            log.E("获取数据失败：" + s);
            if (adapter == null || adapter.isEmpty()) {
                showLoadDataErrorView();
            }
            isLoadMoreError();
            listView.onRefreshComplete();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            try {
                log.E("获取数据成功：" + s);
                Gson gson = new Gson();
                DiscussInvitationReplyBean bean = gson.fromJson(s, DiscussInvitationReplyBean.class);
                if (bean != null && bean.getData() != null) {
                    if (bean.getCode() == 0) {
                        // Unlike the send path, the empty view also appears when an adapter exists
                        // but holds no rows.
                        if (bean.getData().getDiscuss() == null || bean.getData().getDiscuss().isEmpty()) {
                            listView.setCanLoadMore(false);
                            if (adapter == null || adapter.isEmpty()) {
                                showNoneDataView();
                            }
                            isLoadMoreError();
                            listView.onRefreshComplete();
                            return;
                        }
                        if (bean.getData().getDiscuss().size() < 10) {
                            listView.setCanLoadMore(false);
                        }
                        // Read as a field here, whereas the send bean uses a getter; both end up
                        // in getServiceTime.
                        serviceTime = bean.getData().serverTime;

                        if (isLoadMore) {
                            if (adapter != null) {
                                adapter.addData(bean);
                            } else {
                                setAdapter(bean);
                            }
                            loadMoreDataOk();
                        } else {
                            setAdapter(bean);
                        }
                    } else if (bean.getCode() == 301) {
                        ToastUtil.toastShort(getString(R.string.logindisabled));
                        if (adapter == null) {
                            showLoadDataErrorView();
                        }
                    } else {
                        ToastUtil.toastShort(getString(R.string.loadDataError) + ":" + bean.getCode());
                        if (adapter == null) {
                            showLoadDataErrorView();
                        }
                    }
                    isLoadMoreError();
                    listView.onRefreshComplete();
                } else {
                    ToastUtil.toastShort(getString(R.string.loadDataError) + ":code=null");
                    if (adapter == null || adapter.isEmpty()) {
                        showLoadDataErrorView();
                    }
                    isLoadMoreError();
                    listView.onRefreshComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the send callback, load-more state is reset through isLoadMoreError,
                // which does nothing when no load-more is pending.
                if (adapter == null || adapter.isEmpty()) {
                    showLoadDataErrorView();
                }
                isLoadMoreError();
                listView.onRefreshComplete();
            }
        }


    }

    /**
     * Rolls back a failed or empty load-more: lowers the page raised by onLoadMore and ends the
     * load-more; does nothing for a first load or refresh.
     */
    private void isLoadMoreError() {
        if (isLoadMore) {
            page--;
            loadMoreDataOk();
        }
    }

    /**
     * Clears the flag before telling the list, so a following onLoadMore starts from a clean
     * state.
     */
    private void loadMoreDataOk() {
        isLoadMore = false;
        listView.onLoadMoreComplete();
    }

    /**
     * A non-empty courseId tells the adapter it is showing course-scoped data; the new adapter
     * replaces any earlier one on the list.
     */
    private void setAdapter(DiscussInvitationReplyBean bean) {
        adapter = new DiscussInvitationReplyAdapter(listView, getContext(), bean, courseId != null && !courseId.isEmpty());
        listView.setAdapter(adapter);
        showListView();
    }

    /**
     * Same as setAdapter for sent posts; the course flag comes first in this constructor.
     */
    private void setSendAdapter(CardBean bean) {
        sendAdapter = new DiscussInvationSendAdapter(courseId != null && !courseId.isEmpty(), listView, getContext(), bean);
        listView.setAdapter(sendAdapter);
        showListView();
    }


    /**
     * Each show method sets all five state views plus error_view, so any call fully replaces the
     * previous state no matter which one was showing.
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

    /**
     * error_view is hidden as a whole, so the state views inside it are no longer visible either.
     */
    private void showListView() {
        error_view.setVisibility(View.GONE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

    }

}
