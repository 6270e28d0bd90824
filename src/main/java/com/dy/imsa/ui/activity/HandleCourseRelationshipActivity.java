/*
 * Shows one course-relationship message passed in the start intent (a course transfer, a team
 * invitation, a course application review, or a course's forbidden/active state) and lets the user
 * agree to or reject it. onCreate maps the message type to one of four modes, and the mode picks
 * the layout, title, request URL and result handling. Review messages where isMyApplyInfo holds
 * and forbidden messages render straight from the message. Other modes request detail through
 * H.doGet and route the JSON to a per-mode handler that fills rows, course info and the bottom
 * buttons. Agree and reject send a second request; on code 0 the screen switches to its handled
 * state and sets RESULT_OK.
 */
package com.dy.imsa.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.activity.ClassTeachActivity;
import com.dy.imsa.activity.RoleIntroductionsActivity;
import com.dy.imsa.bean.AlertListBean;
import com.dy.imsa.bean.CourseRelationship;
import com.dy.imsa.bean.KxActivity;
import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.ThirdUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.SwitchButton;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;

public class HandleCourseRelationshipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Internal mode values chosen in handleIntent from the message's ImDbI type. They decide the
     * layout, the title, which detail and action URLs are used, and how responses are rendered.
     */
    public static final int TYPE_TRANSFER = 1;
    public static final int TYPE_INVITATION = 2;
    public static final int TYPE_REVIEW = 3;
    public static final int TYPE_FORBIDDEN = 4;

    /**
     * Value view of the teacher-team row. initTransferInfo sets it, and initStudyTeamBtn does
     * nothing while it is still null.
     */
    private TextView mStudyTeamTV;
    private EditText mRejectET;
    /**
     * Value view of the apply-status row, set in initCourseReviewInfo and rewritten after a
     * successful review request.
     */
    private TextView mApplyStatucTV;
    /**
     * Selection marker of the keep-team checkbox. Its selected state is the keep-team choice, and
     * setKeepTeamCheckBoxSelected hides it whenever it is unselected.
     */
    private View mKeepTeemCBRight;
    /**
     * Created on first use in getLoadingDialog and reused for every request.
     */
    private LoadingDialog mDialog;
    /**
     * Built on the first reject click and reused afterwards, so the reason typed earlier is still
     * in its edit box when it reopens.
     */
    private CommonDialog refuseDialog;
    private TextView tvScore;
    private TextView tvNum;
    private TextView tvAcName;
    private TextView tvAcNum;
    private SwitchButton switchButton;
    private TextView tvRetain;
    /**
     * Message read from the intent. It is non-null once onCreate gets past handleIntent, and
     * handleCourseReview writes parsed status, reason and course figures back into it.
     */
    private CourseRelationship.CourseMsg mCourseMsg;
    private View retainLayout;
    private ImageView imgQues;
    private View numLayout;
    private View activityLayout;
    /**
     * Last trimmed reason sent from the refuse dialog. After a successful invitation rejection it
     * is shown with a "我：" prefix.
     */
    private String refuseReasonStr;
    private View view_refuseReason;
    private TextView tv_refuse_reason;
    /**
     * The "idx" extra. After a transfer or invitation is handled it is passed with the new status
     * to updateLt on the ImDbI instance.
     */
    private String index;

    /**
     * Builds the intent that handleIntent expects: the message under "courseMsg", read back with
     * getSerializableExtra, and the index under "idx".
     */
    public static Intent getStartIntent(Context context, CourseRelationship.CourseMsg courseMsg, String index) {
        Intent intent = new Intent(context, HandleCourseRelationshipActivity.class);
        intent.putExtra("courseMsg", courseMsg);
        intent.putExtra("idx", index);
        return intent;
    }

    /**
     * Overwritten by handleIntent before any layout or request code reads it. If no mode matches,
     * the activity finishes instead.
     */
    private int mType = TYPE_TRANSFER;

    /**
     * Returns false when the message extra is missing or its type matches none of the four ImDbI
     * course types; onCreate then finishes without a layout. Example: MT_COURSE_REVIEW sets
     * TYPE_REVIEW, which later selects activity_course_review and the review URLs.
     */
    private boolean handleIntent() {
        boolean handle = true;
        mCourseMsg = (CourseRelationship.CourseMsg) getIntent().getSerializableExtra("courseMsg");
        index = getIntent().getStringExtra("idx");
        if (mCourseMsg != null) {
            int type = mCourseMsg.getMsgType();
            if (type == ImDbI.MT_COURSE_TRANSFER) {
                mType = TYPE_TRANSFER;
            } else if (type == ImDbI.MT_COURSE_INVITATION) {
                mType = TYPE_INVITATION;
            } else if (type == ImDbI.MT_COURSE_REVIEW) {
                mType = TYPE_REVIEW;
            } else if (type == ImDbI.MT_COURSE_FORBIDDEN) {
                mType = TYPE_FORBIDDEN;
            } else {
                handle = false;
            }
        } else {
            handle = false;
        }

        return handle;
    }

    /**
     * Three alternative panels: no network, loading and content. Each show helper below makes its
     * own panel visible and hides the other two.
     */
    private View mNoInternet;
    private View mLoading;
    private View mContent;

    /**
     * Order matters. handleIntent sets mType, which getLayoutId and getTitleInfo read.
     * initContentView can only find views after setContentView. initData runs last because it
     * fills and toggles those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!handleIntent()) {
            finish();
        } else {
            setContentView(getLayoutId());
            initCustomTitle(getTitleInfo());
            initContentView();
            initData();
        }
    }

    @LayoutRes
    private int getLayoutId() {
        int layoutId;
        switch (mType) {
            case TYPE_TRANSFER:
                layoutId = R.layout.activity_course_transfer;
                break;
            case TYPE_INVITATION:
                layoutId = R.layout.activity_course_invitation;
                break;
            case TYPE_REVIEW:
                layoutId = R.layout.activity_course_review;
                break;
            case TYPE_FORBIDDEN:
                layoutId = R.layout.activity_course_forbidden;
                break;
            default:
                layoutId = R.layout.activity_course_transfer;
                break;
        }
        return layoutId;
    }

    /**
     * For transfer and invitation, status INVATE or CANCEL selects the receiving/invitation title
     * and any other status selects the transfer/team title. Review and forbidden have fixed
     * titles.
     */
    private String getTitleInfo() {
        String titleInfo;
        String status;
        switch (mType) {
            case TYPE_TRANSFER:
                status = mCourseMsg.getStatus();
                if ("INVATE".equals(status) || "CANCEL".equals(status)) {
                    titleInfo = "课程接收信息";
                } else {
                    titleInfo = "课程转让信息";
                }
                break;
            case TYPE_INVITATION:
                status = mCourseMsg.getStatus();
                if ("INVATE".equals(status) || "CANCEL".equals(status)) {
                    titleInfo = "邀请通知详情";
                } else {
                    titleInfo = "团队通知详情";
                }
                break;
            case TYPE_REVIEW:
                titleInfo = "课程申请信息";
                break;
            case TYPE_FORBIDDEN:
                titleInfo = "课程状态详情";
                break;
            default:
                titleInfo = "消息";
                break;

        }
        return titleInfo;
    }

    /**
     * Dispatches on view id. Only the ids whose listeners were set for the current mode can arrive
     * here: the keep-team row is wired while a transfer is unhandled, and item_permission only in
     * invitation mode with a class count.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_keep_team) {
            if (mKeepTeemCBRight != null) {
                setKeepTeamCheckBoxSelected(!mKeepTeemCBRight.isSelected());
            }
        } else if (id == R.id.layout_no_internet) {
            // The no-internet panel retries only when a connection is reported; otherwise the
            // click does nothing and the panel stays.
            boolean isConnected = NetworkUtil.isNetworkConnected(this);
            if (isConnected) {
                loadRelationshipDetail();
            }

        } else if (id == R.id.btn_agree) {
            // Agreeing needs no reason, so it is sent immediately with a null reason.
            requestHandleRelationship(true, null);

        } else if (id == R.id.btn_reject) {
            // Rejecting goes through the dialog in every mode. Only invitation sends the dialog
            // text; review reads mRejectET instead, and transfer sends no reason.
            showRefuseDialog();

        } else if (id == R.id.imgQues) {
            startActivity(new Intent(this, RoleIntroductionsActivity.class));
        } else if (id == R.id.item_permission) {
            startActivity(ClassTeachActivity.getJumpIntent(this, mCourseMsg.getCid(), mCourseMsg.getRid()));
        }
    }

    /**
     * Own-application reviews and forbidden messages already carry what they need, so they skip
     * the network; everything else goes through loadRelationshipDetail, which starts with the
     * loading panel.
     */
    private void initData() {
        hideNoInternetView();
        if (mType == TYPE_REVIEW && mCourseMsg != null && mCourseMsg.isMyApplyInfo()) {
            showContent();
            initCourseReviewInfo(mCourseMsg);
        } else if (mType == TYPE_FORBIDDEN) {
            showContent();
            initCourseForbidden(mCourseMsg);
        } else {
            loadRelationshipDetail();
        }
    }

    /**
     * Inflating with a parent attaches the divider to that parent, so the returned view is the
     * parent itself, not the divider.
     */
    private View addDivider(ViewGroup parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_divider, parent);
        return view;
    }

    /**
     * Each mode's layout holds only some of these ids, and findViewById gives null for the rest.
     * That is why tvRetain, imgQues, the keep-team views and others are checked before use.
     */
    private void initContentView() {
        mNoInternet = findViewById(R.id.layout_no_internet);
        mNoInternet.setOnClickListener(this);
        mLoading = findViewById(R.id.layout_loading);
        mContent = findViewById(R.id.content);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvNum = (TextView) findViewById(R.id.tvNum);
        tvAcName = (TextView) findViewById(R.id.tvAcName);
        tvAcNum = (TextView) findViewById(R.id.tvAcNum);
        retainLayout = findViewById(R.id.retainLayout);
        tvRetain = (TextView) findViewById(R.id.tvRetain);
        switchButton = (SwitchButton) findViewById(R.id.btSw);
        imgQues = (ImageView) findViewById(R.id.imgQues);
        numLayout = findViewById(R.id.numLayout);
        activityLayout = findViewById(R.id.activityLayout);
        view_refuseReason = findViewById(R.id.lin_course_invitation_refuse_reason);
        tv_refuse_reason = (TextView) findViewById(R.id.tv_course_refuse_reason);
        if (tvRetain != null) {
            tvRetain.setTextColor(ThemeUtil.getThemeColor(this));
        }
        if (imgQues != null) imgQues.setOnClickListener(this);
        // Only the invitation layout has the permission item. Its click, which opens the class
        // teaching list, is wired only if the class-count text exists inside it.
        if (mType == TYPE_INVITATION) {
            View view = findViewById(R.id.item_permission);
            tvClassNum = (TextView) view.findViewById(R.id.tvClassNum);
            tvClassNumLayout = view.findViewById(R.id.tvClassNumLayout);
            if (tvClassNum != null) {
                view.setOnClickListener(this);
            }
        }
        if (mType == TYPE_REVIEW || mType == TYPE_FORBIDDEN) {
            activityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shown after a failed detail request; tapping it retries through onClick.
     */
    private void showNoInternetView() {
        mNoInternet.setVisibility(View.VISIBLE);
        hideLoading();
        hideContent();

    }

    private void hideNoInternetView() {
        mNoInternet.setVisibility(View.GONE);
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        hideNoInternetView();
        hideContent();
    }

    private void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    private void showContent() {
        mContent.setVisibility(View.VISIBLE);
        hideNoInternetView();
        hideLoading();
    }

    private void hideContent() {
        mContent.setVisibility(View.GONE);
    }

    /**
     * Builds mode-specific query args on top of the token and "_hc_"="NO". Example: invitation
     * adds cid, ret_c=1 and rid for the class-teach list URL, and transfer adds only tid.
     * Forbidden mode has no detail URL, so it hides loading and returns. Errors show the retry
     * panel and a toast; success goes to handleData.
     */
    private void loadRelationshipDetail() {
        showLoading();
        // With no message there is nothing to request. Loading is hidden, and because showLoading
        // already hid content and the no-internet panel, the screen stays blank.
        if (mCourseMsg == null) {
            hideLoading();
        } else {
            String url;
            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("_hc_", "NO"));

            if (mType == TYPE_INVITATION) {
                url = UrlConfig.getClassTeachList();
                args.add(new BasicNameValuePair("cid", mCourseMsg.getCid()));
                args.add(new BasicNameValuePair("ret_c", "1"));
                args.add(new BasicNameValuePair("rid", mCourseMsg.getRid()));
            } else if (mType == TYPE_TRANSFER) {
                url = UrlConfig.getIMCourseTransferDetail();
                args.add(new BasicNameValuePair("tid", mCourseMsg.getTid()));
            } else if (mType == TYPE_REVIEW) {
                url = UrlConfig.getIMCourseReviewInfo();
                args.add(new BasicNameValuePair("cid", mCourseMsg.getCid()));
                args.add(new BasicNameValuePair("tuids", mCourseMsg.getUid()));
            } else {
                hideLoading();
                return;
            }
            L.debug("url : {}", CommonUtil.getUrl(url, args));
            H.doGet(url, args, new HCallback.HCacheCallback() {
                @Override
                public void onError(CBase base, String tip, Throwable err) throws Exception {
                    showNoInternetView();
                    CToastUtil.toastShort(HandleCourseRelationshipActivity.this, "请求失败, 请检查网络");
                }

                @Override
                public void onSuccess(CBase base, HResp resp, String info) throws Exception {
                    handleData(info);
                }
            });
        }
    }

    /**
     * The load counts as successful only when "code" is 0 and the mode handler returns without
     * throwing. A non-zero code, missing "data" or any parse error leaves the content panel
     * hidden, since showLoading hid it. Transfer receives only the "data" object; invitation and
     * review re-parse the full string.
     */
    private void handleData(String info) {
        boolean isHandleSuccess = false;
        try {
            JSONObject obj = new JSONObject(info);
            int code = obj.getInt("code");
            if (code == 0) {
                JSONObject data = obj.getJSONObject("data");
                if (mType == TYPE_TRANSFER) {
                    handleCourseTransfer(data);
                    isHandleSuccess = true;
                } else if (mType == TYPE_INVITATION) {
                    handleCourseInvitation(info);
                    isHandleSuccess = true;
                } else if (mType == TYPE_REVIEW) {
                    // handleCourseReview rethrows its parsing errors, so reaching the next line
                    // marks the load as successful; an empty forms list still shows the content
                    // with nothing rendered.
                    handleCourseReview(info);
                    isHandleSuccess = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        hideLoading();
        if (isHandleSuccess) {
            showContent();
        } else {
            // A failed load still reports RESULT_OK to the caller, the same result a handled
            // message gives, and the error is only shown as a toast.
            setResult(Activity.RESULT_OK);
            CToastUtil.toastShort(this, "消息加载失败");

        }
    }

    /**
     * Colors only the leading count digits in the theme blue. Example: acNum 12 gives "12 个活动进行中"
     * with the span over offsets 0 to 2, which is "12".
     */
    private SpannableStringBuilder getAcNumberColor(int acNum) {
        String string = acNum + " 个活动进行中";
        SpannableStringBuilder builder;
        builder = new SpannableStringBuilder(string);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(ThemeUtil.getBlueThemeColor(this));
        builder.setSpan(blueSpan, 0, new String(acNum + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Joins activity titles with "、". Titles A, B, C give "A、B、C"; a null or empty list gives "".
     * If the first title is empty, the next one is appended without a separator because
     * activityName is still empty. Example: "", "B" gives "B".
     */
    private String getActivityName(List<KxActivity> list) {
        String activityName = "";
        if (list != null && !list.isEmpty()) {
            {
                try {
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            KxActivity ac = list.get(i);
                            if (TextUtils.isEmpty(activityName)) {
                                activityName += ac.getTitle();
                            } else {
                                activityName += "、" + ac.getTitle();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return activityName;
    }

    /**
     * Parses "data" into the transfer bean and its "usr" object into a uid-to-User map. From those
     * it resolves the names of the team teachers, the transferring user and the receiver, then
     * sets up the retain row, the keep-team row and the course card. Any exception propagates to
     * handleData as a load failure.
     */
    private void handleCourseTransfer(JSONObject data) throws Exception {
        mCourseTransfer = GsonUtil.getInstance().fromJson(data.toString(), CourseRelationship.CourseTransfer.class);
        Gson gson = new Gson();
        Map<String, CourseRelationship.User> map = gson.fromJson(data.getString("usr"), new TypeToken<HashMap<String, CourseRelationship.User>>() {
        }.getType());
        setActivityData(mCourseTransfer.getCredit(),mCourseTransfer.getJoined(),mCourseTransfer.getActivity());
        // WAITING shows the retain switch. A finished status (AGREED, REFUSED or CANCEL) shows
        // mode 1 as the retain text and any other mode as not retained. A null status throws here
        // and handleData reports a failed load.
        if (mCourseTransfer.getStatus().equals("WAITING")) {
            tvRetain.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);
        } else if (mCourseTransfer.getStatus().equals("AGREED") || mCourseTransfer.getStatus().equals("REFUSED") || mCourseTransfer.getStatus().equals("CANCEL")) {
            tvRetain.setText(mCourseTransfer.getMode() == 1 ? "保留" : "不保留");
            switchButton.setVisibility(View.GONE);
            tvRetain.setVisibility(View.VISIBLE);
            retainLayout.setVisibility(View.VISIBLE);
        }
        // A rejected transfer never shows the retain row, even though the branch above made it
        // visible.
        if (mCourseTransfer.getStatus().equals("REFUSED")) {
            retainLayout.setVisibility(View.GONE);
        }
        String teachers = "无";
        String transferUser = "";
        String object = "";
        boolean isKeepTeam = true;
        List<String> teamIds = mCourseTransfer.getTeamIds();
        // When the bean carries no team ids, the keys of the "access" object are used instead.
        // Example: {"u1":…, "u2":…} gives [u1, u2]. This fallback stays local and is not used by
        // the team count in initTransferInfo.
        if (CommonUtil.isEmpty(teamIds)) {
            Gson tea = new Gson();
            Map<String, Object> relation = tea.fromJson(data.getString("access"), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            teamIds = new ArrayList<String>(relation.keySet());
        }
        // Lists every team member except the transfer's uid. Example: teamIds [u1, u2] with uid u1
        // keeps only u2's User, and the names are joined by CommonUtil.toSplit with "、". If
        // filtering leaves nobody, the keep-team row is hidden. If the map or ids are empty, the
        // teacher text stays "无".
        if (!CommonUtil.isEmpty(map) && !CommonUtil.isEmpty(teamIds)) {
            List<CourseRelationship.User> userList = new ArrayList<>();
            String uid = mCourseTransfer.getUid();
            boolean isFilterSelf = uid != null;
            for (String resultKey : teamIds) {
                if (isFilterSelf) {
                    if (uid.equals(resultKey)) {
                        continue;
                    }
                }
                CourseRelationship.User user = map.get(resultKey);
                if (user != null) userList.add(user);

            }
            if (!CommonUtil.isEmpty(userList)) {
                teachers = CommonUtil.toSplit(userList, "、");
            } else {
                isKeepTeam = false;
            }

        }

        // The transferring user and the receiver resolve through the same "usr" map; an id absent
        // from it leaves that name blank.
        if (mCourseTransfer.getFuid() != null) {
            CourseRelationship.User user = map.get(mCourseTransfer.getFuid());
            if (user != null) transferUser = user.getName();
        }
        if (mCourseTransfer.getTuid() != null) {
            CourseRelationship.User user = map.get(mCourseTransfer.getTuid());
            if (user != null) object = user.getName();
        }
        initTransferInfo(teachers, transferUser, object
                , mCourseTransfer.isKeepTeam(), isKeepTeam && mCourseTransfer.isShowKeepTeam()
                , mCourseTransfer.hasHandle(), mCourseTransfer.getHasHandleInfo(this));
        handleCourseInfo(mCourseTransfer);
    }

    /**
     * Fills score, joined count, the activity names and the colored activity count. A credit of 0
     * hides the number row, and nothing here makes it visible again. Empty activity names hide
     * their line.
     */
    private void setActivityData(int credit,int joined,List<KxActivity>mProgressActivity){
        tvScore.setText(credit+"");
        tvNum.setText(joined+"");
        int acNum = 0;
        if (mProgressActivity != null) {
            acNum = mProgressActivity.size();
        }
        String activityName = getActivityName(mProgressActivity);
        tvAcName.setText(activityName + "");
        tvAcNum.setText(getAcNumberColor(acNum));
        if (credit == 0) {
            numLayout.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(activityName)){
            tvAcName.setVisibility(View.GONE);
        }else {
            tvAcName.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Parses the whole response into UserCourseClassBean. From it the method takes the owner name,
     * the class count, the role list, the status, whether the invitation is handled, and the
     * refuse reason, then fills the invitation rows and the course card. The course card gets
     * empty start and end times because none are read here.
     */
    private void handleCourseInvitation(String info) throws Exception {
        UserCourseClassBean ucb = GsonUtil.getInstance().fromJson(info, UserCourseClassBean.class);
        AlertListBean.CrsBean crs = ucb.getData().getCrs();
        String creatUid = crs.getUid();
        ucb.getData().getGs();
        Map<String, NewUserData.Data.Usr> usrs = ucb.getData().getUsr();
        // The server's opstatus wins; the message's own status is used only when opstatus is
        // empty.
        String favorite = ucb.getData().getOpstatus();
        if (TextUtils.isEmpty(favorite)) favorite = mCourseMsg.getStatus();
        String creatUser = creatUid == null ? "" : usrs.get(creatUid) == null ? "" : usrs.get(creatUid).getName();
        // An empty activity list is passed, so the count line briefly reads "0 个活动进行中" before the
        // owner text below overwrites tvAcNum.
        setActivityData(crs.getCredit(),crs.getJoined(),new ArrayList<>());
        int gs_count = ucb.getData().getGs_count();
        // With no classes, the class-count line is hidden and the permission item loses its click
        // listener, so the class list cannot be opened.
        if (gs_count > 0) {
            tvClassNumLayout.setVisibility(View.VISIBLE);
            tvClassNum.setText(gs_count + "个班级");
        } else {
            tvClassNumLayout.setVisibility(View.GONE);
            findViewById(R.id.item_permission).setOnClickListener(null);
        }
        if (TextUtils.isEmpty(creatUser)) {
            tvAcNum.setText(getString(R.string.text_course_label_owner)+""+(creatUser == null ? "" : creatUser));
        }else {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.text_course_label_owner)+"    "+creatUser);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_font_black));
            // Characters from offset 6 to the end get the black color. With the four spaces,
            // offset 6 lands at the start of the owner name only when the owner label string is
            // two characters long.
            builder.setSpan(blueSpan, 6, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAcNum.setText(builder);
        }
        UserCourseClassBean.DataBean.Role role = ucb.getData().getRole();
        UserCourseClassBean.DataBean.RoleStatus classAssistant = null; //班级助教
        UserCourseClassBean.DataBean.RoleStatus classTeacher = null;  //班级教师
        String assistant = null;  //课程助教
        if (role != null) {
            classAssistant = role.getClassAssistant();
            classTeacher = role.getClassTeacher();
            assistant = role.getAssistant();
        }
        // Builds the role text in a fixed order (class assistant, class teacher, course assistant)
        // joined by "、". All three give "班级助教、班级教师、课程助教"; a null role gives "".
        String s = "";
        if (classAssistant != null) {//班级助教不为空的时候
            s = "班级助教";
        }
        if (classTeacher != null) {//班级教师不为空的时候
            if (TextUtils.isEmpty(s)) {
                s = s + "班级教师";
            }else {
                s = s +"、班级教师";
            }

        }
        if (assistant != null) {//课程助教不为空
            if (TextUtils.isEmpty(s)) {
                s = "课程助教";
            }else {
                s = s +"、课程助教";
            }

        }
        final String creatUid2 = creatUid;
        // Only an empty status, WAITING or INVATE count as unhandled; any other status, including
        // unknown ones, shows the handled button.
        boolean hasHandle = true;
        if (TextUtils.isEmpty(favorite)) {
            hasHandle = false;
        } else if (favorite.equals("WAITING") || favorite.equals("INVATE")) {
            hasHandle = false;
        }
        UserCourseClassBean.DataBean.ExtBean ext = ucb.getData().getExt();
        String refuseReason = ext.getRefuseRemark();
        // When the operator uid maps to a known user, the reason becomes "name：reason"; otherwise
        // the bare remark is kept.
        if (!TextUtils.isEmpty(ucb.getData().getOpuid())) {
            NewUserData.Data.Usr opuidNode = usrs.get(ucb.getData().getOpuid());
            if (opuidNode != null) {
                refuseReason = opuidNode.getName() + "：" + refuseReason;
            }
        }

        initInvitationInfo(creatUser, s, ext.getRemark()
                , favorite, refuseReason
                , hasHandle
                , getStatusText(Dysso.getUid(), creatUid2, favorite)
        );

        initCourseInfo(this
                , crs.getTitle()
                , crs.getImgs() == null || crs.getImgs().isEmpty() ? "" : crs.getImgs().get(0)
                , "" + crs.getCredit()
                , "" + crs.getPeriod()
                , ""
                , ""
                , "" + crs.getJoined()
        );
    }

    /**
     * Picks the handled-button text. When myUid is non-null and differs from uid, the *_myself
     * strings are used; when they match or myUid is null, the *_other strings are used. QUIT,
     * REMOVED and REMOVE use quit_myself in both branches. Empty, WAITING and any unlisted status
     * give "".
     */
    private String getStatusText(String myUid, String uid, String favorite) {
        String statusText = "";
        if (myUid != null && !myUid.equals(uid)) {
            if (TextUtils.isEmpty(favorite)) {
                statusText = "";
            } else if ("WAITING".equals(favorite)) {
                statusText = "";
            } else if ("AGREED".equals(favorite)) {
                statusText = getString(R.string.course_relationship_desc_invitation_agree_myself);
            } else if ("REFUSED".equals(favorite)) {
                statusText = getString(R.string.course_relationship_desc_invitation_reject_myself);
            } else if ("CANCEL".equals(favorite)) {
                statusText = getString(R.string.course_relationship_desc_invitation_cancel_myself);
            } else if ("QUIT".equals(favorite) || "REMOVED".equals(favorite) || "REMOVE".equals(favorite)) {
                statusText = getString(R.string.course_relationship_desc_invitation_quit_myself);
            }
        } else {
            if (TextUtils.isEmpty(favorite)) {
                statusText = "";
            } else if ("WAITING".equals(favorite)) {
                statusText = "";
            } else if ("AGREED".equals(favorite)) {
                statusText = getString(R.string.course_relationship_desc_invitation_agree_other);
            } else if ("REFUSED".equals(favorite)) {
                statusText = getString(R.string.course_relationship_desc_invitation_reject_other);
            } else if ("CANCEL".equals(favorite)) {
                statusText = getString(R.string.course_relationship_desc_invitation_cancel_other);
            } else if ("QUIT".equals(favorite) || "REMOVED".equals(favorite) || "REMOVE".equals(favorite)) {
                statusText = getString(R.string.course_relationship_desc_invitation_quit_myself);
            }
        }
        return statusText;
    }

    /**
     * Reads the first element of "data.forms" and, if present, copies its basic info, status and
     * optional "attrs.ext.reason" into mCourseMsg. It also copies credit, start and end time and
     * joined count from "data.crs", then renders the review. isNull(0) is true for an empty array
     * too, so nothing is rendered in that case.
     */
    private void handleCourseReview(String info) throws Exception {
        try {
            JSONObject main = new JSONObject(info);
            JSONObject data = main.getJSONObject("data");
            JSONArray ja = data.getJSONArray("forms");
            if (!ja.isNull(0)) {
                JSONObject jo = ja.getJSONObject(0);
                CourseRelationship.CourseMsg.Basic basic = new CourseRelationship.CourseMsg.Basic();
                // The basic block comes from a second Gson parse of the whole response. If that
                // parse fails, an empty Basic is still stored.
                try {
                    basic.setBasic(GsonUtil.getInstance().fromJson(info, CourseRelationship.CourseReviewReason.class).getData().getForms().get(0).getMsg().getBasic());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // status and every "crs" field are required: a missing key throws, and the outer
                // catch rethrows it to handleData as a load failure. attrs and reason are optional
                // and their errors are swallowed.
                String status = jo.getString("status");

                try {
                    JSONObject attrs = jo.getJSONObject("attrs");
                    if (attrs != null) {
                        if (attrs.has("ext")) {
                            JSONObject ext = attrs.getJSONObject("ext");
                            if (ext != null) {
                                if (ext.has("reason")) {
                                    String reason = ext.getString("reason");
                                    if (reason != null) {
                                        mCourseMsg.setReason(reason);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCourseMsg.setMsg(basic);
                mCourseMsg.setStatus(status);
                JSONObject crs = data.getJSONObject("crs");
                String credit = crs.getString("credit");
                long startTime = crs.getLong("start_time");
                long endTime = crs.getLong("end_time");
                int joined = crs.getInt("joined");
                mCourseMsg.setCredit(credit);
                mCourseMsg.setStart_time(startTime);
                mCourseMsg.setEnd_time(endTime);
                mCourseMsg.setJoined(joined);
                initCourseReviewInfo(mCourseMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Maps the transfer bean's title, first image, credit, period, formatted times and joined
     * count onto the shared course card.
     */
    private void handleCourseInfo(CourseRelationship.CourseTransfer transfer) {
        initCourseInfo(this
                , transfer.getTitle()
                , transfer.getFirstImg()
                , "" + transfer.getCredit()
                , "" + transfer.getPeriod()
                , transfer.getFormatStartTime()
                , transfer.getFormatEndTime()
                , "" + transfer.getJoined()
        );
    }

    /**
     * Renders a review from mCourseMsg: course card, formatted apply status in green, the
     * rejection reason, one row per application field, and a bottom area that depends on whose
     * application it is and whether it failed.
     */
    private void initCourseReviewInfo(CourseRelationship.CourseMsg msg) {
        String status = CourseRelationship.getFormatApplyStatus(msg.getStatus());
        Map<String, String> map = msg.getApplyInfo();
        initCourseInfo(this
                , msg.getTitle()
                , msg.getFirstImg()
                , "" + msg.getCredit()
                , "" + msg.getPeriod()
                , msg.getFormatStartTime()
                , msg.getFormatEndTime()
                , "" + msg.getJoined()
        );
        mApplyStatucTV = setItemValue(R.id.item_apply_result, "申请状态", status);
        mApplyStatucTV.setTextColor(getResources().getColor(R.color.font_green));
        mApplyStatucTV.setGravity(Gravity.RIGHT);
        // The rejection reason is shown only for a failed application that has a non-null reason.
        if (msg.isApplyFail() && msg.getReason() != null) {
            TextView rejectReasonTV = (TextView) findViewById(R.id.tv_reject_reason);
            rejectReasonTV.setVisibility(View.VISIBLE);
            rejectReasonTV.setText("未通过理由: " + msg.getReason());
        }
        TextView applyLabel = (TextView) findViewById(R.id.tv_apply_info_label);
        if (CommonUtil.isEmpty(map)) {
            applyLabel.setVisibility(View.GONE);
        } else {
            applyLabel.setText(msg.isMyApplyInfo() ? "我的申请信息" : "对方的申请信息");
            LinearLayout applyInfoParent = (LinearLayout) findViewById(R.id.ll_apply_info);
            Set<Map.Entry<String, String>> set = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();

            Map.Entry<String, String> entry;
            // Dividers go only between rows. Three entries give three rows and two dividers, with
            // none after the last row.
            while (iterator.hasNext()) {
                entry = iterator.next();
                applyInfoParent.addView(addItemValue(entry.getKey() + ":", entry.getValue()));

                if (iterator.hasNext()) {
                    addDivider(applyInfoParent);
                }
            }

        }

        // 是否已处理
        boolean hasHandle = !msg.isWaitHandle();
        // Another user's application gets the handled or pending agree/reject buttons. The user's
        // own failed application gets the APPLY_AGAIN button, which opens the course detail. Any
        // other state of the user's own application just shows the bottom background.
        if (!msg.isMyApplyInfo()) {
            // 如果是别人的申请信息，需加处理那一块布局
            initBottomBtn(hasHandle, msg.isApplySuccess() ? "已同意该申请" : "已拒绝该申请");
        } else if (msg.isApplyFail()) {
            // 我的申请没有通过，显示重新申请
            initBottomBtn(hasHandle, APPLY_AGAIN);
        } else {// 我的申请信息且未被拒绝，显示该底部背景
            findViewById(R.id.bg_bottom).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders a forbidden-status message with no request. The credit string is parsed to an int,
     * and null or non-numeric text falls back to 0, which also hides the number row. Example: "3"
     * gives 3, and "2.5" throws NumberFormatException, giving 0.
     */
    private void initCourseForbidden(CourseRelationship.CourseMsg msg) {

        int credit = 0;
        try {
            if (msg.getCredit() != null)
                credit = Integer.valueOf(msg.getCredit());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setActivityData(credit, msg.getJoined(), new ArrayList<>());
        initCourseInfo(this
                , msg.getTitle()
                , msg.getFirstImg()
                , "" + msg.getCredit()
                , "" + msg.getPeriod()
                , msg.getFormatStartTime()
                , msg.getFormatEndTime()
                , "" + msg.getJoined()
        );
        dealCourseForbiddenTitle(msg);


    }

    /**
     * Switches the header between the forbidden look (text, icon, failure background and a reason
     * defaulting to a "no reason given" message) and the active look with the reason block hidden.
     */
    private void dealCourseForbiddenTitle(CourseRelationship.CourseMsg msg) {
        TextView tv_course_forbidden_text = (TextView) findViewById(R.id.tv_course_forbidden_result_text);
        ImageView iv_course_forbidden = (ImageView) findViewById(R.id.iv_course_forbidden_result_bg);
        View view_forbidden_reason = findViewById(R.id.view_course_forbidden_reason);
        TextView rejectReasonTV = (TextView) findViewById(R.id.tv_reject_reason);
        if (msg.isForbidden()) {
            view_forbidden_reason.setVisibility(View.VISIBLE);
            tv_course_forbidden_text.setText("已禁用");
            Drawable forbidden = getResources().getDrawable(R.drawable.img_white_circle_forbid);
            // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
            // to its minimum size first or the icon would not show.
            forbidden.setBounds(0, 0, forbidden.getMinimumWidth(), forbidden.getMinimumHeight());
            tv_course_forbidden_text.setCompoundDrawables(forbidden, null, null, null);
            iv_course_forbidden.setImageResource(R.drawable.img_org_auth_status_bg_fail);
            String reason = TextUtils.isEmpty(msg.getReason())?"管理员未填写禁用原因":msg.getReason();
            rejectReasonTV.setVisibility(View.VISIBLE);
            rejectReasonTV.setText(reason);
        } else {
            view_forbidden_reason.setVisibility(View.GONE);
            tv_course_forbidden_text.setText("已激活");
            Drawable check = getResources().getDrawable(R.drawable.img_white_circle_check);
            check.setBounds(0, 0, check.getMinimumWidth(), check.getMinimumHeight());
            tv_course_forbidden_text.setCompoundDrawables(check, null, null, null);
            iv_course_forbidden.setImageResource(R.drawable.img_org_auth_status_bg_success);

        }
    }

    /**
     * Compared by value in initBottomBtn, where this text turns the handled button into an enabled
     * link to the course detail page.
     */
    private final String APPLY_AGAIN = "重新申请";

    /**
     * 初始化课程信息中部信息
     *
     * @param activity       上下文环境
     * @param courseName     课程名称
     * @param url            课程的图片
     * @param credit         学分
     * @param period         课时
     * @param startTime      开始时间
     * @param endTme         结束时间
     * @param studentCount   学员人数
     */
    public void initCourseInfo(Activity activity, String courseName, String url, String credit,
                               String period, String startTime, String endTme, String studentCount) {
        // Looks views up through the passed activity. If its layout has no item_course_info, the
        // whole card is skipped.
        View view = activity.findViewById(R.id.item_course_info);

        if (view != null) {
            TextView courseNameTV = (TextView) activity.findViewById(R.id.tv_course_name);
            final org.cny.awf.view.ImageView iv = (org.cny.awf.view.ImageView) activity.findViewById(R.id.iv_course);
            final TextView courseInfo = (TextView) activity.findViewById(R.id.tv_course_info);

            courseNameTV.setText(courseName);
            iv.setUrl(url);
            courseInfo.setText(CourseRelationship.getCourseDesc(credit, period, startTime, endTme, studentCount));

            // Runs once after the first layout pass and then removes itself. If the info text ends
            // up taller than the minimum cover height, the cover image is stretched to match.
            // Example: text 220px and minimum 180px set the image height to 220px, while 150px
            // leaves it unchanged.
            courseInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    courseInfo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int minHeight = getResources().getDimensionPixelSize(R.dimen.course_cover_min_height);
                    L.debug("course info height : {}, minHeight : {}", courseInfo.getHeight(), minHeight);
                    if (courseInfo.getHeight() > minHeight) {
                        // textview的高度大于默认的图片的高度，修改图片的高度
                        ViewGroup.LayoutParams lp = iv.getLayoutParams();
                        lp.height = courseInfo.getHeight();
                        iv.requestLayout();
                    }
                }
            });
        }

    }

    /**
     * Set by handleCourseTransfer and null until a transfer detail loads. initTransferInfo reads
     * its team ids, and the action callback marks it agreed or rejected.
     */
    private CourseRelationship.CourseTransfer mCourseTransfer;

    /**
     * Fills the teacher, owner, receiver and team-count rows, then the bottom buttons and the
     * keep-team row. The count is the size of the bean's own team-id list. Example: three ids give
     * "3人", and an empty list gives "0人" even when ids were recovered from "access".
     */
    private void initTransferInfo(String teams, String transfer, String object
            , boolean isKeepTeam, boolean isShowKeepTeam
            , boolean hasHandle, String hasHandleInfo) {
        mStudyTeamTV = setItemValue(R.id.item_study_team, getString(R.string.text_course_transfer_label_teacher), teams);
        setItemValue(R.id.item_copyright_author, getString(R.string.text_course_label_owner), transfer);
        setItemValue(R.id.item_transfer_object, getString(R.string.text_course_transfer_label_object), object);
        List<String> teamIds = mCourseTransfer.getTeamIds();
        int teamCount = 0;
        if (teamIds != null && !teamIds.isEmpty()) {
            teamCount = teamIds.size();
        }
        setItemValue(R.id.item_team, getString(R.string.text_course_transfer_label_team), teamCount + "人");
        initBottomBtn(hasHandle, hasHandleInfo);
        mStudyTeamTV.setSingleLine(false);
        mStudyTeamTV.setMaxLines(2);
        mStudyTeamTV.setLineSpacing(0, 1.2f);

        initStudyTeamBtn(isKeepTeam, hasHandle, isShowKeepTeam);
    }

    /**
     * When handled, the checkbox is hidden: a kept team hides the whole row, and a team not kept
     * shows "没有保留教师团队". When unhandled, the checkbox shows pre-selected and the row toggles it via
     * onClick. isShowKeepTeam false hides the row in either case. It is called again after a
     * successful action with the checkbox's current state.
     */
    private void initStudyTeamBtn(boolean isKeepTeam, boolean hasHandle, boolean isShowKeepTeam) {
        if (mStudyTeamTV != null) {
            mStudyTeamTV.setMaxLines(2);
            TextView keepTeamTV = (TextView) findViewById(R.id.tv_keep_team);
            View keepTeamLayout = findViewById(R.id.ll_keep_team);
            View keepTeamCB = findViewById(R.id.fl_check_box);
            mKeepTeemCBRight = findViewById(R.id.cb_select);
            if (hasHandle) {
                keepTeamCB.setVisibility(View.GONE);
                if (isKeepTeam) {
                    keepTeamLayout.setVisibility(View.GONE);
                    keepTeamTV.setText("已保留教师团队");
                } else {
                    keepTeamTV.setText("没有保留教师团队");
                }

            } else {
                keepTeamCB.setVisibility(View.VISIBLE);
                keepTeamTV.setText("保留教师团队");

                keepTeamLayout.setOnClickListener(this);
                setKeepTeamCheckBoxSelected(true);
            }

            if (!isShowKeepTeam) {
                keepTeamLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selection and visibility move together, so an unselected marker is hidden rather than shown
     * empty.
     */
    private void setKeepTeamCheckBoxSelected(boolean selected) {
        if (mKeepTeemCBRight != null) {
            mKeepTeemCBRight.setSelected(selected);
            mKeepTeemCBRight.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The owner row is filled and then hidden together with line_1, since handleCourseInvitation
     * already puts the owner text in tvAcNum. Role text may wrap to two lines, and an empty remark
     * shows "无".
     */
    private void initInvitationInfo(String author, String permission, String remarks
            , String status, String reason
            , boolean hasHandle, String hasHandleInfo) {
        setItemValue(R.id.item_copyright_author, getString(R.string.text_course_label_owner), author);
        findViewById(R.id.item_copyright_author).setVisibility(View.GONE);
        findViewById(R.id.line_1).setVisibility(View.GONE);
        TextView permTV = setItemValue(R.id.item_permission, "角色", permission);
        if (permTV != null) {
            permTV.setMaxLines(2);
        }
        setItemValue(R.id.item_remarks, "备注", TextUtils.isEmpty(remarks) ? "无" : remarks);
        setRefuseReasonView(status, reason);
        initBottomBtn(hasHandle, hasHandleInfo);
    }

    /**
     * Only REFUSED makes the reason block visible, with "无" for an empty reason. Other statuses
     * leave the block as it was and never hide it.
     */
    private void setRefuseReasonView(String status, String reason) {
        if ("REFUSED".equals(status)) {
            view_refuseReason.setVisibility(View.VISIBLE);
            tv_refuse_reason.setText(TextUtils.isEmpty(reason) ? "无" : reason);
        }
    }

    private TextView setItemValue(int parentId, String key, String value) {
        return setItemValue(findViewById(parentId), key, value);
    }

    /**
     * Expects tv_key and tv_value inside parent. A null parent returns null without touching
     * anything. A key containing "教师团队" lets the value wrap up to 100 lines, and "课程教师" up to 2.
     */
    private TextView setItemValue(View parent, String key, String value) {
        TextView valueTV = null;
        if (parent != null) {
            TextView keyTV = ((TextView) parent.findViewById(R.id.tv_key));
            keyTV.setText(key);
            valueTV = (TextView) parent.findViewById(R.id.tv_value);
            if (key.contains("教师团队")) {
                valueTV.setSingleLine(false);
                valueTV.setMaxLines(100);
            }
            if (key.contains("课程教师")) {
                valueTV.setSingleLine(false);
                valueTV.setMaxLines(2);
            }

            valueTV.setText(value);

        }
        return valueTV;
    }

    /**
     * Inflated with a null root, so the row is not attached and its root layout params from XML
     * are not applied; the caller adds it to a parent.
     */
    private View addItemValue(String key, String value) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_key_value_h, null);
        setItemValue(view, key, value);
        return view;
    }

    /**
     * 是否已处理
     *
     * @param hasHandle  true 代表被处理，false 代表等待处理
     * @param clickInfo  已处理时按钮上显示的信息
     */
    private void initBottomBtn(boolean hasHandle, String clickInfo) {
        Button rejectBtn = (Button) findViewById(R.id.btn_reject);
        Button agreeBtn = (Button) findViewById(R.id.btn_agree);
        mRejectET = (EditText) findViewById(R.id.et_reject_reason);
        // A handled state always reports RESULT_OK, both when the screen opens on an already
        // handled message and after a successful action.
        if (hasHandle) {
            setResult(Activity.RESULT_OK);
        }
        if (hasHandle) {// 已处理
            // Any handled text other than APPLY_AGAIN becomes a disabled gray button carrying that
            // text, with agree hidden and the rejection edit box disabled if visible.
            if (!APPLY_AGAIN.equals(clickInfo)) {
                if (mRejectET != null && mRejectET.getVisibility() == View.VISIBLE) {
                    mRejectET.setEnabled(false);
                }
                agreeBtn.setVisibility(View.GONE);
                rejectBtn.setVisibility(View.VISIBLE);
                rejectBtn.setText(clickInfo);
                rejectBtn.setEnabled(false);
                rejectBtn.setBackgroundResource(R.drawable.shape_im_round_btn_gray_solid_normal);
                rejectBtn.setTextColor(getResources().getColor(R.color.font_gray3));

            } else {
                agreeBtn.setVisibility(View.GONE);
                rejectBtn.setVisibility(View.VISIBLE);
                rejectBtn.setText(clickInfo);
                SelectorLoader.getInstance().setBackgroundSelector(rejectBtn, R.drawable.shape_im_round_btn_green_solid_normal, R.drawable.shape_im_round_btn_green_solid_selected, this);
                rejectBtn.setTextColor(getResources().getColor(R.color.white));
                // The re-apply click opens the course detail only when the message has both a cid
                // and a title; otherwise it does nothing.
                rejectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCourseMsg != null && mCourseMsg.getCid() != null && mCourseMsg.getTitle() != null)
                            ThirdUtil.startCourseDetailActivity(HandleCourseRelationshipActivity.this, mCourseMsg.getCid(), mCourseMsg.getTitle());

                    }
                });
            }
        } else {// 未处理
            // While unhandled, both buttons route back to onClick, the reason box and the retain
            // row become visible, and agree is blue when ThemeUtil.isTeach holds and green
            // otherwise.
            if (mRejectET != null) {
                mRejectET.setVisibility(View.VISIBLE);
            }
            rejectBtn.setText("拒绝");
            agreeBtn.setText("同意");
            rejectBtn.setTextColor(getResources().getColor(R.color.color_font_black));
            agreeBtn.setTextColor(getResources().getColor(R.color.white));

            rejectBtn.setVisibility(View.VISIBLE);
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setOnClickListener(this);
            rejectBtn.setOnClickListener(this);
            if (retainLayout != null) {//显示是否保留
                retainLayout.setVisibility(View.VISIBLE);
            }
            SelectorLoader.getInstance().setBackgroundSelector(rejectBtn, R.drawable.shape_im_round_btn_green_stroke_normal, R.drawable.shape_im_round_btn_green_stroke_selected, this);
            if (ThemeUtil.isTeach(this)) {
                SelectorLoader.getInstance().setBackgroundSelector(agreeBtn, R.drawable.shape_im_round_btn_blue_solid_normal, R.drawable.shape_im_round_btn_blue_solid_selected, this);
            } else {
                SelectorLoader.getInstance().setBackgroundSelector(agreeBtn, R.drawable.shape_im_round_btn_green_solid_normal, R.drawable.shape_im_round_btn_green_solid_selected, this);
            }
        }
    }

    private Dialog getLoadingDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(this, "请求中...", false, false);
        }
        return mDialog;
    }

    private void showDialog() {
        getLoadingDialog().show();
    }

    private void hideDialog() {
        getLoadingDialog().dismiss();
    }

    /**
     * The Send button reads the trimmed dialog text into refuseReasonStr and then sends a
     * rejection with it.
     */
    private void showRefuseDialog() {
        if (refuseDialog == null) {
            CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(this);
            builder.setTitle("拒绝邀请");
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_view, null);
            final EditText etReason = (EditText) contentView.findViewById(R.id.et_dialog_content);
            etReason.setHint("说说拒绝邀请的原因吧~");
            builder.setContentView(contentView);
            builder.setRightButtonText("发送");
            builder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    refuseReasonStr = etReason.getText().toString().trim();
                    requestHandleRelationship(false, refuseReasonStr);
                }
            });
            refuseDialog = builder.build();
        }
        refuseDialog.show();
    }

    /**
     * Builds the action request on top of the token and "_hc_"="NO". Transfer picks the agree or
     * refuse URL and sends "mode" from the retain switch (1 or -1), not from isAgree. Invitation
     * sends mode 1/-1 from isAgree, the remark (null when agreeing) and rid when non-empty. Review
     * sends pass 1/0, tuid and a non-empty reason from mRejectET. Forbidden has no action, so the
     * dialog is closed at once.
     */
    private void requestHandleRelationship(final boolean isAgree, String refuseReason) {
        showDialog();
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        args.add(new BasicNameValuePair("_hc_", "NO"));

        String url;
        if (mType == TYPE_TRANSFER) {
            url = isAgree ? UrlConfig.getIMCourseTransferAgree() : UrlConfig.getIMCourseTransferRefuse();
            args.add(new BasicNameValuePair("cid", mCourseMsg.getCid()));
            args.add(new BasicNameValuePair("mode", switchButton.isChecked() ? "1" : "-1"));
        } else if (mType == TYPE_INVITATION) {
            url = UrlConfig.getIMCourseInvitationHandle();
            args.add(new BasicNameValuePair("mode", isAgree ? "1" : "-1"));
            args.add(new BasicNameValuePair("cid", mCourseMsg.getCid()));
            args.add(new BasicNameValuePair("remark", refuseReason));
            if (mCourseMsg.getRid() != null && !TextUtils.isEmpty(mCourseMsg.getRid())) {
                args.add(new BasicNameValuePair("rid", mCourseMsg.getRid()));
            }

        } else if (mType == TYPE_REVIEW) {
            url = UrlConfig.getIMCourseReviewHandle();
            args.add(new BasicNameValuePair("pass", isAgree ? "1" : "0"));
            args.add(new BasicNameValuePair("cid", mCourseMsg.getCid()));
            args.add(new BasicNameValuePair("tuid", mCourseMsg.getUid()));
            if (mRejectET != null) {
                String reason = mRejectET.getText().toString();
                if (!TextUtils.isEmpty(reason)) {
                    args.add(new BasicNameValuePair("reason", reason));
                }
            }
        } else {
            hideDialog();
            return;
        }
        L.debug("url : {}", CommonUtil.getUrl(url, args));

        H.doGet(url, args, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase base, String tip, Throwable err) throws Exception {
                hideDialog();
                CToastUtil.toastShort(HandleCourseRelationshipActivity.this, "请求失败, 请检查网络");
            }

            @Override
            public void onSuccess(CBase base, HResp resp, String info) throws Exception {
                // Only a parsable body with "code" 0 counts as success; anything else shows
                // "请求失败", and the loading dialog is closed in both cases.
                boolean isSuccess = false;
                try {
                    int code = new JSONObject(info).getInt("code");
                    if (code == 0) {
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isSuccess) {
                    setResult(Activity.RESULT_OK);
                    // Transfer marks the bean and redraws the keep-team row from the checkbox's
                    // selection. A rejection passes isShowKeepTeam false and hides the retain row.
                    // The switch is replaced by retain text read from its checked state, and the
                    // status is recorded via updateLt under index.
                    if (mType == TYPE_TRANSFER) {
                        if (mCourseTransfer != null) {
                            if (isAgree) {
                                mCourseTransfer.markAgree();
                                // initStudyTeamBtn is given hasHandle true and isShowKeepTeam
                                // true, so a selected checkbox hides the keep-team row and an
                                // unselected one shows the "not kept" text.
                                initStudyTeamBtn(mKeepTeemCBRight.isSelected(), true, true);
                            } else {
                                mCourseTransfer.markReject();
                                initStudyTeamBtn(mKeepTeemCBRight.isSelected(), true, false);
                                retainLayout.setVisibility(View.GONE);
                            }
                            initBottomBtn(true, mCourseTransfer.getHasHandleInfo(HandleCourseRelationshipActivity.this));
                        }
                        switchButton.setVisibility(View.GONE);
                        tvRetain.setVisibility(View.VISIBLE);
                        tvRetain.setText(switchButton.isChecked() ? "保留" : "不保留");
                        ImDbI imd = ImDbI.loadDb_(HandleCourseRelationshipActivity.this);
                        imd.updateLt(index,isAgree?"AGREED":"REFUSED");
                    } else if (mType == TYPE_INVITATION) {
                        // The reason block appears only for a rejection, as "我：" plus the text
                        // sent. The button text compares the current uid with the message uid
                        // through getStatusText, and the new status goes to updateLt like the
                        // transfer branch.
                        setRefuseReasonView(isAgree ? "AGREED" : "REFUSED", "我：" + refuseReasonStr);
                        initBottomBtn(true, getStatusText(Dysso.getUid(), mCourseMsg.getUid(), isAgree ? "AGREED" : "REFUSED"));
                        ImDbI imd = ImDbI.loadDb_(HandleCourseRelationshipActivity.this);
                        imd.updateLt(index,isAgree?"AGREED":"REFUSED");
                    } else if (mType == TYPE_REVIEW) {
                        // Review updates only the button and the apply-status text; no updateLt
                        // call is made for reviews.
                        initBottomBtn(true, isAgree ? "已同意该申请" : "已拒绝该申请");
                        if (mApplyStatucTV != null) {
                            mApplyStatucTV.setText(isAgree ? "已通过审核" : "审核不通过");
                        }
                    }

                } else {
                    CToastUtil.toastShort(HandleCourseRelationshipActivity.this, "请求失败");
                }
                hideDialog();
            }
        });
    }

    /**
     * Found in initContentView only in invitation mode and used by handleCourseInvitation to show
     * or hide the class count.
     */
    private TextView tvClassNum;
    private View tvClassNumLayout;

}
