/*
 * Drives one chat screen for the conversation held in mg, as a RelativeLayout whose child views
 * come from an already inflated layout. init looks up the views, binds to CommonIMService,
 * registers local broadcast receivers keyed by mg.id_g, and loads the first page of messages from
 * db into an IMChatAdapter. Outgoing text, images, files, voice records and course cards go
 * through ims; where a message id comes back, its stored row is read from db and added to the
 * adapter. The receivers later update that same adapter with incoming messages, upload and
 * download progress, and saved-file results. initMsgRecord is a second, read-only entry point that
 * opens history from a given message index, with the input bar hidden and no service binding.
 */
package com.dy.imsa.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.AddressList;
import com.dy.imsa.bean.CourseRecommend;
import com.dy.imsa.bean.User;
import com.dy.imsa.bean.UserRelationship;
import com.dy.imsa.bean.message.AskMsg;
import com.dy.imsa.bean.message.MsgInfo;
import com.dy.imsa.bean.message.VoiceMsg;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDb.MsgG;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.db.ImDbUser;
import com.dy.imsa.service.CommonIMService;
import com.dy.imsa.service.util.IMServiceBinder;
import com.dy.imsa.ui.activity.GuideStudyActivity;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.GroupTeachHelper;
import com.dy.imsa.util.IMFileUtils;
import com.dy.imsa.util.IMRequestManager;
import com.dy.imsa.util.IMTestUtils;
import com.dy.imsa.util.NetworkUtil;
import com.dy.sdk.utils.SingleThread;
import com.dy.imsa.util.ThirdUtil;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.imsa.view.CustomDialog;
import com.dy.imsa.view.IMRightBtnDialog;
import com.dy.imsa.view.IconDialog;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.photopicker.model.Photo;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sdk.view.emoticon.EmoticonPicker;
import com.dy.sdk.view.record.OnRecordListener;
import com.dy.sdk.view.record.Record;
import com.dy.sdk.view.record.RecordMergeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMChatView extends RelativeLayout implements TextWatcher, View.OnClickListener, ServiceConnection, OnRecordListener {

    /**
     * Prefix that getCacheKey puts in front of a picture path, so "/sdcard/a.png" becomes the key
     * "im:/sdcard/a.png".
     */
    public static final String KEY_PREFIX = "im:";

    /**
     * 一次加载的消息数量
     */
    public static final int MSG_COUNT_INITIAL = 15;

    private static final Logger L = LoggerFactory.getLogger(IMChatView.class);

    /**
     * Set by doWarning together with wid. While it is true, each send-finished broadcast triggers
     * requestWarning. It is cleared only when the server answers with success or code 200.
     */
    protected boolean needWarning = false;
    protected String wid;

    //导学群问答：start
    protected boolean isTeacher = false;
    /**
     * Ask-group mode is switched on in init only when a teacher is logged in and mg.role_g is 300.
     * mIsAskStartService becomes true once a start request succeeds. mIsCanAskStartService becomes
     * false after code 110 and becomes true again when an ask notify of type "stop" arrives.
     */
    protected boolean mIsAskGroup = false;
    protected boolean mIsAskStartService = false;
    protected boolean mIsCanAskStartService = true;
    //导学群问答：end

    protected Activity ctx;
    protected ImageView ib_send;
    protected ImageView ib_add;
    protected ImageView ib_face;
    protected ImageView ib_voice;
    protected ImDb.MsgG mg;
    protected ImDbI db;
    protected CommonIMService ims;
    /**
     * Keeps regRec from binding the service and registering the receivers a second time. unregRec
     * resets it.
     */
    protected boolean registered;
    protected LinearLayout bottom;
    protected EditText input;
    protected PullToRefreshLayout pullToRefreshLayout;
    protected TextView title;
    protected TextView unReadMsgCount;
    protected String mineId;
    /**
     * Built by refresh or refreshMsgRecord. The receivers and listeners below dereference it
     * without a check, so they rely on one of those having run first.
     */
    protected IMChatAdapter adapter;
    protected ImageView rightBtn;
    protected ImageView groupBtn;
    protected LoadingDialog loading;
    protected RecordMergeView recordMergeView;
    protected EmoticonPicker emoticonPicker;

    protected View cleanUp;
    protected CustomDialog customDialog;
    //chat tools: start
    protected LinearLayout tools;
    protected LinearLayout sendPhoto;
    protected LinearLayout sendFile;
    protected LinearLayout endService;
    protected CustomDialog mEndServiceDialog;
    //chat tools: end

    IMRightBtnDialog mRightBtnDialog;

    /**
     * 发送本地文档的时候，防止压缩处理
     */
    protected int maxHeight;
    /**
     * init sets these limits to twice the screen size. getFPis compares each bitmap against them
     * to choose the PNG quality value.
     */
    protected int maxWidth;
    protected int screenWidth;
    protected int screenHeight;

    /**
     * First page of messages, handed to the adapter as its initial list.
     */
    protected List<MsgG> mss;

    protected ListView cls;
    protected MsgInfo msgInfo;
    protected LocalBroadcastManager lbm;
    protected RelativeLayout topBar;


    //-------------------------- test start ----------------------------
    protected LinearLayout mSendContentTest;
    protected LinearLayout mSendTextTestBtn;
    protected LinearLayout mSendPhotoTestBtn;
    protected LinearLayout mSendFileTestBtn;



    /**
     * True only after initMsgRecord. The adapter reads it through
     * MslChatAdapterCallBack.isMsgRecord.
     */
    boolean isMsgRecord = false;

    public IMChatView(Context context) {
        super(context);
    }

    public IMChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * VoicePlayer is a process-wide singleton, so it is released here to stop playback from
     * outliving this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VoicePlayer.getInstance().release();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Stops playback and tells the adapter that playback completed, so any voice row showing a
     * playing state is reset.
     */
    public void onPause() {
        VoicePlayer.getInstance().stop();
        if (adapter != null) {
            adapter.onCompletionPlayVoice();
        }
    }

    /**
     * Registers the adapter as the singleton player's listener again, because another screen may
     * have replaced it, and redraws the rows.
     */
    public void onResume() {
        if (adapter != null) {
            VoicePlayer.getInstance().setOnPlayListener(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The order of steps matters. Screen sizes come first because image sending uses them. The
     * views must exist before the buttons, listeners and adapter are set up. lbm must be assigned
     * before regRec registers receivers through it. refresh builds the adapter that the clean-up
     * dialog and the receivers use.
     */
    public void init(Activity aty, ImDb.MsgG mg) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // For example, a 1080x1920 screen gives limits of 2160 for width and 3840 for height.
        maxWidth = screenWidth * 2;
        maxHeight = screenHeight * 2;

        this.mg = mg;
        ctx = aty;
        db = ImDbI.loadDb_(ctx);
        mineId = db.getMineId();
        initViews();
        //test
        doTest(db.findMine());
        addRightBtn(mg);
        loadGroupIds();
        // Touching the list hides the keyboard and any open panel. Returning false lets the
        // ListView go on scrolling normally.
        cls.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent mv) {
                hideKeyboard();
                hideAllTools();
                v.performClick();
                return false;
            }
        });
        lbm = LocalBroadcastManager.getInstance(getContext());
        input.addTextChangedListener(this);
        // Closes the panels when the input is touched. Returning false lets the EditText still
        // take focus and open the keyboard.
        input.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                hideAllTools();
                return false;
            }
        });
        ib_send.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_voice.setOnClickListener(this);
        ib_face.setOnClickListener(this);

        unReadMsgCount.setOnClickListener(this);
        sendFile.setOnClickListener(this);
        // Shown by reqFavorite, and by updateAskService when a service is being ended.
        loading = new LoadingDialog(aty, "正在请求...");
        // The binding completes later in onServiceConnected. Until then ims is null, and the send
        // methods only show a connection error.
        regRec();

        // The adapter gets whatever ims is at this moment, which may be null. onServiceConnected
        // passes it again once it arrives.
        refresh();
        isTeacher = AppUserData.isLoginByTeacher(ctx);
        // The field isTeacher here is the login role. It is separate from the isTeacher(String)
        // method, which checks a member of this conversation.
        if (isTeacher && this.mg.role_g == 300) {
            mIsAskGroup = true;
        }
        // Runs last because its confirm action uses the adapter and it hides views that were set
        // up above.
        doCleanUp();
    }

    /**
     * Only looks up and configures child views. It assumes the chat layout has already been
     * inflated into this view. The back button finishes the host only when the context is an
     * Activity.
     */
    private void initViews() {
        findViewById(R.id.msl_chat_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        topBar=(RelativeLayout)findViewById(R.id.tool_bar);
        cls = (ListView) findViewById(R.id.msl_chat_ls);
        input = (EditText) findViewById(R.id.msl_chat_input);
        ib_add = (ImageView) findViewById(R.id.msl_chat_add);

        ib_voice = (ImageView) findViewById(R.id.msl_chat_voice);
        ib_face = (ImageView) findViewById(R.id.msl_chat_face);
        recordMergeView = (RecordMergeView) findViewById(R.id.msl_chat_record);
        recordMergeView.setOnRecordListener(this);
        ib_send = (ImageView) findViewById(R.id.msl_chat_send);
        bottom = (LinearLayout) findViewById(R.id.msl_chat_bottom);
        title = (TextView) findViewById(R.id.msl_chat_head_t);
        unReadMsgCount = (TextView) findViewById(R.id.msl_chat_unread_msg);
        tools = (LinearLayout) findViewById(R.id.msl_chat_tools);
        sendPhoto = (LinearLayout) findViewById(R.id.msl_chat_tool_send_photo);
        sendFile = (LinearLayout) findViewById(R.id.msl_chat_tool_send_file);

        rightBtn = (ImageView) findViewById(R.id.msl_chat_right_btn);
        groupBtn = (ImageView) findViewById(R.id.msl_chat_group_btn);

        cleanUp = findViewById(R.id.msl_chat_cleanup_btn);

        emoticonPicker = (EmoticonPicker) findViewById(R.id.emoticon_picker);
        emoticonPicker.setEditText(ctx, bottom, input);
        input.setFilters(new InputFilter[]{emoticonPicker.getEmoticonInputFilter()});

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.msl_chat_pull_to_refresh_layout);
        // The same spacer layout is added as a header and as a footer row. Both count in
        // cls.getCount(), so the real message rows sit between position 1 and count minus 2.
        View header = LayoutInflater.from(getContext()).inflate(com.dy.imsa.R.layout.im_item_space, cls, false);
        View footer = LayoutInflater.from(getContext()).inflate(com.dy.imsa.R.layout.im_item_space, cls, false);
        cls.addHeaderView(header);
        cls.addFooterView(footer);

        // setFilters replaces the whole array, so the emoticon filter set above is listed again
        // next to the 3000-character limit.
        final int mMaxInputCount = 3000;
        input.setFilters(new InputFilter[]{emoticonPicker.getEmoticonInputFilter(), new InputFilter.LengthFilter(mMaxInputCount)});
    }

    /**
     * Read-only history mode. It does not call regRec, so no service is bound and no receivers are
     * registered here. The bottom input bar is hidden, and loading starts from the message index
     * idx.
     */
    public void initMsgRecord(Activity activity, MsgG mg, long idx) {
        isMsgRecord = true;
        this.mg = mg;
        ctx = activity;
        db = ImDbI.loadDb_(ctx);
        mineId = db.getMineId();
        initViews();
        // An empty suffix leaves only mg.alias_g in the title.
        updateTitle("");
        bottom.setVisibility(View.GONE);
        hideAllTools();
        groupBtn.setVisibility(GONE);

        refreshMsgRecord(idx);
    }

    //test
    private void doTest(MsgG mg) {
        if (mg == null) {
            return;
        }
        if (IMTestUtils.users.contains(mg.alias_g)) {
            mSendContentTest = (LinearLayout) findViewById(R.id.msl_chat_tool_send_content_test);
            mSendTextTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_text_test);
            mSendPhotoTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_photo_test);
            mSendFileTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_file_test);

            mSendContentTest.setVisibility(VISIBLE);
            mSendTextTestBtn.setOnClickListener(IMChatView.this);
            mSendPhotoTestBtn.setOnClickListener(IMChatView.this);
            mSendFileTestBtn.setOnClickListener(IMChatView.this);
        }
    }

    /**
     * Applies only to conversations where mg.isChatDisableType() is true. The clean-up button
     * replaces the right button and the input bar is hidden. On confirm, db messages from sender
     * mg.id_g are cleared and the adapter is emptied. customDialog is created only here, which is
     * why the clean-up click depends on this branch.
     */
    private void doCleanUp() {
        if (mg.isChatDisableType()) {
            customDialog = new CustomDialog(getContext());
            customDialog.setText("确定清空所有通知？");
            customDialog.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    db.clearMsgBySender(mg.id_g);
                    adapter.refresh(null);
                    customDialog.dismiss();
                }
            });
            cleanUp.setVisibility(VISIBLE);
            cleanUp.setOnClickListener(this);
            rightBtn.setVisibility(GONE);
            hideBottom();
        }
    }

    /**
     * Rebuilds the right-button dialog items, so that after a follow or unfollow the dialog shows
     * the opposite action.
     */
    private void setFavBtnStyle(boolean hasAdd) {
        getRightBtnDialog().refreshByType(getRightBtnTypes(hasAdd));

    }

    private void addGroupBtn() {
        // groupBtnType decides which screen the group button opens in onClick.
        groupBtnType = BTN_TYPE_GROUP;
        groupBtn.setVisibility(VISIBLE);
        groupBtn.setOnClickListener(this);
    }

    private void addGuideStudyBtn() {
        groupBtnType = BTN_TYPE_GUIDE;
        groupBtn.setImageResource(R.drawable.msl_chat_guide_study_info_btn);
        groupBtn.setVisibility(VISIBLE);
        groupBtn.setOnClickListener(this);
    }

    /**
     * One-to-one chats get the right button. Group chats get the group button instead.
     */
    private void addRightBtn(MsgG mg) {
        if (!mg.isGrp()) {
            rightBtn.setVisibility(VISIBLE);
            rightBtn.setOnClickListener(this);
        } else {
            addGroupBtn();
        }
    }

    /**
     * Teacher members keyed by user id, filled first from the GroupTeachHelper cache and then from
     * the network. isTeacher reads it for groups whose role_g is not 300.
     */
    private Map<String, User> mGroupTeachIds;
    /**
     * Id of the group's creator. For role_g 300 groups, isTeacher treats every other member as a
     * teacher.
     */
    private String createUser;
    private String uid;

    /**
     * Loads the cached teacher map and creator first, so isTeacher can answer at once. It then
     * passes a teacher-role query for mg.id_g to H.doGet. A fresh, successful reply overwrites
     * both values, saves them back to GroupTeachHelper, and redraws the adapter so the teacher
     * marks update.
     */
    private void loadGroupIds() {
        mGroupTeachIds = GroupTeachHelper.find(getContext(), mg.id_g);
        createUser = GroupTeachHelper.findGroupCreateUser(getContext(), mg.id_g);
        final String groupId = mg.id_g;
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        args.add(new BasicNameValuePair("gid", groupId));
        args.add(new BasicNameValuePair("ret_total", "1"));
        // JSON filter on member attributes, so that only members whose role character is teacher
        // are returned.
        args.add(new BasicNameValuePair("targetQuery", "{\"attrs.role.character\":\"teacher\"}\n"));
        String url = UrlConfig.listIMGroupUrl();
        H.doGet(url, args, new GsonCallBack<HResult<AddressList>>() {

            @Override
            public void onComplete() throws Exception {
            }

            @Override
            public void onError(HResult<AddressList> addressListHResult, Throwable throwable) throws Exception {
            }

            @Override
            public void onNext(HResult<AddressList> hResult, boolean isCache) throws Exception {
                // Cached replies are ignored, so only a live answer with success and code 0
                // replaces the values loaded from the helper.
                if (!isCache && hResult != null && hResult.isSuccess() && hResult.getCode() == 0) {
                    AddressList add = hResult.getData();
                    HashMap<String, User> usrMap = User.setFriendship2User(add);
                    GroupTeachHelper.save(getContext(), mg.id_g, usrMap);
                    mGroupTeachIds = usrMap;
                    createUser = add.getGroupUser().getOid();
                    GroupTeachHelper.saveGroupCreateUser(getContext(), mg.id_g, createUser);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Called by the adapter through MslChatAdapterCallBack.isTeach. Only group chats can return
     * true. For role_g 300, creator "a" and uid "b" give true, uid "a" gives false, and an unknown
     * creator gives false. Other groups give true only if uid is in mGroupTeachIds.
     */
    public boolean isTeacher(String uid) {
        boolean isMsgGTeacher = false;
        if (mg.isGrp()) {
            if (mg.role_g == 300) {
                if (!TextUtils.isEmpty(createUser)) {
                    isMsgGTeacher = (!createUser.equals(uid));
                }
            } else {
                if (mGroupTeachIds != null) {
                    User u = mGroupTeachIds.get(uid);
                    if (u != null) {
                        isMsgGTeacher = true;
                    }
                }
            }
        }
        return isMsgGTeacher;
    }

    /**
     * isFav true uses the add-attention URL and false uses the cancel URL. On code 0 the change is
     * mirrored into the local favorite table and the dialog items are rebuilt. Any other code, or
     * a reply that cannot be parsed, shows a failure toast. The loading dialog is hidden on the
     * success path and on the error path.
     */
    private void reqFavorite(final boolean isFav) {
        if (mg != null) {
            String url;
            showLoading();
            if (isFav) { // 添加关注
                url = UrlConfig.getAddAttentionUrl();
            } else { // 取消关注
                url = UrlConfig.getCancelAttentionUrl();
            }
            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("t", "student"));
            args.add(new BasicNameValuePair("tid", mg.id_g));
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("_hc_", "NO"));
            L.debug("req favorite url : {}", url);
            H.doGet(url, args, new HCallback.HCacheCallback() {
                @Override
                public void onError(CBase c, String cache, Throwable err) throws Exception {
                    CToastUtil.toastShort(ctx, "请检查网络后重试");
                    hideLoading();
                }

                @Override
                public void onSuccess(CBase c, HResp res, String rs) throws Exception {
                    try {
                        if (new JSONObject(rs).getInt("code") == 0) {
                            CToastUtil.toastShort(ctx, isFav ? "关注成功" : "成功取消关注");
                            if (mg != null) {
                                if (isFav) {
                                    db.addFavoriteUser(ImDbUser.User.fromMsgG(mg));
                                } else {
                                    db.deleteFavoriteUser(mg.id_g);
                                }
                            }
                            setFavBtnStyle(isFav);
                        } else {
                            CToastUtil.toastShort(ctx, "请求失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CToastUtil.toastShort(ctx, "请求失败");

                    }
                    hideLoading();
                }

            });

        }
    }

    /**
     * groupBtnType starts at -1, which matches no case in onClick, so the group button does
     * nothing until a type is assigned.
     */
    private boolean hasDoGroupBtn = false;
    private static final int BTN_TYPE_GROUP = 0;
    private static final int BTN_TYPE_HELP = 1;
    private static final int BTN_TYPE_GUIDE = 2;
    private int groupBtnType = -1;
    private ArrayList<UserRelationship> guideRels = null;

    /**
     * Expects a reply of the form code plus a data array whose first element is a JSON string
     * holding a UserRelationship list. Only guide relations are kept, and the group button becomes
     * the guide button when at least one exists. Any parse error is swallowed, leaving the button
     * as it was.
     */
    private void handleData(String result, boolean isFromCache) {
        try {
            JSONObject obj = new JSONObject(result);
            hasDoGroupBtn = true;
            if (obj.getInt("code") == 0) {
                JSONArray jsonArray = obj.getJSONArray("data");
                Gson gson = new Gson();
                List<UserRelationship> userRels = gson.fromJson(jsonArray.getString(0),
                        new TypeToken<ArrayList<UserRelationship>>() {
                        }.getType());
                // 只处理导学关系
                guideRels = UserRelationship.getGuideRel(userRels);
                userRels.clear();
                if (guideRels != null && guideRels.size() > 0) {
                    groupBtnType = BTN_TYPE_GUIDE;
                    groupBtn.setVisibility(VISIBLE);
                    groupBtn.setImageResource(R.drawable.msl_chat_guide_study_info_btn);
                } else {
                    groupBtn.setVisibility(GONE);
                }
                L.debug("zhangsan : relationship json : {}", jsonArray.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached reply and a live reply both go through handleData, so a live answer overrides what
     * the cache showed. An error hides the group button.
     */
    private HCallback.HCacheCallback loadGuideTeacherCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            groupBtn.setVisibility(GONE);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            if (data != null) {
                handleData(data, false);
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            handleData(cache, true);
        }
    };

    /**
     * A message still stored as MS_SENDING that CommonIMService.findSending no longer returns is
     * rewritten to MS_SEND_ERR, both in db and on the list object, so the row can show as failed.
     * When no service instance exists, statuses are left untouched.
     */
    private void checkMsgStatus(List<MsgG> msgs) {
        if (CommonIMService.getInstance() != null) {
            for (MsgG msg : msgs) {
                // 发送中但已不在发送队列的消息标记为失败
                if (msg.status == ImDbI.MS_SENDING && CommonIMService.getInstance().findSending(msg.i) == null) {
                    db.update(msg.i, ImDbI.MS_SEND_ERR);
                    msg.status = ImDbI.MS_SEND_ERR;
                }
            }
        }
    }

    private IMRequestManager mIMRequestManager;

    /**
     * The adapter receives mIMRequestManager only when it is constructed, so this must be called
     * before init or initMsgRecord to take effect.
     */
    public void setIMDownloadManager(IMRequestManager imDownLoader) {
        this.mIMRequestManager = imDownLoader;
    }

    /**
     * Set only by refreshMsgRecord. On a pool thread it queries the page keyed on
     * adapter.getLastMsgId. After 300 ms on the UI thread it appends that page with addFoot. An
     * empty page ends loading and disables further loads.
     */
    protected SwipeListener.OnLoadListener loadListener = new SwipeListener.OnLoadListener() {
        @Override
        public void onLoad() {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final List<MsgG> msgs = db.listMsgGs(mg.id_g, null, false, false, adapter.getLastMsgId(), MSG_COUNT_INITIAL, false);
                    if (!CommonUtil.isEmpty(msgs)) {
                        checkMsgStatus(msgs);
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CommonUtil.isEmpty(msgs)) {
                                pullToRefreshLayout.setLoading(false);
                                pullToRefreshLayout.setLoadEnable(false);

                            } else {
                                pullToRefreshLayout.setLoading(false);
                                adapter.addFoot(msgs, false, false);
                            }
                        }
                    }, 300);
                }
            });

        }
    };

    /**
     * On a pool thread it queries the page keyed on adapter.getFirstMsgId and posts it back to be
     * prepended with addHead. An empty page turns off pull-to-refresh, so the user cannot pull
     * past the last page that exists.
     */
    protected SwipeListener.OnRefreshListener refreshListener = new SwipeListener.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final List<MsgG> msgs = db.listMsgGs(mg.id_g, true, adapter.getFirstMsgId(), MSG_COUNT_INITIAL);
                    if (!CommonUtil.isEmpty(msgs)) {
                        checkMsgStatus(msgs);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (CommonUtil.isEmpty(msgs)) {
                                pullToRefreshLayout.setRefreshing(false);
                                pullToRefreshLayout.setRefreshEnable(false);
                            } else {
                                pullToRefreshLayout.setRefreshing(false);
                                adapter.addHead(msgs);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Download progress for file messages. The MsgG carried in the extra is passed to adapter.add
     * and then to updateFileUploadRate. Other message types are ignored.
     */
    protected BroadcastReceiver im_download_process = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent it) {

            MsgG msg = (MsgG) it.getSerializableExtra("im_download_data");
            if (msg.t == ImDbI.MT_FILE) {// 更新下载进度
                adapter.add(msg);
                adapter.updateFileUploadRate(msg);
            }
        }
    };

    /**
     * Final download result. Only file messages are passed on to the adapter.
     */
    protected BroadcastReceiver im_download_result = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent it) {
            MsgG msg = (MsgG) it.getSerializableExtra("im_download_data");
            if (msg.t == ImDbI.MT_FILE) {
                adapter.add(msg);
            }
        }
    };

    /**
     * Fires for incoming traffic on this conversation and pulls any newer rows from db. In
     * ask-group mode, an ask notify of type "stop" allows a new service to start again, so the
     * next successful send starts one through on_imc_sme.
     */
    protected BroadcastReceiver on_imc_s = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            L.debug("收到消息 ");
            updateUnReadMsgs();
            if (mIsAskGroup) {
                Msg m = (Msg) it.getSerializableExtra("msg");
                if (m != null) {
                    if (m.t == ImDbI.MT_ASK_TIP_NOTIFY) {
                        AskMsg askMsg = AskMsg.get(m);
                        if (askMsg != null && "stop".equals(askMsg.getT())) {
                            mIsCanAskStartService = true;
                            mIsAskStartService = false;
                            L.debug("reset IsCanAskStartService to true");
                        }
                    }
                }
            }
        }
    };

    /**
     * Send-finished broadcast for this conversation. The local mg is the stored message row, not
     * the conversation field. In ask-group mode the flags make sure only a send made while no
     * service is running, and while starting is allowed, calls updateAskService(true).
     */
    protected BroadcastReceiver on_imc_sme = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            Msg m = (Msg) it.getSerializableExtra("msg");
            MsgG mg = db.findByMid(m.i);
            L.debug("zhangsan : message send success！");
            adapter.add(mg);

            if (mIsAskGroup && !mIsAskStartService && mIsCanAskStartService) {
                updateAskService(true);
            }
            if (needWarning) {
                requestWarning();
            }
        }
    };

    /**
     * With no service bound, the title says not connected. A "USR" status shows the plain title
     * when logged in and a connecting suffix otherwise. Other types are ignored.
     */
    protected BroadcastReceiver on_srv_cg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            if (ims == null) {
                updateTitle("(未连接)");
            } else {
                if ("USR".equals(it.getStringExtra("type"))) {
                    if (ims.getTaskStatus().isUsrLi()) {
                        updateTitle("");
                    } else {
                        updateTitle("(正在连接...)");
                    }
                    return;
                }
            }
        }
    };

    /**
     * Saved-file broadcast, handled by handleFileSaveMsg. Exceptions are swallowed so that a bad
     * extra cannot crash the receiver.
     */
    protected BroadcastReceiver on_imc_sfc = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            try {
                Msg m = (Msg) it.getSerializableExtra("msg");
                handleFileSaveMsg(m);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Upload progress. rate and status are copied from the broadcast Msg onto the stored row, and
     * that row is sent to the image or file progress update. Other types are ignored.
     */
    protected BroadcastReceiver on_imc_smp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            Msg m = (Msg) it.getSerializableExtra("msg");
            MsgG mg = db.findByMid(m.i);
            if (mg.t == ImDbI.MT_IMG) {
                mg.rate = m.rate;
                mg.status = m.status;
                adapter.updateImageUploadRate(mg);
            } else if (mg.t == ImDbI.MT_FILE) {
                mg.rate = m.rate;
                mg.status = m.status;
                adapter.updateFileUploadRate(mg);
            }
        }
    };

    /**
     * Locks on this view so overlapping calls read getLastMsgId and append one after another. It
     * fetches every row after the last shown id, with Integer.MAX_VALUE as the limit. The
     * conversation is marked read only when something was appended.
     */
    public void updateUnReadMsgs() {
        synchronized (this) {
            long id = adapter.getLastMsgId();
            List<MsgG> msgs = db.listMsgGs(mg.id_g, false, id, Integer.MAX_VALUE);
            if (msgs != null && msgs.size() > 0) {
                adapter.addFoot(msgs);
                // 执行更新未读标记
                db.markReaded(mg.id_g);
            }
            L.debug("zhangsan : add foot unread msg size : {}, id : {}", msgs == null ? 0 : msgs.size(), id);
        }

    }

    /**
     * Loads the first page with id 0L, fixes stale sending statuses, marks the conversation read,
     * and installs a new adapter. Only pull-to-refresh is wired here; newer messages arrive
     * through updateUnReadMsgs.
     */
    private void refresh() {
        mss = db.listMsgGs(mg.id_g, true, 0L, MSG_COUNT_INITIAL);
        checkMsgStatus(mss);
        db.markReaded(mg.id_g);
        adapter = new IMChatAdapter(getContext(), cls, mss, mg, mineId, mIMRequestManager, new MslChatAdapterCallBack());
        adapter.setImSrv(ims);
        cls.setAdapter(adapter);
        cls.setOnScrollListener(adapter);

        pullToRefreshLayout.setOnRefreshListener(refreshListener);
        // getCount() includes the header and footer spacers, so count minus 1 is the footer.
        // Selecting it scrolls the newest message into view at the bottom.
        cls.setSelection(cls.getCount() - 1);

    }

    /**
     * 从指定消息位置加载聊天记录
     */
    private void refreshMsgRecord(long idx) {
        mss = db.listMsgGs(mg.id_g, null, true, false, idx, MSG_COUNT_INITIAL, false);
        L.debug("zhangsan : refresh Msg idx : {}, size : {}, id_g : {}", idx, mss.size(), mg.id_g);
        checkMsgStatus(mss);
        db.markReaded(mg.id_g);
        adapter = new IMChatAdapter(getContext(), cls, mss, mg, mineId, mIMRequestManager, new MslChatAdapterCallBack());
        adapter.setImSrv(ims);
        cls.setAdapter(adapter);
        VoicePlayer.getInstance().setOnPlayListener(adapter);
        // 设置加载逻辑

        pullToRefreshLayout.setLoadEnable(true);
        pullToRefreshLayout.setOnLoadListener(loadListener);
        pullToRefreshLayout.setOnRefreshListener(refreshListener);

        cls.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                adapter.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                if (cls.getLastVisiblePosition() == cls.getCount() - 1) {
                    pullToRefreshLayout.setLoading(true);
                }
            }
        });

        cls.setSelection(0);

    }

    /**
     * The toast asks the user to check the network when there is none. It says the server is being
     * reached when the device is connected.
     */
    public void showConnectError() {

        updateTitle("(正在连线...)");

        String errorTip = "请检查网络后重试...";
        if (NetworkUtil.isNetworkConnected(getContext())) {
            errorTip = "正在连接服务器...";
        }
        CToastUtil.toastShort(getContext(), errorTip);
    }


    /**
     * Shows mg.alias_g followed by a status suffix. An empty string shows the plain name.
     */
    public void updateTitle(String msg) {
        title.setText(mg.alias_g + msg);
    }

    public void updateMsgGName() {
        title.setText(mg.alias_g);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

    }

    /**
     * Shows the send button whenever the input holds any text, and the add button when it is
     * empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (input.getText().length() > 0) {
            ib_add.setVisibility(GONE);
            ib_send.setVisibility(VISIBLE);
        } else {
            ib_send.setVisibility(GONE);
            ib_add.setVisibility(VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Empty input is ignored. When ims is missing or not logged in, the text stays in the box,
     * because clearing happens only after that check. The id returned by doSms is used to read the
     * stored row and show it at once; the send result comes later through on_imc_sme.
     */
    public void sendText() {
        if (input.getText().length() < 1) {
            return;
        }
        if (ims == null || !ims.getTaskStatus().isUsrLi()) {
            showConnectError();
            return;
        }
        String s = input.getText().toString();
        input.setText("");
        String id = ims.doSms(getMsgInfo(), mg.id_g, s);
        MsgG msgG = db.findByMid(id);
        adapter.add(msgG);
    }

    /**
     * Closes the tools panel, then on a pool thread sends each photo that has a non-empty path to
     * an existing file. One exception stops the photos that remain, because the try wraps the
     * whole loop.
     */
    public void sendImgAsync(final List<Photo> photos) {
        updateBottom_File(GONE);
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Photo p : photos) {
                        if (p == null || TextUtils.isEmpty(p.getDataPath())) {
                            continue;
                        }

                        if (new File(p.getDataPath()).exists()) {
                            sendImg(p.getDataPath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the SingleThread queue and hands the untouched file to ims.doSmsBefore. Unlike
     * sendImg, it does not check the connection first.
     */
    public void sendImgByPathAsync(final Msg msg, final String path) {
        SingleThread.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FPis fPis = F.create("file", new File(path));
                    fPis.setCached(false);
                    ims.doSmsBefore(msg, fPis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the SingleThread queue, so uploads keep the order in which they were queued. If
     * getFPis returned null or the hand-off throws, the message is marked as failed through
     * notifyMsgSendFail.
     */
    public void sendImgByBitmapAsync(final Msg msg, final Bitmap bitmap, final String path) {
        SingleThread.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FPis fPis = getFPis(bitmap);
                    fPis.setCached(false);
                    fPis.setPath(path);
                    ims.doSmsBefore(msg, fPis);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        notifyMsgSendFail(msg);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Encodes the bitmap as PNG in memory and wraps the bytes as a part named "file" called
     * "u.png", with its length taken from out.size(). For example, a 1500x2000 bitmap on a
     * 1080x1920 screen is within 2160x3840 and uses quality 100. Returns null when encoding
     * throws.
     */
    public FPis getFPis(Bitmap bm) {
        ByteArrayOutputStream out = null;
        FPis fpis = null;
        try {
            out = new ByteArrayOutputStream();
            if (bm.getWidth() <= maxWidth && bm.getHeight() <= maxHeight) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bm.compress(Bitmap.CompressFormat.PNG, 50, out);
            }
            fpis = new FPis(H.CTX, "file", "u.png", ContentType.create("image/png"), true, out.size(), new ByteArrayInputStream(out.toByteArray()));
            out.close();
        } catch (Throwable e2) {
            e2.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fpis;
    }

    public static String getCacheKey(String picPath) {
        return KEY_PREFIX + picPath;
    }

    /**
     * Called from a pool thread, so UI work goes through post. doSmsBefore records a type 2
     * message for the path. A rounded thumbnail is then cached under the message id so the row can
     * draw at once, and the row is added to the adapter. Finally a screen-sized sample is decoded
     * and queued for upload; a decode failure marks the message as failed.
     */
    public void sendImg(final String path) {
        if (ims == null || !ims.getTaskStatus().isUsrLi()) {
            post(new Runnable() {
                @Override
                public void run() {
                    showConnectError();
                }
            });
            return;
        }
        Msg msg = null;
        try {
            FInfo fInfo = new FInfo();
            fInfo.setPath(path);
            msg = ims.doSmsBefore(getMsgInfo(), mg.id_g, 2, fInfo);
            // 对发送的图片本地如内存缓存
            saveBitmapByKey(msg.i, path);

            // 刷新
            final MsgG msgG = db.findByMid(msg.i);
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.add(msgG);
                }
            });

            ImageLoader.BitmapData bd = ImageLoader.decodeSampledBitmapFromPath(path, screenWidth, screenHeight);
            if (bd == null || bd.getBitmap() == null) {
                throw new IllegalStateException("can't not load bitmap");
            }
            sendImgByBitmapAsync(msg, bd.getBitmap(), path);


        } catch (Exception e) {
            e.printStackTrace();
            if (msg != null) {
                notifyMsgSendFail(msg);
            }
        }
    }

    /**
     * Stores MS_SEND_ERR for the message and then calls ims.doSmeBroadcast with it, so the failed
     * state can be redrawn.
     */
    private void notifyMsgSendFail(Msg msg) {
        if (msg != null) {
            try {
                db.update(msg.i, ImDbI.MS_SEND_ERR);
                ims.doSmeBroadcast(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the image at the adapter's bubble size, rounds the corners with radius 40, and
     * recycles the unrounded source. The result goes into the ImageLoader memory cache under the
     * given key.
     */
    private void saveBitmapByKey(String key, String path) {
        ImageLoader.BitmapData bd = ImageLoader.decodeSampledBitmapFromPathFilterSmall(path, adapter.getMaxWidth(), adapter.getMaxHeight());
        if (bd != null && bd.getBitmap() != null) {
            Bitmap temp = bd.getBitmap();
            Bitmap bitmap = Util.toRoundCorner(temp, 40);
            bd.setBitmap(bitmap);
            temp.recycle();
            ImageLoader.getInstance().addBitmapToMemoryCache(key, bd);
        }
    }

    /**
     * Needs a uri and a logged-in service. The name is taken after the last '/' of picPath, so
     * "/storage/doc/a.pdf" gives "a.pdf", and the MIME type comes from IMFileUtils. With no
     * picPath, "unFound" and a binary type are used. The file at uri.getPath() must exist. Its
     * content is read through the ContentResolver and sent as type 3.
     */
    public void sendFile(Uri uri, String picPath) {
        if (uri == null) {
            return;
        }
        if (ims == null || !ims.getTaskStatus().isUsrLi()) {
            showConnectError();
            updateTitle("(正在连线...)");
            return;
        }
        String fileName = "unFound";
        ContentType ct = ContentType.DEFAULT_BINARY;
        try {
            if (picPath != null) {
                int nameIndex = picPath.lastIndexOf("/");
                fileName = picPath.substring(nameIndex + 1);
                L.debug("fileName : {}", fileName);
                ct = ContentType.create(IMFileUtils.getMimeType(picPath));
            }

            L.debug("file uri get path: {}", uri.getPath());
            File file = new File(uri.getPath());
            if (file.exists()) {
                long size = file.length();
                L.debug("file size: {}", size);

                // 100 * 1024 * 1024 is 104,857,600 bytes. A file of exactly that size is still
                // accepted.
                if (size > 100 * 1024 * 1024) {
                    Toast.makeText(getContext(), "文件大小不能超过100M", Toast.LENGTH_SHORT).show();
                } else {
                    InputStream is = ctx.getContentResolver().openInputStream(uri);
                    FPis fPis = F.create("file", fileName, ct, true, is);
                    fPis.setCt(ct);
                    fPis.setPath(uri.getPath());
                    fPis.setCached(false);
                    ims.doSms(getMsgInfo(), mg.id_g, 3, fPis);
                    updateBottom_File(GONE);
                }
            } else {
                Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendFile, but the stream is opened straight from the path and there is no size
     * limit. A missing file is skipped silently. In the shown code it is called only by
     * testSendFile.
     */
    public void sendFileWithoutCheck(String path) {
        if (ims == null || !ims.getTaskStatus().isUsrLi()) {
            showConnectError();
            return;
        }
        String fileName = "unFound";
        ContentType ct = ContentType.DEFAULT_BINARY;
        try {
            if (path != null) {
                int nameIndex = path.lastIndexOf("/");
                fileName = path.substring(nameIndex + 1);
                L.debug("fileName : {}", fileName);
                ct = ContentType.create(IMFileUtils.getMimeType(path));
            }

            File file = new File(path);
            if (file.exists()) {
                InputStream is = new FileInputStream(file);
                FPis fPis = F.create("file", fileName, ct, true, is);
                fPis.setCt(ct);
                fPis.setPath(path);
                fPis.setCached(false);
                ims.doSms(getMsgInfo(), mg.id_g, 3, fPis);
                updateBottom_File(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatRecord() {
    }

    /**
     * Sends the recorded file as type 4. A VoiceMsg JSON carrying the record's duration is added
     * as the extra payload.
     */
    @Override
    public void onSendRecord(Record record) {
        if (ims == null || !ims.getTaskStatus().isUsrLi()) {
            showConnectError();
            return;
        }
        try {
            File file = new File(record.getRecordPath());
            if (file.exists()) {
                ContentType ct = ContentType.create(IMFileUtils.getMimeType(record.getRecordPath()));
                FPis fPis = F.create("file", file);
                fPis.setCt(ct);
                fPis.setPath(record.getRecordPath());
                fPis.setCached(false);
                VoiceMsg voiceMsg = new VoiceMsg(fPis);
                voiceMsg.setDuration(record.getDuration());
                ims.doSms(getMsgInfo(), mg.id_g, 4, fPis, GsonUtil.toJson(voiceMsg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResetRecord() {
    }

    @Override
    public void onCancelRecord() {
    }

    /**
     * Serialises the recommendation with Gson and sends it as type 20. The stored row is then
     * shown at once.
     */
    public void sendCourseRecommend(CourseRecommend cr) {
        if (cr == null) {
            return;
        }
        if (ims == null || !ims.getTaskStatus().isUsrLi()) {
            showConnectError();
            return;
        }
        Gson gson = new Gson();
        String c = gson.toJson(cr);
        String id = ims.doSms(getMsgInfo(), mg.id_g, 20, c);
        MsgG msgG = db.findByMid(id);
        adapter.add(msgG);
    }

    /**
     * Sends the given JSON unchanged as type 117 and shows the stored row.
     */
    public void sendCourseQA(String courseQAJson) {
        if (courseQAJson == null) {
            return;
        }
        if (ims == null || !ims.getTaskStatus().isUsrLi()) {
            showConnectError();
            return;
        }
        String id = ims.doSms(getMsgInfo(), mg.id_g, 117, courseQAJson);
        MsgG msgG = db.findByMid(id);
        adapter.add(msgG);
    }

    /**
     * Created once and reused. Confirming ends the current ask service through
     * updateAskService(false).
     */
    private Dialog getEndServiceDialog() {
        if (mEndServiceDialog == null) {
            mEndServiceDialog = new CustomDialog(getContext());
            mEndServiceDialog.setText("确定结束当前服务吗？");
            mEndServiceDialog.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEndServiceDialog.dismiss();
                    updateAskService(false);
                }
            });
        }

        return mEndServiceDialog;
    }

    public void endService() {
        getEndServiceDialog().show();
    }

    /**
     * A start request is sent without any UI, since a send triggers it, and uses type "1". An end
     * request uses "2" and shows loading and toasts. A started service needs isSuccess. Code 110
     * means another teacher took the question, so starting is blocked until a "stop" notify.
     * Success or code 130 ends the service; if the local conversation is then deleted, service
     * broadcasts go out and the host finishes with result 1.
     */
    public void updateAskService(final boolean isStart) {
        try {
            if (!isStart) {
                showLoading();
            }
            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("gid", mg.id_g));
            args.add(new BasicNameValuePair("type", isStart ? "1" : "2"));
            args.add(new BasicNameValuePair("_hc_", "NO"));
            String url = UrlConfig.getAskServiceUrl();
            L.debug("url : {}", url);
            H.doGet(url, args, new GsonCallBack<HResult<Object>>() {
                @Override
                public void onNext(HResult<Object> objectHResult, boolean isCache) throws Exception {
                    if (isStart) {
                        if (objectHResult.isSuccess()) {
                            mIsAskStartService = true;
                            mIsCanAskStartService = true;
                            L.debug("start service success");
                        } else if (objectHResult.getCode() == 110) {
                            mIsCanAskStartService = false;
                            // 是被别的老师回答了
                            L.debug("had answer by other teacher");
                        }
                    } else {
                        if (objectHResult != null && (objectHResult.isSuccess() || objectHResult.getCode() == 130)) {
                            mIsAskStartService = false;
                            if (objectHResult.isSuccess()) {
                                CToastUtil.toastShort(getContext(), "你已结束该问答服务");
                            } else {
                                CToastUtil.toastShort(getContext(), "本次问答服务已结束");
                            }

                            boolean isDelete = ImDbI.loadDb_(ctx).deleteMsgGAndMarkReaded(mg.id_g);
                            if (isDelete) {
                                CommonIMService.getInstance().doNmbBroadcast();
                                CommonIMService.getInstance().doDmgBroadcast(mg.id_g);
                                ctx.setResult(1);
                                ctx.finish();
                            }
                        }
                    }
                }

                @Override
                public void onComplete() throws Exception {
                    if (!isStart) {
                        hideLoading();
                    }
                }

                @Override
                public void onError(HResult<Object> objectHResult, Throwable throwable) throws Exception {
                    if (!isStart) {
                        CToastUtil.toastShort(getContext(), "请检查网络后重试");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends wid with H.doGet. Success or code 200 clears needWarning, so a warning is marked once
     * per doWarning. A failure leaves it set, so the next send-finished broadcast tries again.
     */
    private void requestWarning() {
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        args.add(new BasicNameValuePair("wid", wid));
        args.add(new BasicNameValuePair("_hc_", "NO"));
        String url = UrlConfig.getMarkWarning();
        L.debug("requestWarning : {}", url);
        H.doGet(url, args, new GsonCallBack<HResult<Object>>() {
            @Override
            public void onNext(HResult<Object> objectHResult, boolean isCache) throws Exception {
                if (objectHResult != null && (objectHResult.isSuccess() || objectHResult.getCode() == 200)) {
                    needWarning = false;
                    L.debug("requestWarning success, code : {}", objectHResult.getCode());
                } else {
                    L.debug("requestWarning fail");
                }
            }

            @Override
            public void onComplete() throws Exception {

            }

            @Override
            public void onError(HResult<Object> objectHResult, Throwable throwable) throws Exception {
                L.debug("requestWarning fail");
            }
        });
    }

    /**
     * Only VISIBLE and GONE are handled. While the tools panel is open, the add button shows the
     * delete icon.
     */
    private void updateBottom_File(int v) {
        if (v == VISIBLE) {
            tools.setVisibility(VISIBLE);
            ib_add.setImageResource(R.drawable.msl_chat_delete);

        } else if (v == View.GONE) {
            tools.setVisibility(GONE);
            ib_add.setImageResource(R.drawable.msl_chat_add);
        }
    }

    private void updateBottom_EMotion(int v) {
        if (v == VISIBLE) {
            emoticonPicker.setVisibility(VISIBLE);
            ib_face.setImageResource(R.drawable.msl_chat_face_down);
        } else if (v == GONE) {
            emoticonPicker.setVisibility(GONE);
            ib_face.setImageResource(R.drawable.msl_chat_face);
        }
    }

    private void updateBottom_Record(int v) {
        if (v == VISIBLE) {
            recordMergeView.setVisibility(VISIBLE);
            ib_voice.setImageResource(R.drawable.msl_chat_voice_down);
        } else if (v == GONE) {
            recordMergeView.setVisibility(GONE);
            ib_voice.setImageResource(R.drawable.msl_chat_voice);
        }
    }

    /**
     * Matches the button fields by identity first, then by view id. A clicked view that matches
     * nothing falls through to the still-in-development toast.
     */
    @Override
    public void onClick(View v) {
        if (v == ib_send) {
            sendText();
        } else if (v == input) {
            hideAllTools();
        } else if (v == ib_add) {
            // isShown() is true only when the panel and all its parents are visible. Opening one
            // panel first closes the others through hideAllTools.
            if (!tools.isShown()) {
                hideKeyboard();
                hideAllTools();
                updateBottom_File(VISIBLE);
            } else {
                input.requestFocus();
                updateBottom_File(GONE);
            }
        } else if (v == groupBtn) {
            switch (groupBtnType) {
                case BTN_TYPE_GROUP:
                    startMslChatGroupAty();
                    break;
                case BTN_TYPE_HELP:
                    startMslChatHelpStudyAty();
                    break;
                case BTN_TYPE_GUIDE:
                    startMslChatGuideStudyAty();
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.msl_chat_unread_msg) {
            if (adapter != null) {
                adapter.toBottom();
            }

        } else if (v.getId() == R.id.msl_chat_cleanup_btn) {
            customDialog.show();
        } else if (v.getId() == R.id.msl_chat_tool_send_text_test) {
            testSendText();
        } else if (v.getId() == R.id.msl_chat_tool_send_photo_test) {
            testSendPhoto();
        } else if (v.getId() == R.id.msl_chat_tool_send_file_test) {
            testSendFile();
        } else if (v.getId() == R.id.msl_chat_right_btn) {
            IM.startChatSetting(ctx, mg, mg.id_g);
        } else if (v.getId() == R.id.msl_chat_voice) {
            if (!recordMergeView.isShown()) {
                hideKeyboard();
                hideAllTools();
                updateBottom_Record(VISIBLE);
            } else {
                input.requestFocus();
                updateBottom_Record(GONE);
            }
        } else if (v.getId() == R.id.msl_chat_face) {
            if (emoticonPicker.isShown()) {
                input.requestFocus();
                emoticonPicker.hide();
                updateBottom_EMotion(GONE);
            } else {
                hideKeyboard();
                hideAllTools();
                emoticonPicker.show(false);
                updateBottom_EMotion(VISIBLE);
            }
        } else {
            CToastUtil.toastShort(getContext().getApplicationContext(), "正努力研发中...");
        }
    }

    /**
     * Closes each of the three bottom panels that is showing and restores its button icon. This
     * keeps at most one panel open at a time.
     */
    public void hideAllTools() {
        if (tools.isShown()) {
            updateBottom_File(GONE);
        }
        if (emoticonPicker.isShown()) {
            updateBottom_EMotion(GONE);
        }
        if (recordMergeView.isShown()) {
            updateBottom_Record(GONE);
        }
    }

    /**
     * Item codes are 1 for record search, 2 for guide study, 3 for follow, 4 for unfollow and 5
     * for report. An anonymous login gets only [1]. A teacher who has not yet followed gets [1, 2,
     * 3, 5]. A student who already follows gets [1, 4, 5].
     */
    private ArrayList<Integer> getRightBtnTypes(boolean isFav) {
        ArrayList<Integer> types = new ArrayList<>();
        boolean isAnonymousLi = false;
        if (CommonIMService.getInstance() != null){
            if (CommonIMService.getInstance().isAnonymousLi()) {
                isAnonymousLi = true;
            }
        }
        types.add(1);
        if (!isAnonymousLi) {
            if (AppUserData.isLoginByTeacher(getContext())) { // 登录用户是老师
                types.add(2);
            }
            types.add(isFav ? 4 : 3);
            types.add(5);
        }
        return types;
    }

    /**
     * Built once. The first follow state is read from db's favorite table, and later changes come
     * through setFavBtnStyle. Each item closes the dialog before its action runs.
     */
    private IMRightBtnDialog getRightBtnDialog() {
        if (mRightBtnDialog == null) {
            boolean hasAdd;
            hasAdd = db.findFavoriteUser(mg.id_g) != null ? true : false;
            mRightBtnDialog = new IMRightBtnDialog(getContext(), getRightBtnTypes(hasAdd));
            mRightBtnDialog.setOnDialogItemClickListener(new IconDialog.OnDialogItemClickListener() {
                @Override
                public void onClick(int type, ImageView icon, TextView desc) {
                    try {
                        mRightBtnDialog.dismiss();
                        switch (type) {
                            case 1:
                                startMslChatRecordSearchAty();
                                break;
                            case 2:
                                startMslChatGuideStudyAty();
                                break;
                            case 3:
                                reqFavorite(true);
                                break;
                            case 4:
                                reqFavorite(false);
                                break;
                            case 5:
                                ThirdUtil.startReportActivity(getContext(), mg.id_g, db.getLastChatMsgIdByUid(mg.id_g, 10), "user");
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return mRightBtnDialog;
    }


    //---------------------------------------  test start -------------------------------------------
    private void testSendFile() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                for (int i = 1; i <= 10; i++) {
                    byte[] temp = new byte[i * 100];
                    try {
                        final File file = IMTestUtils.getDiskCacheDir(getContext(), "test" + i);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        for (int j = 0; j < 10000; j++) {
                            fos.write(temp);
                        }
                        fos.flush();
                        fos.close();

                        post(new Runnable() {
                            @Override
                            public void run() {
                                IMChatView.this.sendFileWithoutCheck(file.getPath());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void testSendPhoto() {
    }

    /**
     * Fills the input and calls sendText ten times, once for each numbered test line.
     */
    private void testSendText() {
        for (int i = 0; i < 10; i++) {
            input.setText("这是一条测试数据" + (i + 1));
            sendText();
        }
    }
    //---------------------------------------  test end -------------------------------------------

    private void startMslChatRecordSearchAty() {
        IMChatRecordSearchActivity.start((Activity) getContext(), mg);
    }

    private void startMslChatHelpStudyAty() {
        try {
            Intent intent = new Intent(ctx, MslChatHelpStudyInfoAty.class);
            intent.putExtra("guide_uid", uid);
            intent.putExtra("guide_portrait", mg.img_g);
            // Request code 4 sends the result to the host Activity's onActivityResult.
            ctx.startActivityForResult(intent, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startMslChatGuideStudyAty() {
        getContext().startActivity(GuideStudyActivity.getStartIntent(getContext(), mg.id_g, mg.alias_g));

    }

    /**
     * The cast requires the context to be an Activity. The result comes back to the host under
     * IMChatActivity.GROUP_CHAT_DETAIL.
     */
    private void startMslChatGroupAty() {
        Intent intent = new Intent(getContext(), IMChatGroupActivity.class);
        intent.putExtra("mg", mg);
        ((Activity)getContext()).startActivityForResult(intent, IMChatActivity.GROUP_CHAT_DETAIL);
    }


    /**
     * The adapter usually exists before the binding completes, so ims is passed to it here. The
     * connection suffix is then cleared and the service is asked to check for unread messages.
     */
    @Override
    public void onServiceConnected(ComponentName cn, IBinder ib) {
        ims = ((IMServiceBinder) ib).im();
        if (adapter != null) {
            adapter.setImSrv(ims);
        }
        L.debug("on service connected->current server status is {}", ims.getTaskStatus());
        updateTitle("");
        ims.checkUnread();
    }

    /**
     * With ims null, every send method shows the connection error until the service is bound
     * again.
     */
    @Override
    public void onServiceDisconnected(ComponentName cn) {
        ims = null;
        updateTitle("(未连接)");
    }

    /**
     * Reads the stored row and parses its content bytes as FInfo JSON. The local mg shadows the
     * conversation field. When parsing succeeds for an image, file or voice message, the status
     * from the broadcast is copied onto the row and the row is re-added to the adapter.
     */
    private void handleFileSaveMsg(Msg m) {
        MsgG mg = db.findByMid(m.i);
        if (mg.t == ImDbI.MT_IMG) {
            L.debug("图片本地保存广播 ！");
            String str = new String(mg.c);
            FInfo fInfo = FInfo.fromJson(str);
            if (fInfo != null) {
                L.debug("图片本地保存路径 : {}, m status : {}, mg status : {}", fInfo.getPath(), m.status, mg.status);
                mg.status = m.status;
                adapter.add(mg);
            }
        } else if (mg.t == ImDbI.MT_FILE || m.t == ImDbI.MT_VOICE) { // 语音复用了文件的部分逻辑
            String str = new String(mg.c);
            FInfo fInfo = FInfo.fromJson(str);
            if (fInfo != null) {
                L.debug("文件、音频本地保存路径 : {}, url : {}", fInfo.getPath(), fInfo.getUrl());
                mg.status = m.status;
                adapter.add(mg);
            }
        }
    }

    /**
     * Does nothing if already registered. Otherwise it binds to the service with BIND_AUTO_CREATE
     * and registers the receivers. Per-conversation actions end with mg.id_g, so id "g1" listens
     * for "ON_SME-g1". The service-status and download actions are shared by every chat.
     */
    public void regRec() {
        if (!registered) {
            updateTitle("(正在连线...)");
            ctx.bindService(new Intent(ctx, CommonIMService.CLS), this, Context.BIND_AUTO_CREATE);
            lbm.registerReceiver(on_imc_s, new IntentFilter("ON_IMC-A-" + mg.id_g));
            lbm.registerReceiver(on_imc_sme, new IntentFilter("ON_SME-" + mg.id_g));
            lbm.registerReceiver(on_srv_cg, new IntentFilter("SRVS_CHANGE"));
            lbm.registerReceiver(on_imc_sfc, new IntentFilter("ON_SFC-" + mg.id_g));
            lbm.registerReceiver(on_imc_smp, new IntentFilter("ON_SMP-" + mg.id_g));
            lbm.registerReceiver(im_download_process, new IntentFilter("im_download_process_action"));
            lbm.registerReceiver(im_download_result, new IntentFilter("im_download_result_action"));
            registered = true;
        }
    }


    /**
     * Call only after regRec has bound. ctx.unbindService throws IllegalArgumentException for a
     * connection that is not bound.
     */
    public void unregRec() {
        ctx.unbindService(this);
        lbm.unregisterReceiver(on_imc_s);
        lbm.unregisterReceiver(on_imc_sme);
        lbm.unregisterReceiver(on_srv_cg);
        lbm.unregisterReceiver(on_imc_sfc);
        lbm.unregisterReceiver(on_imc_smp);
        lbm.unregisterReceiver(im_download_process);
        lbm.unregisterReceiver(im_download_result);
        registered = false;
    }

    public void hideBottom() {
        bottom.setVisibility(GONE);
    }

    private void showLoading() {
        if (loading != null) {
            loading.show();
        }
    }

    private void hideLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    /**
     * Created lazily and shared by every send from this view. Once doWarning sets the warning
     * flag, it stays on for each message that follows.
     */
    public MsgInfo getMsgInfo() {
        if (msgInfo == null) {
            msgInfo = new MsgInfo();
        }
        return msgInfo;
    }

    /**
     * Stores the id used by requestWarning and flags the shared MsgInfo, so later sends carry the
     * warning.
     */
    public void doWarning(String wid) {
        this.wid = wid;
        needWarning = true;
        getMsgInfo().setWarning(true);
    }

    /**
     * Gives the adapter access back into this view: the record-mode flag, the unread-count label,
     * db writes and the teacher check.
     */
    public class MslChatAdapterCallBack extends IMChatAdapterCallback {
        @Override
        public boolean isMsgRecord() {
            return isMsgRecord;
        }

        @Override
        public TextView getUnReadMsgCountView() {
            return unReadMsgCount;
        }

        @Override
        public void updateMsgC(String i, byte[] c, int status) {
            db.update(i, c, status);
        }

        /**
         * Removes the message from db first and then from the adapter list, so the stored data and
         * the list agree.
         */
        @Override
        public void deleteMsgByMid(String mid) {
            db.deleteMsgByMid(mid);
            adapter.remove(mid);

        }

        @Override
        public boolean isTeach(String uid) {
            return IMChatView.this.isTeacher(uid);
        }
    }


}
