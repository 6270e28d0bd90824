/*
 * Shows a paged message history with one target user or group, fetched from the server in one of
 * two modes: a plain chat record, or a "communication" record scoped by a cid and an optional
 * selected teacher. initView reads the arguments written by getStartBundle and wires the views and
 * the IMChatAdapter. In plain mode it loads the newest page at once; in communication mode the
 * first load waits until a teacher is picked in the TeacherListDialog. The four arrow buttons call
 * requestRecord with operation codes 1 to 4, getRequestArguments turns the code and the adapter's
 * boundary messages into query parameters, and handleEnable then decides which arrows stay usable.
 * loadGroupIds fills the teacher map and group creator that MsgRecordChatAdapterCallback.isTeach
 * consults, and local broadcasts push file-download progress into the adapter.
 */
package com.dy.imsa.im;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.AddressList;
import com.dy.imsa.bean.MsgRecord;
import com.dy.imsa.bean.User;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.ui.fragment.CommonFragment;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.GroupTeachHelper;
import com.dy.imsa.util.IMRequestManager;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.imsa.view.TeacherListDialog;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sdk.view.CircleLoading;
import com.dy.sdk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class IMMsgRecordFragment extends CommonFragment implements View.OnClickListener {

    /**
     * Built on the first delete request and reused afterwards, so the title, text and gid captured
     * by that first build stay in effect.
     */
    private CommonDialog deleteRecDialog;

    ListView mListView;

    /**
     * Holds the displayed page and also acts as the list's scroll listener and the VoicePlayer's
     * play listener.
     */
    IMChatAdapter mAdapter;
    View mForward;
    View mLoading;

    View mSearch;
    TextView mTitle;

    TextView mCommunicationTitle;
    TextView mCurrentTeacherName;

    /**
     * Bundle keys shared by getStartBundle, which writes them, and initView, which reads them
     * back.
     */
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_MID = "mid";
    private static final String ARG_USER_NAME = "userName";
    private static final String ARG_IS_COMMUNICATION = "isCommunication";
    private static final String ARG_SEARCH_MSG = "searchMsg";
    private static final String ARG_MSG = "msg";
    private static final String ARG_CID = "cid";
    CircleLoading mCircleLoading;
    private String mCreateUser;
    /**
     * Maps user id to User for the group's teachers. It is filled from the GroupTeachHelper cache
     * first and then replaced by the server result in loadGroupIds.
     */
    private Map<String, User> mGroupTeachIds;
    /**
     * Group type taken from the server response. It stays 0 until that response arrives, and the
     * value 300 switches isTeach to comparing against mCreateUser.
     */
    private int mType;
    View mSelectTeacher;
    ImageView mSelectTeacherArrow;

    TeacherListDialog mTeacherListDialog;
    /**
     * Id chosen in the teacher dialog. A value starting with "g" is sent as sid and used as the
     * group id; any other non-empty value is sent as tid.
     */
    String mTargetTeacherId;

    /**
     * Required in communication mode; initView finishes the activity when it is missing there.
     */
    String mCid;

    /**
     * Message the user came from in search. It is prepended once, to the first non-empty page.
     */
    ImDb.MsgG mSearchMsgG;

    /**
     * Plain chat record with no search message, no anchor and no cid.
     */
    public static Bundle getStartBundle(String targetUserId) {
        return getStartBundle(targetUserId, null, null, null, false, null, null);
    }

    /**
     * Plain chat record that also carries msgG under ARG_MSG.
     */
    public static Bundle getStartBundle(String targetUserId, ImDb.MsgG msgG) {
        return getStartBundle(targetUserId, null, null, null, false, null, msgG);
    }

    /**
     * Communication mode. isCommunication is true, so initView also requires cid to be non-null.
     */
    public static Bundle getStartBundle(String targetUserId, String targetUsername, String cid) {
        return getStartBundle(targetUserId, null, null, targetUsername, true, cid, null);
    }

    /**
     * Opened from a search result. mid becomes the anchor of the first request and hides the
     * jump-to-end buttons.
     */
    public static Bundle getStartBundle(String targetUserId, ImDb.MsgG searchMsg, String mid) {
        return getStartBundle(targetUserId, searchMsg, mid, null, false, null, null);
    }

    /**
     * Common builder for all overloads. Null strings and a null searchMsg are stored as they are,
     * while msgG is added only when non-null.
     */
    public static Bundle getStartBundle(String targetUserId, ImDb.MsgG searchMsg, String mid, String targetUsername, boolean isCommunication, String cid, ImDb.MsgG msgG) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_USER_ID, targetUserId);
        bundle.putString(ARG_USER_NAME, targetUsername);
        bundle.putSerializable(ARG_SEARCH_MSG, searchMsg);
        bundle.putString(ARG_MID, mid);
        bundle.putBoolean(ARG_IS_COMMUNICATION, isCommunication);
        bundle.putString(ARG_CID, cid);
        if (msgG != null) {
            bundle.putSerializable(ARG_MSG, msgG);
        }
        return bundle;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_msg_record;
    }

    /**
     * Items per request. A page shorter than this is taken by handleEnable to mean there is
     * nothing further in that direction.
     */
    int pageSize = 40;

    ImDbI mDB;

    String mTargetUserId;
    String mTargetUserName;
    String mMid;
    View mNoInternet;

    /**
     * Releases the shared VoicePlayer singleton together with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VoicePlayer.getInstance().release();
    }

    /**
     * Stops playback and tells the adapter that playback ended, so any playing-state UI is reset
     * while the fragment is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        VoicePlayer.getInstance().stop();
        if (mAdapter != null) {
            mAdapter.onCompletionPlayVoice();
        }
    }

    /**
     * Re-registers the adapter as play listener each time the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        VoicePlayer.getInstance().setOnPlayListener(mAdapter);
    }

    boolean mIsAsTeacher;

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mIsAsTeacher = AppUserData.isLoginByTeacher(getContext());
        mTargetUserId = getArguments().getString(ARG_USER_ID);
        mTargetUserName = getArguments().getString(ARG_USER_NAME);
        mSearchMsgG = (ImDb.MsgG) getArguments().getSerializable(ARG_SEARCH_MSG);
        mMid = getArguments().getString(ARG_MID);
        mIsCommunication = getArguments().getBoolean(ARG_IS_COMMUNICATION, false);
        mCid = getArguments().getString(ARG_CID);
        // The target user id is always required, and the cid only in communication mode. Returning
        // here skips all view wiring, so later code never runs with these missing.
        if (mTargetUserId == null || (mIsCommunication && mCid == null)) {
            getActivity().finish();
            return;
        }

        mSearch = findViewById(R.id.msl_search);
        mLoading = findViewById(R.id.progressBar);

        mTitle = (TextView) findViewById(R.id.tv_title);
        iv_title_right = (ImageView) findViewById(R.id.btn_right);
        mTitle.setText(mIsCommunication ? "沟通记录" : "聊天记录");
        iv_title_right.setImageResource(R.drawable.msl_chat_record_search_icon);
        iv_title_right.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        iv_title_right.setOnClickListener(this);
        mSelectTeacherArrow = (ImageView) findViewById(R.id.ic_arrow_expand_or_contract);
        mSelectTeacherArrow.setImageResource(R.drawable.ic_arrow_contract);
        mListView = (ListView) findViewById(R.id.msl_chat_ls);
        mMostBackward = findViewById(R.id.btn_most_backward);
        mBackward = findViewById(R.id.btn_backward);
        mForward = findViewById(R.id.btn_forward);
        mMostForward = findViewById(R.id.btn_most_forward);
        mDeleteRecord = findViewById(R.id.btn_delete_record);
        mCircleLoading = (CircleLoading) findViewById(R.id.circleLoading);
        mMostBackwardIcon = (ImageView) findViewById(R.id.ic_most_backward);
        mBackwardIcon = (ImageView) findViewById(R.id.ic_backward);
        mForwardIcon = (ImageView) findViewById(R.id.ic_forward);
        mMostForwardIcon = (ImageView) findViewById(R.id.ic_most_forward);
        mNoInternet = findViewById(R.id.layout_no_internet);
        mNoInternet.setOnClickListener(this);
        // At this point the layout is only hidden if it was visible; the list view is left as it
        // is.
        hideNoInternet();

        View empty = findViewById(R.id.layout_content_course_empty);
        empty.setVisibility(View.GONE);
        mListView.setEmptyView(empty);
        mSearch.setOnClickListener(this);

        mMostBackward.setOnClickListener(this);
        mBackward.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mMostForward.setOnClickListener(this);
        mDeleteRecord.setOnClickListener(this);

        // Every arrow starts disabled. The first response sets them through handleEnable.
        setArrowEnable(mMostBackward, false);
        setArrowEnable(mBackward, false);
        setArrowEnable(mForward, false);
        setArrowEnable(mMostForward, false);

        mDB = ImDbI.loadDb_(getContext());

        // An anchor mid means the view was opened from search. Only the single-step arrows remain,
        // and paging is relative to the anchor.
        if (mMid != null) {
            mSearch.setVisibility(View.GONE);
            iv_title_right.setVisibility(View.GONE);
            mMostBackward.setVisibility(View.GONE);
            mMostForward.setVisibility(View.GONE);
        }
        // Spacer header and footer. Because the header takes list position 0, message k sits at
        // position k+1. With 40 messages, setSelection(mAdapter.getCount()) = setSelection(40)
        // lands on the last message.
        View header = LayoutInflater.from(getContext()).inflate(
                R.layout.im_item_space, mListView, false);
        View footer = LayoutInflater.from(getContext()).inflate(
                R.layout.im_item_space, mListView, false);

        mListView.addHeaderView(header);
        mListView.addFooterView(footer);

        mListView.setAdapter(mAdapter = new IMChatAdapter(
                getContext(), mListView, null, true, mDB.getMineId(),
                IMRequestManager.getInstance(getContext()
                        .getApplicationContext()),
                new MsgRecordChatAdapterCallback()
        ));
        mListView.setOnScrollListener(mAdapter);

        // Communication mode replaces search with the teacher selector. The selector starts
        // disabled with the spinner shown until selectEnable(true) is called, and no record
        // request is made here.
        if (mIsCommunication) {
            mSearch.setVisibility(View.GONE);
            iv_title_right.setVisibility(View.GONE);
            findViewById(R.id.layout_communication).setVisibility(View.VISIBLE);
            mCommunicationTitle = (TextView) findViewById(R.id.tv_communication_title);
            mCurrentTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
            mSelectTeacher = findViewById(R.id.layout_select_teacher);
            mSelectTeacher.setOnClickListener(this);
            updateCommunicationInfo("");
            getTeacherListDialog();
            selectEnable(false);
        } else {
            // Plain mode loads the newest page immediately (OPERATE_MOST_FORWARD).
            requestRecord(4);
        }

        // Does nothing unless the target or the selected teacher id starts with "g".
        loadGroupIds();
    }

    private ImageView iv_title_right;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().finish();

        } else if (id == R.id.btn_right || id == R.id.msl_search) {
            IMMsgRecordSearchActivity.start(getActivity(), mTargetUserId);

        } else if (id == R.id.btn_most_backward) {
            requestRecord(1);

        } else if (id == R.id.btn_backward) {
            requestRecord(2);

        } else if (id == R.id.btn_forward) {
            requestRecord(3);

        } else if (id == R.id.btn_most_forward) {
            requestRecord(4);

        } else if (id == R.id.btn_delete_record) {
            // Deleting is offered only when something is shown.
            if (!mAdapter.isEmpty()) {
                deleteLocalRecord(mTargetUserId, "提示", "确认删除本地聊天记录吗？");
            }

        } else if (id == R.id.layout_no_internet) {
            // Retrying from the no-internet layout always reloads the newest page.
            requestRecord(4);

        } else if (id == R.id.layout_select_teacher) {
            if (getTeacherListDialog().isShowing()) {
                getTeacherListDialog().dismiss();
            } else {
                // The offset is refreshed before every show. When the dialog was built in initView
                // the header had not been laid out yet, so its height may have been 0.
                mTeacherListDialog.setTop(mSelectTeacher.getHeight());
                getTeacherListDialog().show();
            }
        }
    }

    /**
     * Click handler that closes the host activity, the same as the back button.
     */
    public void onClkRet(View view) {
        getActivity().finish();
    }

    /**
     * The right button deletes the stored messages for gid through ImDbI and marks them read. On
     * success it empties the adapter and disables every arrow, because there is no boundary
     * message left to page from.
     */
    private void deleteLocalRecord(final String gid, String title, String content) {
        if (deleteRecDialog == null) {
            CommonDialog.TwoButtonBuilder twoButtonBuilder = new CommonDialog.TwoButtonBuilder(getActivity());
            twoButtonBuilder.setTitle(title);
            twoButtonBuilder.setContentText(content);
            twoButtonBuilder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    boolean isDelete =
                            ImDbI.loadDb_(getActivity()).
                                    deleteMsgGAndMarkReaded(gid);
                    if (isDelete) {
                        CToastUtil.toastShort(getActivity().getApplicationContext(), "删除成功");
                        mAdapter.refresh(null);

                        setArrowEnable(mMostBackward, false);
                        setArrowEnable(mBackward, false);
                        setArrowEnable(mForward, false);
                        setArrowEnable(mMostForward, false);
                    }
                }
            });
            deleteRecDialog = twoButtonBuilder.build();
        }

        deleteRecDialog.show();
    }


    /**
     * Operation codes for requestRecord. onClick and initView pass the matching literals 1 to 4.
     */
    private final int OPERATE_MOST_BACKWARD = 1;
    private final int OPERATE_BACKWARD = 2;
    private final int OPERATE_FORWARD = 3;
    private final int OPERATE_MOST_FORWARD = 4;

    /**
     * Builds query parameters for one page. Both modes always ask for page 1 and page the history
     * by anchoring on the first or last message shown. When the adapter is empty, the backward and
     * forward cases add no anchor, so the request is unanchored apart from recordSort.
     */
    private List<BasicNameValuePair> getRequestArguments(int type) {
        List<BasicNameValuePair> args = new ArrayList<>();
        // Plain mode: sid carries the anchor message id and sort gives the direction, -1 going
        // older from the first message and 1 going newer from the last.
        if (!mIsCommunication) {
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("pageNo", "1"));
            args.add(new BasicNameValuePair("pageSize", "" + pageSize));
            args.add(new BasicNameValuePair("resultSort", "1"));
            args.add(new BasicNameValuePair("tid", mTargetUserId));
            if (type == OPERATE_MOST_BACKWARD) {
                args.add(new BasicNameValuePair("recordSort", "1"));
            } else if (type == OPERATE_BACKWARD) {
                if (!mAdapter.isEmpty()) {
                    ImDb.MsgG mFirstMsg = mAdapter.getFirstMsg();
                    if (mFirstMsg != null) {
                        args.add(new BasicNameValuePair("sid", mFirstMsg.i));
                        args.add(new BasicNameValuePair("sort", "-1"));
                        args.add(new BasicNameValuePair("recordSort", "-1"));
                    }
                }
            } else if (type == OPERATE_FORWARD) {
                if (!mAdapter.isEmpty()) {
                    ImDb.MsgG mLastMsg = mAdapter.getLastMsg();
                    if (mLastMsg != null) {
                        args.add(new BasicNameValuePair("sid", mLastMsg.i));
                        args.add(new BasicNameValuePair("sort", "1"));
                        args.add(new BasicNameValuePair("recordSort", "1"));
                    }
                }
            } else {
                // Any code other than 1 to 3 lands here. The search anchor mid is used only for
                // the very first load, while the adapter is still empty.
                if (mMid != null && mAdapter.isEmpty()) {
                    args.add(new BasicNameValuePair("sid", mMid));
                    args.add(new BasicNameValuePair("sort", "1"));
                }
            }
            args.add(new BasicNameValuePair("_hc_", "NO"));
        } else {
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("pageNo", "1"));
            args.add(new BasicNameValuePair("pageSize", "" + pageSize));
            args.add(new BasicNameValuePair("resultSort", "1"));
            if (!TextUtils.isEmpty(mTargetTeacherId) && mTargetTeacherId.startsWith("g")) {
                args.add(new BasicNameValuePair("sid", mTargetTeacherId));
            } else {
                args.add(new BasicNameValuePair("sid", mTargetUserId));
            }
            args.add(new BasicNameValuePair("ret_usrInfo", "1"));
            args.add(new BasicNameValuePair("ret_msg", "1"));
            args.add(new BasicNameValuePair("ret_rids", "1"));
            args.add(new BasicNameValuePair("t", "0,2,3,4,117"));
            if (!TextUtils.isEmpty(mCid)) {
                args.add(new BasicNameValuePair("cid", mCid));
            }
            // A non-group teacher selection narrows the record through tid. An empty selection
            // adds neither tid nor a group sid.
            if (!TextUtils.isEmpty(mTargetTeacherId) && !mTargetTeacherId.startsWith("g")) {
                args.add(new BasicNameValuePair("tid", mTargetTeacherId));
            }
            if (type == OPERATE_MOST_BACKWARD) {
                args.add(new BasicNameValuePair("recordSort", "1"));
            } else if (type == OPERATE_BACKWARD) {
                if (!mAdapter.isEmpty()) {
                    ImDb.MsgG mFirstMsg = mAdapter.getFirstMsg();
                    if (mFirstMsg != null) {
                        args.add(new BasicNameValuePair("msg_id", "-" + mFirstMsg.i));
                        args.add(new BasicNameValuePair("recordSort", "1"));
                    }
                }
            } else if (type == OPERATE_FORWARD) {
                if (!mAdapter.isEmpty()) {
                    ImDb.MsgG mLastMsg = mAdapter.getLastMsg();
                    if (mLastMsg != null) {
                        args.add(new BasicNameValuePair("msg_id", mLastMsg.i));
                        args.add(new BasicNameValuePair("recordSort", "1"));
                    }
                }
            } else {
                if (mMid != null && mAdapter.isEmpty()) {
                    args.add(new BasicNameValuePair("msg_id", mMid));
                    args.add(new BasicNameValuePair("recordSort", "1"));
                }
            }
            args.add(new BasicNameValuePair("_hc_", "NO"));
        }
        return args;
    }

    /**
     * Chooses the endpoint that matches the mode fixed in initView.
     */
    private String getRequestUrl() {
        return mIsCommunication ? UrlConfig.getMsgCommunicationRecordUrl() : UrlConfig.getMsgRecordUrl();
    }

    /**
     * Fetches one page for the given operation code and updates the list and arrows. While a
     * request is in flight, isLoading makes further calls return at once, so repeated taps are
     * dropped rather than queued.
     */
    private void requestRecord(final int type) {
        if (isLoading) {
            return;
        }
        showLoading();
        List<BasicNameValuePair> args = getRequestArguments(type);
        final String url = getRequestUrl();
        L.debug("course feedback url : {}", CommonUtil.getUrl(url, args));
        // Set only after the arguments are built; both callbacks reset it before doing anything
        // else.
        isLoading = true;
        H.doGet(url, args, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase base, String e, Throwable throwable) throws Exception {
                isLoading = false;
                hideLoading();
                // The no-internet layout replaces the list only when there is nothing to show.
                // Otherwise the old page stays visible and only the toast appears.
                if (mAdapter.isEmpty()) {
                    showNoInternet();
                }
                CToastUtil.toastShort(getContext(), "请检查网络后重试");
            }

            @Override
            public void onSuccess(CBase base, HResp hResp, String data) throws Exception {
                isLoading = false;
                hideNoInternet();
                hideLoading();
                ArrayList<ImDb.MsgG> currentMsgGs = null;
                boolean isSuccess = false;
                try {
                    // Only code 0 counts as success, and the whole response string is parsed by
                    // MsgRecord.fromJson. If reading "data" throws, isSuccess is already true and
                    // currentMsgGs stays null, so handleEnable treats it as an empty page.
                    JSONObject map = new JSONObject(data);
                    int retCode = map.getInt("code");
                    if (retCode == 0) {
                        isSuccess = true;
                        map.getJSONObject("data");
                        currentMsgGs = MsgRecord.fromJson(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 如果搜索过来，显示对应的消息
                if (currentMsgGs != null && !currentMsgGs.isEmpty()) {
                    // Prepends the search message on the first non-empty page only; clearing
                    // firstTime stops it being added again on later pages.
                    if (firstTime && mSearchMsgG != null) {
                        firstTime = false;
                        currentMsgGs.add(0, mSearchMsgG);
                    }
                    // An empty or failed page skips this block, so the adapter keeps its previous
                    // contents.
                    mAdapter.refreshMsgGs(currentMsgGs);
                    // Posted so the selection runs after the list has taken the new data. Backward
                    // loads jump to the last message, because the older page is read up to where
                    // the user was; other loads jump to the top. The explicit onScroll makes the
                    // adapter fill the rows that are now visible, for example first visible 30 of
                    // 40 for a backward load.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (type == OPERATE_MOST_BACKWARD || type == OPERATE_BACKWARD) {
                                mListView.setSelection(mAdapter.getCount()); //重新设置到自己的位置
                                mAdapter.onScroll(mListView, mAdapter.getCount() - 10, 10, mAdapter.getCount()); //强制填充数据
                            } else {

                                mListView.setSelection(0); //重新设置到自己的位置
                                mAdapter.onScroll(mListView, 0, 10, mAdapter.getCount()); //强制填充数据
                            }
                        }
                    });
                }
                if (isSuccess) {
                    handleEnable(type, currentMsgGs);
                } else {
                    CToastUtil.toastShort(getContext(), "请求失败");
                }
            }
        });
    }

    /**
     * Sets the four arrows after a successful load. noMoreMsg is true for a null or empty page or
     * one below pageSize: 25 items give true, while exactly 40 give false even when nothing newer
     * exists, and the next request then returns an empty page.
     */
    private void handleEnable(int type, List<ImDb.MsgG> currentMsgGs) {
        boolean noMoreMsg = currentMsgGs == null || currentMsgGs.isEmpty() || currentMsgGs.size() < pageSize;
        // After jumping to the oldest page nothing lies further back, so only the forward pair is
        // enabled, and only if there is content.
        if (type == OPERATE_MOST_BACKWARD) {
            setArrowEnable(mMostBackward, false);
            setArrowEnable(mBackward, false);

            setArrowEnable(mForward, !mAdapter.isEmpty());
            setArrowEnable(mMostForward, !mAdapter.isEmpty());

        } else if (type == OPERATE_BACKWARD) {
            setArrowEnable(mMostBackward, !noMoreMsg);
            setArrowEnable(mBackward, !noMoreMsg);

            setArrowEnable(mForward, !mAdapter.isEmpty());
            setArrowEnable(mMostForward, !mAdapter.isEmpty());

            if (noMoreMsg) {
                CToastUtil.toastShort(getContext(), "已经没有更早的消息了");
            }
        } else if (type == OPERATE_FORWARD) {
            setArrowEnable(mMostBackward, !mAdapter.isEmpty());
            setArrowEnable(mBackward, !mAdapter.isEmpty());

            setArrowEnable(mForward, !noMoreMsg);
            setArrowEnable(mMostForward, !noMoreMsg);
            if (noMoreMsg) {
                CToastUtil.toastShort(getContext(), "已经没有更多的消息了");
            }
        } else {
            setArrowEnable(mForward, mMid != null && !noMoreMsg);
            setArrowEnable(mMostForward, false);

            setArrowEnable(mMostBackward, !mAdapter.isEmpty());
            setArrowEnable(mBackward, mAdapter.isEmpty() ? false : true);
        }
    }

    ImageView mMostBackwardIcon;
    ImageView mBackwardIcon;
    ImageView mForwardIcon;
    ImageView mMostForwardIcon;

    /**
     * Enables or disables the button and swaps its icon to the matching drawable. A view that is
     * none of the four arrow buttons only gets setEnabled.
     */
    private void setArrowEnable(View view, boolean enable) {
        view.setEnabled(enable);
        if (enable) {
            if (view == mMostBackward) {
                mMostBackwardIcon.setImageResource(R.drawable.ic_most_backward_able);
            } else if (view == mBackward) {
                mBackwardIcon.setImageResource(R.drawable.ic_backward_able);
            } else if (view == mForward) {
                mForwardIcon.setImageResource(R.drawable.ic_forward_able);
            } else if (view == mMostForward) {
                mMostForwardIcon.setImageResource(R.drawable.ic_most_forward_able);
            }
        } else {
            if (view == mMostBackward) {
                mMostBackwardIcon.setImageResource(R.drawable.ic_most_backward_unable);
            } else if (view == mBackward) {
                mBackwardIcon.setImageResource(R.drawable.ic_backward_unable);
            } else if (view == mForward) {
                mForwardIcon.setImageResource(R.drawable.ic_forward_unable);
            } else if (view == mMostForward) {
                mMostForwardIcon.setImageResource(R.drawable.ic_most_forward_unable);
            }
        }
    }

    View mMostBackward;
    View mBackward;
    View mMostForward;
    View mDeleteRecord;
    /**
     * Cleared on the first non-empty page so mSearchMsgG is inserted only once.
     */
    boolean firstTime = true;

    /**
     * Shows the list again only if the no-internet layout had replaced it.
     */
    private void hideNoInternet() {
        if (mNoInternet.getVisibility() == View.VISIBLE) {
            mNoInternet.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list while the no-internet layout is shown; tapping that layout retries.
     */
    private void showNoInternet() {
        mNoInternet.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Guards requestRecord against overlapping requests; reset in both onError and onSuccess.
     */
    boolean isLoading = false;

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    protected LocalBroadcastManager lbm;

    /**
     * Receivers are registered here and unregistered in onDestroy, so they stay active for the
     * fragment's whole lifetime, not just while its view exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lbm = LocalBroadcastManager.getInstance(getContext());
        lbm.registerReceiver(im_download_process, new IntentFilter("im_download_process_action"));
        lbm.registerReceiver(im_download_result, new IntentFilter("im_download_result_action"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lbm.unregisterReceiver(im_download_process);
        lbm.unregisterReceiver(im_download_result);
    }

    /**
     * Handles download progress for a MsgG carried as a serializable extra. Only file messages
     * (ImDbI.MT_FILE) are passed to the adapter, which takes the message and then its rate.
     */
    protected BroadcastReceiver im_download_process = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImDb.MsgG msg = (ImDb.MsgG) intent.getSerializableExtra("im_download_data");
            // 3: file message
            if (msg.t == ImDbI.MT_FILE) {
                L.debug("文件下载中, msg.i {}, rate : {}", msg.i, msg.rate);
                mAdapter.add(msg);
                mAdapter.updateFileUploadRate(msg);
            }
        }
    };

    /**
     * Handles the final download result for file messages, passing the updated message to the
     * adapter without a rate update.
     */
    protected BroadcastReceiver im_download_result = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImDb.MsgG msg = (ImDb.MsgG) intent.getSerializableExtra("im_download_data");
            if (msg.t == ImDbI.MT_FILE) {
                L.debug("文件下载结果, msg.i {}, rate : {}", msg.i, msg.rate);
                mAdapter.add(msg);
            }
        }
    };

    boolean mIsCommunication;


    /**
     * Tells the adapter that it is showing a record, which student the record belongs to in
     * communication mode (null otherwise), and which senders count as teachers.
     */
    public class MsgRecordChatAdapterCallback extends IMChatAdapterCallback {
        @Override
        public boolean isMsgRecord() {
            return true;
        }

        @Override
        public String getStudentId() {
            return mIsCommunication ? mTargetUserId : null;
        }

        /**
         * When mType is 300, every uid other than the known group creator counts as a teacher, and
         * nobody does while mCreateUser is empty. Otherwise a uid counts only when the target id
         * starts with "g" and the uid is a key of mGroupTeachIds.
         */
        @Override
        public boolean isTeach(String uid) {
            boolean b = false;
            if (mType == 300) {
                if (!TextUtils.isEmpty(mCreateUser) && !mCreateUser.equals(uid)) {
                    b = true;
                }
            } else {
                if (!TextUtils.isEmpty(mTargetUserId) && mTargetUserId.startsWith("g") && mGroupTeachIds != null) {
                    User u = mGroupTeachIds.get(uid);
                    if (u != null) {
                        b = true;
                    }
                }
            }
            return b;
        }
    }

    /**
     * Shortens names longer than 12 characters to their first 12 followed by "...". A 15-character
     * name keeps 12 characters, and null is returned unchanged.
     */
    private String getCropName(String name) {
        String cropName = name;
        if (cropName != null && cropName.length() > 12) {
            cropName = cropName.substring(0, 12) + "...";
        }
        return cropName;
    }

    /**
     * Sets the teacher label first and reads it back, so the title uses the same text. The title
     * is built as student name, " 与 ", the highlighted teacher name and " 的沟通记录", each name
     * cropped by getCropName.
     */
    private void updateCommunicationInfo(String teacherName) {
        mCurrentTeacherName.setText(teacherName);

        String username = getCropName(mTargetUserName);
        String currentTeacherName = getCropName(mCurrentTeacherName.getText().toString());

        mCommunicationTitle.setText(username);
        mCommunicationTitle.append(" 与 ");
        mCommunicationTitle.append(ViewUtil.highLightString(getContext(), currentTeacherName));
        mCommunicationTitle
                .append(" 的沟通记录");
    }

    /**
     * The dialog is built once. Its cid and student id are fixed by the first call.
     */
    private Dialog getTeacherListDialog() {
        // The arrow icon follows the dialog state through the show and dismiss listeners, so
        // toggling from onClick and dismissing from inside the dialog both keep it in step.
        if (mTeacherListDialog == null) {
            mTeacherListDialog = new TeacherListDialog(getContext(), mCid, mTargetUserId, this);
            mTeacherListDialog.setTop(mSelectTeacher.getHeight());
            mTeacherListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSelectTeacherArrow.setImageResource(R.drawable.ic_arrow_contract);
                }
            });
            mTeacherListDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    mSelectTeacherArrow.setImageResource(R.drawable.ic_arrow_expand);
                }
            });
            mTeacherListDialog.setOnUserSelectedListener(new TeacherListDialog.OnUserSelectedListener() {
                @Override
                public void onUserSelected(String name, String id, int role) {
                    // Only a real change counts, including a change to or from null. Picking the
                    // same teacher again does nothing.
                    if ((id == null && mTargetTeacherId != null) || (id != null && !id.equals(mTargetTeacherId))) {
                        // The adapter is emptied before the request so that getRequestArguments
                        // sends no anchor from the previous teacher's messages. If a request is
                        // still in flight, the isLoading guard drops this reload.
                        mAdapter.refresh(null);
                        mTargetTeacherId = id;
                        updateCommunicationInfo(name);
                        requestRecord(4);

                        // Reloads group data in case the new selection is a group id starting with
                        // "g".
                        loadGroupIds();
                    }
                }
            });
        }
        return mTeacherListDialog;
    }

    /**
     * Toggles the teacher selector between usable, with the arrow shown, and waiting, with the
     * spinner shown. initView starts it in the waiting state.
     */
    public void selectEnable(boolean isEnable) {
        if (isEnable) {
            mSelectTeacher.setEnabled(true);
            mSelectTeacherArrow.setVisibility(View.VISIBLE);
            mCircleLoading.setVisibility(View.GONE);
        } else {
            mSelectTeacher.setEnabled(false);
            mSelectTeacherArrow.setVisibility(View.GONE);
            mCircleLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses a group id, with a selected teacher id starting with "g" taking precedence over the
     * target id, and returns when neither applies. Cached teachers and creator are loaded first so
     * isTeach works at once, then the adapter is redrawn and the server list is requested.
     */
    private void loadGroupIds() {
        String id = null;
        if (!TextUtils.isEmpty(mTargetTeacherId) && mTargetTeacherId.startsWith("g")) {
            id = mTargetTeacherId;
        } else if (!TextUtils.isEmpty(mTargetUserId) && mTargetUserId.startsWith("g")) {
            id = mTargetUserId;
        }
        if (id == null) {
            return;
        }
        mGroupTeachIds = GroupTeachHelper.find(getContext(), id);
        mCreateUser = GroupTeachHelper.findGroupCreateUser(getContext(), id);
        final String gid = id;
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        args.add(new BasicNameValuePair("gid", gid));
        args.add(new BasicNameValuePair("ret_total", "1"));
        // JSON filter that limits the listing to members whose role character is teacher.
        args.add(new BasicNameValuePair("targetQuery", "{\"attrs.role.character\":\"teacher\"}\n"));
        String url = UrlConfig.listIMGroupUrl();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        H.doGet(url, args, new GsonCallBack<HResult<AddressList>>() {

            @Override
            public void onNext(HResult<AddressList> hResult, boolean isCache) throws Exception {
                // Cached responses are ignored. Only a fresh response with code 0 replaces the
                // cache, the teacher map, the creator and mType, and then redraws the adapter so
                // teacher marks update.
                if (!isCache && hResult != null && hResult.isSuccess() && hResult.getCode() == 0) {
                    AddressList add = hResult.getData();
                    HashMap<String, User> usrMap = add.getUsr();

                    // cache under the same group id that was looked up above
                    GroupTeachHelper.save(getContext(), gid, usrMap);
                    mGroupTeachIds = usrMap;
                    mCreateUser = add.getGroupUser().getOid();
                    GroupTeachHelper.saveGroupCreateUser(getContext(), gid, mCreateUser);
                    mType = add.getGroupUser().getType();
                    // update mAdapter
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(HResult<AddressList> hResult, Throwable e) throws Exception {

            }

            @Override
            public void onComplete() throws Exception {

            }
        });

    }
}
