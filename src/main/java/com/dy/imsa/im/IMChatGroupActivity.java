/*
 * Shows and manages the settings screen for one IM group chat, taken from the ImDb.MsgG passed in
 * the "mg" intent extra. onCreate reads that record, binds the views, and relabels them by the
 * group's role_g value. It then fetches the member list from the server, and the response fills
 * owner and invite flags, course ids and the portrait grid. User actions either call the server
 * directly (toggle inviting, exit the group) or open other screens for member editing, renaming,
 * history search, reports and study details. Results flow back through onActivityResult, and this
 * screen hands its own RESULT_CODE_* values to the caller.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.AddressList;
import com.dy.imsa.bean.GroupUser;
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.im.addresslist.CreateGroupFragment;
import com.dy.imsa.im.addresslist.GroupMemberActivity;
import com.dy.imsa.im.addresslist.UserChoiceFragment;
import com.dy.imsa.service.CommonIMService;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.ui.activity.GuideStudyActivity;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.ThirdUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.imsa.view.DefaultImageView;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.SwitchButton;
import com.dy.sdk.view.dialog.LoadingDialog;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMChatGroupActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(IMChatGroupActivity.class);
    /**
     * Result codes handed back to the caller: exit is set after a successful leave, and
     * update-name is set together with the rename intent so the caller can read its "name" extra.
     */
    public static final int RESULT_CODE_EXIT_GROUP = 1;
    public static final int RESULT_CODE_UPDATE_NAME = 2;

    private static final int MAX_USER_COUNT = 40;

    private View mContent;

    private TextView mTitle;

    private int mGridImageWidth;
    // 头像
    private GridView mMemberGridView;

    private UserPortraitAdapter mAdapter;
    // 课程
    private View mCourseName;
    private TextView mCourseNameTV;

    private View mChatRecordSearch;
    private View mChatRecordClear;
    private LinearLayout lin_mUserReport;
    private LinearLayout lin_delete_mem;
    private Button mExitGroupChatBtn;

    private String mGroupID;
    private int mGroupType;
    private SwitchButton mInviteUserBtn;
    private View mInviteUserItem;

    // 学习详情入口
    private View learm_detail_layout;

    // 群组信息
    private View mAllGroup;
    private TextView mAllGroupTV;
    private TextView mAllGroupMemCount;
    private View lin_invite_user;
    private TextView mGroupNameLabelTV;

    private ImageView iv_group_name_arrow;
    private View mGroupName;
    private View mGroupNameLine;
    private TextView mGroupNameTV;

    /**
     * Group record from the "mg" extra; onCreate finishes the screen when it is null, so every
     * later method can rely on it being set.
     */
    private ImDb.MsgG mMsg;
    private Map<String, User> mUserMap;

    /**
     * Both flags stay false until loadGroupMember's response fills them; isCanAddUser and the
     * delete-member row depend on them.
     */
    private boolean mIsInviteEnable;
    private boolean mIsOwner;

    private View mNoInternet;

    private String courseId;
    private String studentId;
    private String courseName;

    private LoadingDialog loadingDialog;

    /*************** 修改群组成员界面 ****************/
    final int req_edit_member = 10;

    final int req_update_name = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_group_view);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int margin1DP = getResources().getDimensionPixelSize(R.dimen.margin_1_dp);
        this.mGridImageWidth = (dm.widthPixels - margin1DP * 10 * 10) / 4;
        // initGroupInfo must run before initViews, because initViews and initViewsByGroupType read
        // mMsg.role_g and alias_g.
        initGroupInfo();
        if (mMsg == null) {
            finish();
            return;
        }
        initViews();
        initViewsByGroupType();
        // Binds the no-internet view lazily and registers its click listener, which lets a tap
        // reload the members once the network is back.
        hideNoInternetView();
        loadGroupMember();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static existent-users state kept by IMUserChoiceFragment, so it does not
        // outlive this screen.
        IMUserChoiceFragment.resetExistentUsers();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //成功修改成员后重新刷新页面
        if (requestCode == req_edit_member && resultCode == Activity.RESULT_OK) {
            // Members were added or removed on the edit screen, so the grid and the count are
            // fetched again from the server.
            loadGroupMember();
        } else if (requestCode == req_update_name && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            if (name != null) {
                // The new name is written into mMsg, the name row and the title, and the same
                // intent is returned so the caller also gets "name".
                mMsg.alias_g = name;
                mGroupNameTV.setText(name);
                mTitle.setText(name);
                setResult(RESULT_CODE_UPDATE_NAME, data);
            }
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("聊天信息");
        mContent = findViewById(R.id.sv_content);

        mAllGroup = findViewById(R.id.ll_all_group);
        mAllGroup.setOnClickListener(this);
        mAllGroupTV = (TextView) findViewById(R.id.tv_all_group);
        mAllGroupMemCount = (TextView) findViewById(R.id.tv_all_group_mem_count);
        lin_invite_user = findViewById(R.id.lin_chat_group_invite_user);
        mGroupNameLabelTV = (TextView) findViewById(R.id.tv_group_name_label);
        mGroupName = findViewById(R.id.ll_group_name);
        mGroupName.setOnClickListener(this);
        iv_group_name_arrow = (ImageView) findViewById(R.id.iv_group_name_arrow);
        mGroupNameTV = (TextView) findViewById(R.id.tv_group_name);
        mGroupNameLine = findViewById(R.id.line_below_group_name);

        mCourseName = findViewById(R.id.ll_course_name);
        mCourseNameTV = (TextView) findViewById(R.id.tv_course_name);

        mChatRecordSearch = findViewById(R.id.chat_record_item);
        mChatRecordSearch.setOnClickListener(this);

        lin_mUserReport = (LinearLayout) findViewById(R.id.lin_user_report);
        learm_detail_layout = findViewById(R.id.learm_detail_layout);
        lin_delete_mem = (LinearLayout) findViewById(R.id.lin_group_delete_mem);

        mInviteUserItem = findViewById(R.id.layout_invite_user);

        lin_mUserReport.setOnClickListener(this);
        lin_delete_mem.setOnClickListener(this);

        mInviteUserBtn = (SwitchButton) findViewById(R.id.btn_invite_user);
        // A user toggle sends the new state to the server at once. Server-driven updates elsewhere
        // use setCheckedImmediatelyNoEvent instead of setChecked.
        mInviteUserBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestInviteUser(isChecked);
            }
        });

        mExitGroupChatBtn = (Button) findViewById(R.id.btn_exit_group_chat);

        learm_detail_layout.setOnClickListener(this);
        mExitGroupChatBtn.setOnClickListener(this);

        SelectorLoader.getInstance()
                .setBackgroundSelector(mExitGroupChatBtn, R.drawable.btn_corner_red_normal_bg,
                        R.drawable.btn_corner_red_select_bg, this);

        mMemberGridView = (GridView) findViewById(R.id.msl_chat_group_grid_view);
        mMemberGridView.setAdapter(mAdapter = new UserPortraitAdapter(this, new ArrayList<User>()));
        // The study-detail entry is shown only for role_g 300 when ThemeUtil.isTeach is true. It
        // opens only after loadGroupMember has filled courseId and studentId.
        if (mMsg.role_g == 300 && ThemeUtil.isTeach(this)) {
            learm_detail_layout.setVisibility(View.VISIBLE);
        } else {
            learm_detail_layout.setVisibility(View.GONE);
        }
    }

    private void initViewsByGroupType() {
        // Type 10 gets the 讨论组 labels and an arrow on the name row, and that row leads to renaming
        // in onClick. Type 300 hides the exit button, the report, delete and invite rows, and
        // leaves the course name empty until the server fills it. Any other type gets the 群组
        // labels without the arrow.
        if (mGroupType == 10) {
            mGroupName.setVisibility(View.VISIBLE);
            mGroupNameLine.setVisibility(View.VISIBLE);
            iv_group_name_arrow.setVisibility(View.VISIBLE);
            lin_invite_user.setVisibility(View.VISIBLE);
            mAllGroupTV.setText("讨论组成员");
            mGroupNameLabelTV.setText("讨论组名称");
            mGroupNameTV.setText(mMsg.alias_g);
            mExitGroupChatBtn.setText("退出讨论组");
            mTitle.setText("讨论组资料");
        } else if (mGroupType == 300) {
            mCourseName.setVisibility(View.VISIBLE);
            mGroupNameLine.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the button still takes up its place in the layout.
            mExitGroupChatBtn.setVisibility(View.INVISIBLE);
            lin_mUserReport.setVisibility(View.GONE);
            lin_delete_mem.setVisibility(View.GONE);
            lin_invite_user.setVisibility(View.GONE);
            mAllGroupTV.setText("全部成员");
            mCourseNameTV.setText("");
            mTitle.setText(mMsg.alias_g);
        } else {
            mGroupName.setVisibility(View.VISIBLE);
            mGroupNameLine.setVisibility(View.VISIBLE);
            iv_group_name_arrow.setVisibility(View.GONE);
            //默认显示邀请用户开关
            lin_invite_user.setVisibility(View.VISIBLE);
            mAllGroupTV.setText("群组成员");
            mGroupNameLabelTV.setText("群组名称");
            mGroupNameTV.setText(mMsg.alias_g);
            mExitGroupChatBtn.setText("退出课程群组");
            mTitle.setText("群组资料");
        }
    }

    private void setGroupCount(int groupCount) {
        String groupLiable = "";
        // Called only when the server reports more than zero members. Type 300 falls to the last
        // branch, so its earlier "全部成员" label becomes "成员". For example, 25 members in type 10
        // shows "讨论组成员" and "25人".
        if (mGroupType == 10) {
            groupLiable = "讨论组成员";
        } else if (mGroupType == 100) {
            groupLiable = "群组成员";
        } else {
            groupLiable = "成员";
        }
        mAllGroupTV.setText(groupLiable);
        mAllGroupMemCount.setText(String.valueOf(groupCount + "人"));
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.msl_chat_group_course_news_notify_btn) {
            // Flips the selected state of this view on each tap.
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }
        } else if (id == R.id.ll_all_group) {
            if (mMsg != null) {
                StudyGroup sg = StudyGroup.fromMsgG(mMsg);
                GroupMemberActivity.start(this, sg);
            }
        } else if (id == R.id.chat_record_item) {
            if (mMsg != null) {
                startActivity(CommonFragmentActivity.getStartIntent(this, IMMsgRecordFragment.class,
                        IMMsgRecordFragment.getStartBundle(mMsg.id_g)));
            }
        } else if (id == R.id.btn_exit_group_chat) {
            exitGroupChat();
        } else if (id == R.id.layout_no_internet) {
            boolean isNetworkConnected = NetworkUtil.isNetworkConnected(this);
            if (isNetworkConnected) {
                loadGroupMember();
            }
        } else if (id == R.id.lin_user_report) {//小组举报
            // Reports the group by passing its id and the last chat message id for that group,
            // read from the local database with the argument 10.
            ThirdUtil.startReportActivity(this, mMsg.id_g,
                    ImDbI.loadDb_(this).getLastChatMsgIdByUid(mMsg.id_g, 10),
                    "group");
        } else if (id == R.id.ll_group_name) {//修改小组名称
            // Renaming opens only when ImDbI.isDiscuss accepts the group; otherwise the tap does
            // nothing.
            if (ImDbI.isDiscuss(mMsg)) {
                IMChatGroupEditNameFragment.start(this, req_update_name, mMsg.id_g, mMsg.alias_g);
            }
        } else if (id == R.id.btn_invite_user) {//设置是否允许邀请用户
            // Sends the opposite of the switch's current state, so a tap on the row acts like
            // flipping the switch.
            boolean isOpen = !mInviteUserBtn.isChecked();
            requestInviteUser(isOpen);
        } else if (id == R.id.learm_detail_layout) {
            // courseId and studentId are null until a member load has succeeded, so tapping before
            // that does nothing.
            if (courseId != null && studentId != null)
                startActivity(GuideStudyActivity.getStartIntent(this, courseName, studentId, courseId));
        } else if (id == R.id.lin_group_delete_mem) {
            goDealMemAction(true);
        }
    }

    private void initGroupInfo() {
        try {
            // Any failure while reading the extra is swallowed and leaves mMsg null, which
            // onCreate treats as a reason to finish.
            mMsg = (ImDb.MsgG) getIntent().getSerializableExtra("mg");
            if (mMsg != null) {
                mGroupID = mMsg.id_g;
                String groupName = mMsg.alias_g;
                mGroupType = mMsg.role_g;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 是否可以邀请用户
     */
    private boolean isCanAddUser() {
        // Either the owner or a group that allows invites may add members, but never type 300. For
        // example, a non-owner in a type 10 group with invites on gets true, while the same user
        // in a type 300 group gets false.
        return (mIsOwner || mIsInviteEnable) && mGroupType != 300;
    }

    private boolean isOwner() {
        return mIsOwner;
    }

    /**
     * Fetches the first page of at most 40 members, with ret_total asking for the total count. It
     * is called on create, after member edits and from the no-internet view.
     */
    public void loadGroupMember() {
        showProgressDialog();
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        args.add(new BasicNameValuePair("gid", mGroupID));
        args.add(new BasicNameValuePair("ret_total", "1"));
        args.add(new BasicNameValuePair("upage", "1"));
        args.add(new BasicNameValuePair("upageCount", "40"));
        String url = UrlConfig.listIMGroupUrl();
        logger.debug("url : {}", CommonUtil.getUrl(url, args));
        // onNext handles the parsed result, onError shows a toast and possibly the offline view,
        // and onComplete always hides the progress dialog.
        H.doGet(url, args, new GsonCallBack<HResult<AddressList>>() {
            public void onNext(HResult<AddressList> hResult, boolean isCache) throws Exception {
                List<User> users = null;
                // 群组成员总数
                int groupCount = 0;
                if (hResult != null && hResult.isSuccess() && hResult.getData() != null) {
                    AddressList addressList = hResult.getData();
                    // 群组信息
                    StudyGroup studyGroup = addressList.getGroupUser();
                    if (studyGroup != null) {
                        if (mGroupType == 300) {
                            mCourseNameTV.setText(studyGroup.getCourseName());
                        }
                        // All of these come from the server's group record and feed isCanAddUser,
                        // the delete row, the invite switch and the study-detail entry.
                        mIsOwner = studyGroup.isOwner(IMChatGroupActivity.this);
                        courseId = studyGroup.getPid();
                        studentId = studyGroup.getOid();
                        courseName = null != studyGroup.getAttrs() && null != studyGroup.getAttrs().getBasic() ?
                                studyGroup.getAttrs().getBasic().getCourse_title() : "";
                        mIsInviteEnable = studyGroup.isAllowInvite();
                        // Only the owner sees the invite switch, and it is set to the server's
                        // value without sending a request.
                        if (mIsOwner) {
                            mInviteUserItem.setVisibility(View.VISIBLE);
                            mInviteUserBtn.setCheckedImmediatelyNoEvent(mIsInviteEnable);
                        }
                        groupCount = studyGroup.getCount();
                        users = User.getUsers(addressList, studyGroup.getGroupUserIds());
                        // The full member list is copied into the adapter before trimming, so the
                        // add-member picker later sees every member and not just the three shown.
                        mAdapter.setmRealUsers(users);
                        // The grid shows only the first three members. subList is a view of the
                        // full list, so the placeholder inserted below also lands in that backing
                        // list. The adapter's copy was already taken and is not affected.
                        if (users != null && users.size() > 3) {
                            users = users.subList(0, 3);
                        }
                    }
                    if (users == null) {
                        users = new ArrayList<User>();
                    }
                    // 加减号
                    if (isCanAddUser()) {
                        User addGroupUserAction = new User();
                        addGroupUserAction.setTag(false);
                        addGroupUserAction.setName("添加成员");
                        users.add(0, addGroupUserAction);
                    }
                    //删除成员
                    if (isOwner() && mGroupType != 300) {
                        lin_delete_mem.setVisibility(View.VISIBLE);
                    } else {
                        lin_delete_mem.setVisibility(View.GONE);
                    }
                    // studyGroup may be null here, and isTeacher then treats every cell as a
                    // non-teacher.
                    mAdapter.refresh(users, studyGroup);
                    mMemberGridView.setSelection(0);
                    // A zero count leaves the labels set by initViewsByGroupType untouched.
                    if (groupCount > 0) {
                        setGroupCount(groupCount);
                    }
                }
                // 隐藏无网络界面
                hideNoInternetView();
            }

            public void onComplete() throws Exception {
                hideProgressDialog();
            }

            public void onError(HResult<AddressList> hResult, Throwable e) throws Exception {
                CToastUtil.toastShort(IMChatGroupActivity.this, "请求失败, 请检查网络");
                // The offline view appears only when no result could be parsed at all; a failed
                // but parsed result just shows the toast.
                if (hResult == null) {
                    showNoInternetView();
                }
            }
        });
    }

    // 是否在请求中
    private boolean isRequesting = false;

    // 开启/关闭 邀请好友
    private void requestInviteUser(final boolean isAllow) {
        // Toggles are ignored while a request is in flight, and the switch stays disabled until
        // onComplete resets the flag.
        if (!isRequesting) {
            isRequesting = true;
            mInviteUserBtn.setEnabled(false);
            List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("gid", mGroupID));
            String attrs;
            // The new state goes to the server as the attrs JSON, with acl.public set to 1 to
            // allow invites or 0 to forbid them.
            if (isAllow) {
                attrs = "{\"acl\":{\"public\":1}}";
            } else {
                attrs = "{\"acl\":{\"public\":0}}";
            }
            args.add(new BasicNameValuePair("attrs", attrs));
            args.add(new BasicNameValuePair("_hc_", "NO"));
            String url = UrlConfig.updateGroupUrl();
            logger.debug("url : {}", CommonUtil.getUrl(url, args));
            H.doGet(url, args, new GsonCallBack<HResult<Object>>() {
                public void onNext(HResult<Object> objHResult, boolean isCache) throws Exception {
                    if (!objHResult.isSuccess()) {
                        CToastUtil.toastShort(IMChatGroupActivity.this, "请求失败");
                        // On failure the switch is put back to the state before the toggle,
                        // without sending another request.
                        mInviteUserBtn.setCheckedImmediatelyNoEvent(!isAllow);
                    }
                }

                public void onComplete() throws Exception {
                    // Runs after success or failure, so the switch is always usable again.
                    isRequesting = false;
                    mInviteUserBtn.setEnabled(true);
                }

                public void onError(HResult<Object> objHResult, Throwable e) throws Exception {
                    CToastUtil.toastShort(IMChatGroupActivity.this, "请检查网络后重试");
                    mInviteUserBtn.setCheckedImmediatelyNoEvent(!isAllow);
                }
            });
        }
    }

    private void exitGroupChat() {
        showProgressDialog();
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        // The group id is captured in a final local so the callback uses the id from the time of
        // the request.
        final String gid = mGroupID;
        args.add(new BasicNameValuePair("gid", gid));
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        logger.debug("chat group request url : {}", CommonUtil.getUrl(UrlConfig.getIMExitGroupUrl(), args));
        H.doGet(UrlConfig.getIMExitGroupUrl(), args, new HCallback.HCacheCallback() {
            public void onError(CBase cBase, String s, Throwable e) throws Exception {
                hideProgressDialog();
                CToastUtil.toastShort(IMChatGroupActivity.this, "请求失败, 请检查网络");
            }

            public void onSuccess(CBase cBase, HResp hResp, String body) throws Exception {
                hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A server code of 0 means the leave succeeded. Any other code, or a body that
                    // is not valid JSON, shows "请求失败".
                    if (jsonObject.getInt("code") == 0) {
                        // 1. 本地删除
                        boolean isDelete = ImDbI.loadDb_(IMChatGroupActivity.this).deleteMsgGAndMarkReaded(gid);
                        if (isDelete) {
                            CToastUtil.toastShort(IMChatGroupActivity.this, "成功退出");
                            // 2. 发送广播通知退出群组
                            CommonIMService.getInstance().doNmbBroadcast();
                            CommonIMService.getInstance().doDmgBroadcast(gid);
                            setResult(RESULT_CODE_EXIT_GROUP);
                            finish();
                        }
                    } else {
                        CToastUtil.toastShort(IMChatGroupActivity.this, "请求失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CToastUtil.toastShort(IMChatGroupActivity.this, "请求失败");
                }
            }
        });
    }

    private void handleContent(boolean isContent) {
        mContent.setVisibility(isContent ? View.VISIBLE : View.GONE);
    }

    /**
     * The view is looked up on first use from either showNoInternetView or hideNoInternetView. Its
     * click triggers a reload once the network is connected.
     */
    private void initNoInternetView() {
        mNoInternet = findViewById(R.id.layout_no_internet);
        mNoInternet.setOnClickListener(this);
    }

    private void showNoInternetView() {
        if (mNoInternet == null) {
            initNoInternetView();
        }
        mNoInternet.setVisibility(View.VISIBLE);
    }

    private void hideNoInternetView() {
        if (mNoInternet == null) {
            initNoInternetView();
        }
        mNoInternet.setVisibility(View.GONE);
    }

    private void showProgressDialog() {
        // A new dialog is built on every call, and the field keeps the latest one for
        // hideProgressDialog.
        loadingDialog = new LoadingDialog(this, " 加载中，请稍候... ", true);
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that is still showing, so calling it twice is harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Holds one grid cell: the portrait, the name, and roleLab, which is shown only for teachers.
     */
    static class MemberHolder extends ItemViewHolder {
        DefaultImageView iv;
        TextView nameTV;//老师或学生名称
        TextView roleLab;

        public MemberHolder(View itemView) {
            super(itemView);
            iv = (DefaultImageView) findViewById(R.id.iv_portrait);
            nameTV = (TextView) findViewById(R.id.tv_username);
            roleLab = (TextView) findViewById(R.id.roleLab);
        }
    }

    /**
     * Opens CreateGroupFragment for this group in remove mode (isMinus true) or add mode. A
     * RESULT_OK reply reloads the members through req_edit_member.
     */
    private void goDealMemAction(boolean isMinus) {
        startActivityForResult(CommonFragmentActivity.getStartIntent(IMChatGroupActivity.this,
                CreateGroupFragment.class, CreateGroupFragment.getStartBundle(mGroupID, isMinus)), req_edit_member);
    }

    /**
     * Cells follow the User tag: a non-null tag marks an action cell (false adds, true deletes),
     * and a null tag marks a real member.
     */
    class UserPortraitAdapter extends ViewHolderAdapter<User, MemberHolder> implements View.OnClickListener {
        private Drawable mDefaultUserDrawable;
        private Drawable mAddDrawable;
        private Drawable mDeleteDrawable;
        //当前群组信息
        private StudyGroup studyGroup;
        //当前真实的用户信息，方便传数据到下个页面
        private List<User> mRealUsers;

        public UserPortraitAdapter(Context context, List<User> groupMembers) {
            super(context, groupMembers);
            mDefaultUserDrawable = context.getResources().getDrawable(R.drawable.ic_default_portrait);
            mAddDrawable = context.getResources().getDrawable(R.drawable.ic_add_group_user);
            mDeleteDrawable = context.getResources().getDrawable(R.drawable.ic_delete_group_user);
        }

        /**
         * Copies the given list into the adapter's own list, so later trimming or inserting into
         * the caller's list leaves this copy unchanged.
         */
        public void setmRealUsers(List<User> realUsers) {
            if (mRealUsers == null) {
                mRealUsers = new ArrayList<>();
            }
            mRealUsers.clear();
            mRealUsers.addAll(realUsers);
        }

        public List<User> getRealUsers() {
            return mRealUsers;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.im_chat_group_member_grid_item;
        }

        @Override
        public MemberHolder onCreateViewHolder(View rootView, ViewGroup parent) {
            return new MemberHolder(rootView);
        }

        /**
         * Updates the cells, then keeps the group record used by isTeacher and by the member-click
         * handler.
         */
        public void refresh(List<User> data, StudyGroup studyGroup) {
            refresh(data);
            this.studyGroup = studyGroup;
        }

        /**
         * 判断该用户是否为老师
         */
        private boolean isTeacher(String uid) {
            // Scans every group user for a matching uid whose role character is "teacher". A null
            // group or user list, or no match, gives false.
            if (studyGroup != null && studyGroup.getUs() != null) {
                List<GroupUser> gs = studyGroup.getUs();
                for (int i = 0; i < gs.size(); i++) {
                    GroupUser g = gs.get(i);
                    if (g.getUid().equals(uid)) {
                        if (g.getAttrs() != null &&
                                g.getAttrs().getRole() != null &&
                                g.getAttrs().getRole().getCharacter().equals("teacher")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }


        public void onBindViewHolder(MemberHolder vh, User data, int position) {
            try {
                // Action cells show only the add or delete drawable, and the URL is cleared so no
                // avatar from a recycled cell is loaded.
                if (data.getTag() != null) {
                    boolean isDelete = (boolean) data.getTag();
                    vh.iv.setDefaultDrawable(isDelete ? mDeleteDrawable : mAddDrawable);
                    vh.iv.setUrl(null);
                    vh.nameTV.setText(data.getName());
                    vh.nameTV.setVisibility(View.VISIBLE);
                } else {
                    vh.iv.setDefaultDrawable(mDefaultUserDrawable);
                    vh.iv.setUrl(data.getAvatar());
                    vh.nameTV.setText(data.getName());
                    vh.nameTV.setVisibility(View.VISIBLE);
                }
                if (isTeacher(data.getId())) {
                    vh.roleLab.setVisibility(View.VISIBLE);
                } else {
                    vh.roleLab.setVisibility(View.GONE);
                }
                // Stores the position on the cell's root view under the iv_portrait key, so the
                // single shared onClick can find which item was tapped.
                vh.mParent.setTag(R.id.iv_portrait, position);
                vh.mParent.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onClick(View v) {
            try {
                int position = (int) v.getTag(R.id.iv_portrait);
                User data = mAdapter.getItem(position);
                if (data.getTag() != null) {
                    boolean isDelete = (boolean) data.getTag();
                    // Before opening the add screen, the real members (tag null) are put into a
                    // map by id and passed to UserChoiceFragment, so the picker knows who is
                    // already in the group.
                    if (!isDelete) {
                        // 创建时需要传递已存在用户
                        List<User> users = mAdapter.getRealUsers();
                        Map<String, User> mExistentUsers = new HashMap<>();
                        for (User u : users) {
                            if (u.getTag() == null) {
                                mExistentUsers.put(u.getId(), u);
                            }
                        }
                        UserChoiceFragment.setExistentUsers(mExistentUsers);
                    }
                    // true opens remove mode and false opens add mode.
                    goDealMemAction(isDelete);
                } else {
                    // A member cell opens that user's avatar action, passing whether the group
                    // record marks them as a teacher.
                    IM.clickUserAvatar(IMChatGroupActivity.this, data, mMsg, User.isTeacher(studyGroup, data.getId()), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
