/*
 * Shows the notification messages of one message group, filtered by one type, from the local ImDb
 * store, and lets the user open, accept or clear them. initView reads the group and type from the
 * arguments, builds the title, the clear dialog, the empty view and the list, then refreshMsg
 * loads the first page. Pull-up loading and the local broadcast registered in onResume each query
 * the store on a worker thread and post the adapter update back through mHandler. Item clicks mark
 * messages read and open detail screens, and onActivityResult and agreeFriend write the outcome
 * back to the store and the adapter.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.activity.ValidationActivity;
import com.dy.imsa.bean.CourseRelationship;
import com.dy.imsa.bean.FriendMsg;
import com.dy.imsa.bean.FriendStatus;
import com.dy.imsa.bean.User;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.ui.activity.HandleCourseRelationshipActivity;
import com.dy.imsa.ui.activity.HomeworkNotificationActivity;
import com.dy.imsa.ui.fragment.CommonFragment;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.imsa.view.CustomDialog;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

public class IMSystemMsgFragment extends CommonFragment implements View.OnClickListener {

    /**
     * Page size for refreshMsg and onLoad: a page that comes back with 15 rows enables pull-up
     * loading, and a shorter page in onLoad disables it.
     */
    public static final int MSG_COUNT_INITIAL = 15;
    /**
     * The two request codes select which onActivityResult branch handles a returning screen.
     */
    private static final int REQUEST_CODE_NORMAL = 2;
    private static final int REQUEST_CODE_FRIEND = 3;


    /**
     * Binds to the looper of the thread that constructs the fragment; worker-thread queries post
     * their adapter updates through it.
     */
    private Handler mHandler = new Handler();

    /**
     * The group passed in the arguments; its id_g keys every store query, the clear action and the
     * broadcast action name.
     */
    private ImDb.MsgG mMsgG;

    /**
     * Read by onActivityResult for REQUEST_CODE_NORMAL results; markMsgReaded ignores it while it
     * is null.
     */
    private ImDb.MsgG mTargetMsgG;

    /**
     * Friend message last opened in ValidationActivity; onActivityResult matches the returned
     * message against it by con_id.
     */
    private FriendMsg mTargetFriendMsgG;

    private IMSystemMsgAdapter mAdapter;

    private PullToRefreshLayout mPullToRefresh;

    private ListView mListView;

    /**
     * Type filter for every query; 0 counts as missing, and initView then closes the host
     * activity.
     */
    private int mType;

    protected ImDbI mDb;

    private LoadingDialog loadingDialog;

    protected CustomDialog customDialog;

    private View mEmpty;

    /**
     * msgG is stored only when non-null, so a null group reaches initView as missing and the host
     * activity finishes.
     */
    public static Bundle getStartBundle(ImDb.MsgG msgG, int type) {
        Bundle arg = new Bundle();
        if (msgG != null)
            arg.putSerializable("msgG", msgG);
        arg.putInt("type", type);
        return arg;
    }

    public static IMSystemMsgFragment getInstance(ImDb.MsgG msgG, int type) {
        IMSystemMsgFragment f = new IMSystemMsgFragment();
        f.setArguments(getStartBundle(msgG, type));

        return f;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_system_msg;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mMsgG = (ImDb.MsgG) getArguments().get("msgG");
            mType = getArguments().getInt("type", 0);
        }

        // With no group or type there is nothing to query, so setup stops here; mAdapter stays
        // null, which makes onResume return early.
        if (mMsgG == null || mType == 0) {
            getActivity().finish();
            return;
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getTitle());
        findViewById(R.id.btn_back).setOnClickListener(this);

        TextView rightTV = (TextView) findViewById(R.id.tv_right);
        rightTV.setText("清空");
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setOnClickListener(this);

        // The dialog must exist before tv_right can show it, and initContentView must set mEmpty
        // before refreshMsg calls showEmpty or hideEmpty.
        doCleanUp();
        initContentView();

        // view
        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        // Refresh from the top stays off; loading more stays off until refreshMsg receives a full
        // page.
        mPullToRefresh.setRefreshEnable(false);
        mPullToRefresh.setOnLoadListener(onLoadListener);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter = new IMSystemMsgAdapter(getActivity(), new ArrayList<ImDb.MsgG>()));
        mAdapter.setOnClickListener(this);
        // Assigned before refreshMsg and any item click, both of which read the store.
        mDb = ImDbI.loadDb_(getActivity());

        // Every branch marks the message read before anything else, so the unread counter drops
        // even when the opened screen is cancelled.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImDb.MsgG msgG = mAdapter.getItem(position);
                if (msgG != null) {
                    int type = msgG.t;
                    if (CourseRelationship.CourseMsg.isCourseMsgType(type)) {// 点击课程消息跳转
                        mTargetMsgG = null;
                        markMsgReaded(msgG);

                        startActivityForResult(HandleCourseRelationshipActivity.getStartIntent(getActivity(), msgG.getCourseMsg(), msgG.i), REQUEST_CODE_NORMAL);

                    } else if (type == ImDbI.MT_HOMEWORK_NOTIFY){// 点击作业消息跳转
                        markMsgReaded(msgG);

                        Intent intent = new Intent(getActivity(),HomeworkNotificationActivity.class);
                        intent.putExtra("homeworkMsg",msgG.getHomeworkMsg());
                        startActivityForResult(intent,REQUEST_CODE_NORMAL);

                    } else if (type == ImDbI.MT_FRIEND_NOTIFY){ // 添加好友消息
                        markMsgReaded(msgG);

                       // The description of a friend notification is cast to FriendMsg; a null
                       // result opens no screen, but mTargetFriendMsgG is still replaced.
                       FriendMsg friendMsg = (FriendMsg) msgG.getMsgDesc();

                        mTargetFriendMsgG=friendMsg;
                        if(null!=friendMsg){
                            Intent intent = new Intent(getActivity(), ValidationActivity.class);
                            intent.putExtra("friendMsg",friendMsg);
                            startActivityForResult(intent,REQUEST_CODE_FRIEND);
                        }
                    } else {
                        markMsgReaded(msgG);
                    }
                }
            }
        });

        refreshMsg();
    }

    /**
     * A course-forbidden group gets a fixed title, and a group whose description is a NullMsgDesc
     * gets the generic system-notice title. Otherwise the description title is used, with two
     * pairs merged into shared headings; for example "接收的课程" becomes "课程转让".
     */
    private String getTitle() {
        ImDb.MsgDesc messageDesc = mMsgG.getMsgDesc();

        String title = null;
        if (mMsgG.t == ImDbI.MT_COURSE_FORBIDDEN) {
            title = "课程动态";
        } else if (!(messageDesc instanceof ImDb.NullMsgDesc)) {
            title = messageDesc.getDescTitle();
            if ("接收的课程".equals(title) || "转让的课程".equals(title)) {
                title = "课程转让";
            } else if ("邀请通知".equals(title) || "团队通知".equals(title)) {
                title = "团队管理";
            }
        } else {
            title = "系统通知";
        }

        return title;
    }

    /**
     * Updates the db row, the per-type unread counter and the in-memory status, so the adapter
     * shows the change without a reload. The counter is decremented only for a message not yet
     * read. Null is ignored.
     */
    public void markMsgReaded(ImDb.MsgG msgG) {
        if (msgG != null) {
            mDb.markReadedById(msgG.a, msgG.idx);
            if (msgG.status != ImDbI.MS_READED)
                mDb.decrementUnReadCountByType(msgG.t);
            msgG.status = ImDbI.MS_READED;
        }
    }

    public void refreshMsg() {
        // First page from idx 0, at most 15 rows. For example, 15 rows enable loading more, 7 rows
        // are shown with loading left as it was, and 0 rows show the empty view.
        List<ImDb.MsgG> mes = mDb.listMsgGs(mMsgG.id_g, null, true, false, 0l, MSG_COUNT_INITIAL, true, true, mType);
        if (!CommonUtil.isEmpty(mes)) {
            hideEmpty();
            mAdapter.refresh(mes);
            if (mes.size() >= MSG_COUNT_INITIAL) {
                mPullToRefresh.setLoadEnable(true);
            }
        } else {
            showEmpty();
        }
    }

    /**
     * Queries on a worker thread starting from the first item's idx with no row limit. The start
     * is 0 when the list is empty or its first item is a friend notification; in that case the
     * result replaces the adapter content instead of being added to it. For example, a first item
     * with idx 120 queries from 120.
     */
    public void updateUnReadMsgs() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                ImDb.MsgG msgG = mAdapter.getFirstItem();
                long idx = 0;

                if (msgG != null && msgG.t != ImDbI.MT_FRIEND_NOTIFY)
                    idx = msgG.idx;

                final long l = idx;
                final List<ImDb.MsgG> msgs = mDb.listMsgGs(mMsgG.id_g, null, false, false, l, Integer.MAX_VALUE, true, true, mType);
                if (!CommonUtil.isEmpty(msgs)) {
                    // show
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // l is 0 only in the replace case, which also covers an empty list
                            // showing the empty view.
                            if (l == 0) {
                                if (mAdapter.isEmpty())
                                    hideEmpty();
                                mAdapter.refresh(msgs);
                            } else
                                mAdapter.addAll(msgs, true);
                        }
                    });
                }

                L.debug("yuhy : add foot unread msg size : {}", msgs != null ? msgs.size() : 0);
            }
        });
    }

    /**
     * Continues from the last item's idx in pages of 15 and applies the result after a 300 ms
     * delay on the handler's thread. For example, 9 rows are added and loading is disabled; with
     * an empty adapter the query is skipped and loading is just disabled.
     */
    protected SwipeListener.OnLoadListener onLoadListener = new SwipeListener.OnLoadListener() {
        @Override
        public void onLoad() {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    ImDb.MsgG msgG = mAdapter.getLastItem();
                    final List<ImDb.MsgG> msgs;
                    if (msgG == null) {
                        msgs = null;
                    } else {

                        long idx = msgG.idx;

                        msgs = mDb.listMsgGs(mMsgG.id_g, null, false, true, idx, MSG_COUNT_INITIAL, true, true, mType);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefresh.setLoading(false);
                            // Any page shorter than a full one means the end was reached, so later
                            // pulls stop querying.
                            if (CommonUtil.isEmpty(msgs) || msgs.size() < MSG_COUNT_INITIAL) {
                                mPullToRefresh.setLoadEnable(false);
                            }

                            if (!CommonUtil.isEmpty(msgs))
                                mAdapter.addAll(msgs);
                        }
                    }, 300);
                }
            });
        }
    };


    /**
     * tv_status clicks come from the adapter, which receives this fragment as its listener and
     * stores the row position in the view's tag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_right) {
            customDialog.show();
        } else if (id == R.id.tv_status) {
            int position = (int) v.getTag();
            ImDb.MsgG msgG = mAdapter.getItem(position);
            // Only a friend notification whose status is "ADD" triggers the accept request; other
            // statuses do nothing.
            if (msgG.t == ImDbI.MT_FRIEND_NOTIFY) {
                FriendMsg friendMsg = (FriendMsg) msgG.getMsgDesc();
                if ("ADD".equals(friendMsg.getStatus())) {
                    agreeFriend(msgG, friendMsg);
                }
            }
        }
    }


    /**
     * Sends a GET to the friend-status URL with the token, con_id, to_uid, the status "COMFIRM"
     * and _hc_ set to "NO". If the server reports "REJECT", that status is recorded and a toast is
     * shown. Otherwise "COMFIRM" is recorded, and the user keyed by uid in getUsr is passed to
     * ImDbI.dealFriendResult. The loading dialog shown here is dismissed in onComplete.
     */
    private void agreeFriend(final ImDb.MsgG msgG, final FriendMsg friendMsg) {
        getLoadingDialog().show();
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        args.add(new BasicNameValuePair("con_id", friendMsg.getCon_id()));
        args.add(new BasicNameValuePair("status", "COMFIRM"));
        args.add(new BasicNameValuePair("to_uid", friendMsg.getUid()));
        args.add(new BasicNameValuePair("_hc_", "NO"));
        String url = UrlConfig.getUpdateFriendStatusUrl();
        L.debug("url : {}", CommonUtil.getUrl(url, args));
        H.doGet(url, args, new GsonCallBack<HResult<FriendStatus>>() {

            @Override
            public void onNext(HResult<FriendStatus> objectHResult, boolean b) throws Exception {
                if (null != objectHResult && objectHResult.isSuccess()) {
                    if (objectHResult.getData() != null && "REJECT".equals(objectHResult.getData().getStatus())) {
                        updateFriendStatus(msgG, friendMsg, "REJECT");
                        CToastUtil.toastShort(getContext(), "你已经拒绝该请求");
                    } else {
                        updateFriendStatus(msgG, friendMsg, "COMFIRM");
                        if (friendMsg.getUsr() != null) {
                            ImDbI.dealFriendResult(getActivity().getApplicationContext(), friendMsg.getUsr().get(friendMsg.getUid()));
                        }
                    }
                } else {
                    CToastUtil.toastShort(getContext(), "请求失败");
                }
            }

            @Override
            public void onComplete() throws Exception {
                getLoadingDialog().dismiss();
            }

            @Override
            public void onError(HResult<FriendStatus> objectHResult, Throwable throwable) throws Exception {
                CToastUtil.toastShort(getContext(), "请检查网络后重试");
            }
        });
    }

    /**
     * Needs a non-null mid, the key under which the message's JSON is rewritten so that a reload
     * keeps the new handle status. onActivityResult passes a null msgG, which markMsgReaded
     * ignores.
     */
    private void updateFriendStatus(ImDb.MsgG msgG, FriendMsg friendMsg, String status) {
        if (null != friendMsg && friendMsg.getMid() != null) {
            markMsgReaded(msgG);
            friendMsg.setHandleStatus(status);
            mAdapter.notifyDataSetChanged();
            String content = GsonUtil.toJson(friendMsg, FriendMsg.class);
            if (content != null)
                mDb.update(friendMsg.getMid(), content);
        }
    }

    /**
     * Created on first use and reused for every later request.
     */
    protected LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), " 加载中，请稍候... ", false);
        }

        return loadingDialog;
    }


    /**
     * The confirm button deletes every message of this group and type from the store, empties the
     * adapter and shows the empty view.
     */
    private void doCleanUp() {

        customDialog = new CustomDialog(getContext());
        customDialog.setText("确定清空所有通知？");

        customDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDb.clearMsgBySenderAndType(mMsgG.id_g, mType);
                mAdapter.refresh(null);
                showEmpty();
                customDialog.dismiss();
            }
        });
        }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(on_imc_r);
    }

    @Override
    public void onResume() {
        // Reloads the first page so changes made while paused, such as statuses set in opened
        // screens, appear. Each broadcast with action "ON_IMC-A-" plus id_g then triggers
        // updateUnReadMsgs.
        super.onResume();
        if (mAdapter == null)
            return;
        refreshMsg();
        mAdapter.notifyDataSetChanged();
        if (mMsgG != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(on_imc_r, new IntentFilter("ON_IMC-A-" + mMsgG.id_g));
        }
    }

    protected BroadcastReceiver on_imc_r = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            L.debug("收到消息 ");
            updateUnReadMsgs();
        }
    };


    private void initContentView() {
        mEmpty = findViewById(R.id.layout_content_course_empty);
        TextView tvTip = (TextView) mEmpty.findViewById(R.id.tv_empty_tip);
        tvTip.setText("暂时没有相关的消息");
        hideEmpty();
    }

    private void hideEmpty() {
        mEmpty.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NORMAL && resultCode == Activity.RESULT_OK) {
            markMsgReaded(mTargetMsgG);
        } else if (requestCode == REQUEST_CODE_FRIEND && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                FriendMsg friendMsg = (FriendMsg) data.getSerializableExtra("friendMsg");
                // The returned message is matched by con_id, and its handle status is applied to
                // mTargetFriendMsgG and persisted.
                if (friendMsg != null && mTargetFriendMsgG != null && friendMsg.getCon_id().equals(mTargetFriendMsgG.getCon_id())) {
                    updateFriendStatus(null, mTargetFriendMsgG, friendMsg.getHandleStatus());
                }
            }
        }
    }
}
