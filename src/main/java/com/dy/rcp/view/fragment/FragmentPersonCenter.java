package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.aldeza.util.ScreenUtil;
import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.imsa.ui.fragment.AlertsListFragment;
import com.dy.rcp.activity.CircleActivity;
import com.dy.rcp.activity.SettingActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.activity.wallet.MyWalletActivity;
import com.dy.rcp.bean.LoadPersonageBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.im.IMService;
import com.dy.rcp.module.order.activity.OrderBuyersListActivity;
import com.dy.rcp.module.order.activity.OrderSellersListActivity;
import com.dy.rcp.module.qa.activity.ActivityQaCourseList;
import com.dy.rcp.module.recruitment.activity.FindJobActivity;
import com.dy.rcp.module.recruitment.activity.JobWantedActivity;
import com.dy.rcp.module.recruitment.activity.ResumeActivity;
import com.dy.rcp.module.renaren.activity.ActivityRenarenTestList;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.UserUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.fragment.ChoiceCityFragment;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.AuthActivityNew;
import com.dy.sso.activity.AuthResultActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.activity.OrganizationAuthActivity;
import com.dy.sso.activity.OrganizationAuthListActivity;
import com.dy.sso.activity.UpdateUserInfoActivity;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.UserOrganizationListBean;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.sso.view.LogoutListener;
import com.dy.sso.view.SSOListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人中心
 */

public class FragmentPersonCenter extends Fragment implements View.OnClickListener {

    private SimpleDraweeView imgHead, iv_change_identity;
    private TextView tvName, tv_my_circle_number;
    private RelativeLayout rltSetting, rltChange, rltOrder, rel_my_circle,
            rel_discuss_security, rel_org, rel_wallet;
    private TextView tvChange;
    private ImageView imgChange, imgUserIcon;
    private ProgressBar mProgressBar;

    private TextView tvStatus, tv_person_label;
    private LoadingDialog loadingDialog;

    private RelativeLayout relFindJob, relDropBox, relResume, rltToBeTeacher;

    private LinearLayout lin_title_Me;


    private View rel_qa;
    private View mRlRenaren;

    private View mainView;
    private View view_top_only_student;

    private View mTopLine;

    private UserInfo userInfo;

    private LogUtil logUtil;

    //机构申请弹框
    private CommonDialog orgDialog;
    private boolean isLogin;
    private boolean isTourist;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls so it is inflated, bound and filled only
        // once. When reused it must be detached from its previous parent first, because Android
        // refuses to add a view that already has a parent.
        if (mainView == null) {
            mainView = inflater
                    .inflate(R.layout.activity_person_center, container, false);
            initView(mainView);
            initDatas();

            //初始化log
            logUtil = new LogUtil("FragmentPersonCenter");
        } else {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
        }
        return mainView;
    }

    /**
     * @param showTitle 是否显示标题
     * @return
     */
    public static FragmentPersonCenter getInstance(boolean showTitle) {
        // The flag travels in the arguments Bundle, which the framework keeps when it recreates
        // the fragment.
        FragmentPersonCenter fpc = new FragmentPersonCenter();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTitle", showTitle);
        fpc.setArguments(bundle);

        return fpc;
    }

    /**
     * 初始化视图
     *
     * @param mainView 主视图
     */
    private void initView(View mainView) {
        //顶部分割线
        mTopLine = mainView.findViewById(R.id.topLine);
        view_top_only_student = mainView.findViewById(R.id.lin_top_only_student);
        imgHead = (SimpleDraweeView) mainView.findViewById(R.id.img_head);

        tvName = (TextView) mainView.findViewById(R.id.tv_name);
        tv_person_label = (TextView) mainView.findViewById(R.id.tv_person_label);
        lin_title_Me = (LinearLayout) mainView.findViewById(R.id.lin_person_title_me);
        rltSetting = (RelativeLayout) mainView.findViewById(R.id.rlt_setting);
        rltChange = (RelativeLayout) mainView.findViewById(R.id.rlt_change);
        tvChange = (TextView) mainView.findViewById(R.id.tv_change);
        imgChange = (ImageView) mainView.findViewById(R.id.img_change);
        rltOrder = (RelativeLayout) mainView.findViewById(R.id.rlt_order);
        rel_qa = mainView.findViewById(R.id.rel_qa);
        mRlRenaren = mainView.findViewById(R.id.rlRenaren);
        relResume = (RelativeLayout) mainView.findViewById(R.id.rel_resume);
        relDropBox = (RelativeLayout) mainView.findViewById(R.id.rel_DropBox);
        relFindJob = (RelativeLayout) mainView.findViewById(R.id.rel_findJob);
        rltToBeTeacher = (RelativeLayout) mainView.findViewById(R.id.rlt_teacher_status);
        imgUserIcon = (ImageView) mainView.findViewById(R.id.img_user_photo);
        tvStatus = (TextView) mainView.findViewById(R.id.tv_status);
        mProgressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        rel_my_circle = (RelativeLayout) mainView.findViewById(R.id.rel_my_circle);
        tv_my_circle_number = (TextView) mainView.findViewById(R.id.tv_my_circle_number);
        rel_discuss_security = (RelativeLayout) mainView.findViewById(R.id.rel_discuss_security);
        // This lookup is assigned to a local only and is not kept.
        TextView view = (TextView) mainView.findViewById(R.id.tv_circle);
        rel_wallet = (RelativeLayout) mainView.findViewById(R.id.rel_wallet);
        iv_change_identity = (SimpleDraweeView) mainView.findViewById(R.id.iv_change_identity);
        rel_org = (RelativeLayout) mainView.findViewById(R.id.rel_org);

        relFindJob.setOnClickListener(this);
        relResume.setOnClickListener(this);
        relDropBox.setOnClickListener(this);
        rel_org.setOnClickListener(this);
        rel_qa.setOnClickListener(this);
        mRlRenaren.setOnClickListener(this);
        imgHead.setOnClickListener(this);
        tvName.setOnClickListener(this);
        rltSetting.setOnClickListener(this);
        iv_change_identity.setOnClickListener(this);
        rel_discuss_security.setOnClickListener(this);
        lin_title_Me.setOnClickListener(this);
        rltChange.setOnClickListener(this);
        rltOrder.setOnClickListener(this);
        rltToBeTeacher.setOnClickListener(this);
        rel_my_circle.setOnClickListener(this);
        rel_wallet.setOnClickListener(this);
        // The title bar is padded by the status bar height, so its content stays below the status
        // bar when the layout draws underneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置沉浸式状态栏高度
            lin_title_Me.setPadding(0, ScreenUtil.getStatusHeight(getContext()), 0, 0);
        }
    }


    /***
     * 做相关的显示·隐藏
     * 未登录、游客：隐藏身份切换按钮
     * 老师登录与学生登录显示不同的入口
     */
    private void initDatas() {
        // Renaren is made visible again on every call, because initDatas reruns on each resume. It
        // is hidden only for a teacher login.
        mRlRenaren.setVisibility(View.VISIBLE);

        // There are three states: no session, tourist, and full login. A full login is further
        // split into teacher and student by the stored login-role flag.
        if (!Dysso.isSessionValid()) {
            rel_qa.setVisibility(View.GONE);
            //只是学生的顶部视图，显示
            view_top_only_student.setVisibility(View.VISIBLE);
            //身份切换按钮，未登录时，隐藏
            iv_change_identity.setVisibility(View.GONE);
            mTopLine.setVisibility(View.VISIBLE);
            tv_person_label.setText(getResources().getString(R.string.personal_text_default_data));
        } else if (Dysso.isTourist()) {
            rel_qa.setVisibility(View.GONE);
            //只是学生的顶部视图，显示
            view_top_only_student.setVisibility(View.VISIBLE);
            //身份切换按钮，游客时，隐藏
            iv_change_identity.setVisibility(View.GONE);
            mTopLine.setVisibility(View.VISIBLE);
            tv_person_label.setText(getResources().getString(R.string.personal_text_supply_data));
        } else {
            if (SpUtil.isLoginByTeacher(getActivity())) {
                //老师登录
                imgChange.setImageResource(R.drawable.ic_student);
                tvChange.setText(getString(R.string.gotolearmCenten));
                iv_change_identity.setImageResource(R.drawable.img_change_student_label);
                //只是学生的顶部视图，隐藏
                view_top_only_student.setVisibility(View.GONE);
                mTopLine.setVisibility(View.GONE);
                rel_qa.setVisibility(View.VISIBLE);
                //身份切换按钮，显示
                iv_change_identity.setVisibility(View.VISIBLE);
                tv_person_label.setText(getResources().getString(R.string.personal_text_edit_data));
                mRlRenaren.setVisibility(View.GONE);
            } else {
                rel_qa.setVisibility(View.GONE);
                mTopLine.setVisibility(View.VISIBLE);

                //学生身份
                view_top_only_student.setVisibility(View.VISIBLE);
                imgChange.setImageResource(R.drawable.ic_teacher);
                tvChange.setText(getString(R.string.gotoTeachCenten));
                iv_change_identity.setImageResource(R.drawable.img_change_teacher_label);

                //身份切换按钮，显示
                iv_change_identity.setVisibility(View.VISIBLE);
                tv_person_label.setText(getResources().getString(R.string.personal_text_edit_data));

            }
        }

    }


    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tourist may only open orders, the discussion page, settings, job search and the
        // wallet. Any other click goes to account binding and stops there.
        if (isTourist && id != R.id.rlt_order && id != R.id.rel_discuss_security
                && id != R.id.rlt_setting && id != R.id.rel_findJob
                && id != R.id.rel_wallet) {
            Dysso.startToBindAccount(getActivity());
            return;
        }

        if (id == R.id.img_head || id == R.id.lin_person_title_me) {
            if (!isLogin) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), UpdateUserInfoActivity.class);
                startActivity(intent);
            }
        }
        //切换老师/学生身份
        else if (id == R.id.rlt_change || id == R.id.iv_change_identity) {
            if (SpUtil.isLoginByTeacher(getActivity())) {
                changeToStudent();
                ToastUtil.toastShort(getString(R.string.welcomeStudentPage));
            } else {
                // A student with no session is sent to login instead of being switched to the
                // teacher side.
                if (!Dysso.isSessionValid()) {
                    Dysso.createInstance(getContext()).login(getContext(), null);
                } else {
                    changeToTeacher();
                    ToastUtil.toastShort(getString(R.string.welcomeTeachPage));
                    // These static fields are reset before the teacher side starts.
                    com.dy.imsa.ui.fragment.AlertsListFragment.SCID = "";
                    AlertsListFragment.SGID = "";
                }
            }
        }
        //昵称登录页
        else if (id == R.id.tv_name) {
            if (!Dysso.isSessionValid()) {
                Dysso.createInstance(getActivity()).login(getContext(), new SSOListener() {
                    @Override
                    public void onComplete(SSOHTTP ssohttp) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                if (isTourist) {
                    Dysso.startToBindAccount(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), UpdateUserInfoActivity.class);
                    startActivity(intent);
                }
            }
        }
        //跳转到老师订单页 or 学生订单页
        else if (id == R.id.rlt_order) {
            if (!isLogin) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                //校验是学生还是老师
                if (SpUtil.isLoginByTeacher(getActivity())) {
                    startActivity(new Intent(getContext(), OrderSellersListActivity.class));
                } else {
                    startActivity(new Intent(getContext(), OrderBuyersListActivity.class));
                }
            }
        }
        //老师验证状态
        else if (id == R.id.rlt_teacher_status) {
            if (!isLogin) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                //未认证，跳转到认证页,否则，跳转到结果页
                if (passStatus == 0) {
                    startActivity(new Intent(getActivity(), AuthActivityNew.class));
                } else {
                    startActivity(new Intent(getActivity(), AuthResultActivity.class));
                }
            }
        }
        //跳转到我的圈子
        else if (id == R.id.rel_my_circle) {
            if (!Dysso.isSessionValid()) {
                // With no session, this reuses the name click, which opens the login flow.
                tvName.performClick();
            } else {
                startActivity(CircleActivity.getStartIntent(getActivity(), 1));
            }
        }
        //我的吐槽
        else if (id == R.id.rel_discuss_security) {
            if (!isLogin) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(WebViewActivity.getStartIntent(getContext(), Config.getBBSUrl(), "我的吐槽"));
            }
        }
        //跳转到设置页
        else if (id == R.id.rlt_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
        //机构认证
        else if (id == R.id.rel_org) {
            if (!Dysso.isSessionValid()) {
                Dysso.createInstance(getContext()).login(getContext(), null);
            } else {
                judgeOrg();
            }
        }
        //简历——跳转到简历页
        else if (id == R.id.rel_resume) {
            if (!Dysso.isSessionValid()) {
                Dysso.createInstance(getContext()).login(getContext(), null);

            } else {
                Intent intent = ResumeActivity.getStartMineIntent(getActivity(), Dysso.getToken() ,"我的简历", true);
                startActivity(intent);
            }
        }
        //找工作跳转到职位列表页
        else if (id == R.id.rel_findJob) {
            startActivity(new Intent(getContext(), FindJobActivity.class));
        }
        //求职——跳转到我的求职
        else if (id == R.id.rel_DropBox) {
            if (!Dysso.isSessionValid()) {
                Dysso.createInstance(getContext()).login(getContext(), null);
            } else {
                Intent intent = new Intent(getContext(), JobWantedActivity.class);
                startActivity(intent);
            }

        }
        //跳转到钱包
        else if (id == R.id.rel_wallet) {
            if (!isLogin) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getContext(), MyWalletActivity.class);
                startActivity(intent);
            }
        }
        //跳转到我的问答列表
        else if (id == R.id.rel_qa) {
            if (!isLogin) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getContext(), ActivityQaCourseList.class);
                startActivity(intent);
            }
        }
        //跳转到人人考试列表
        else if (id == R.id.rlRenaren) {
            if (!isLogin) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getContext(), ActivityRenarenTestList.class);
                startActivity(intent);
            }
        }

    }


    /**
     * 判断机构认证状态，是否弹出AlertDialog
     */
    private void judgeOrg() {
        // While the loading dialog is showing, further clicks start no second request.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            createProgressDialog();
            String url = Config.getOrgList(0, 10);
            H.doGet(url, new OrgListHCall());
        }
    }


    private void createProgressDialog() {
        loadingDialog = new LoadingDialog(getActivity(), getString(R.string.loadingWait));
        loadingDialog.show();
    }

    private void hideProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 点击机构认证
     */
    private void clickOrgAuth() {
        if (Dysso.getUserInfo() != null) {
            int nameAuthStatus = Dysso.getUserInfo().getPass();
            // Status 3 means certified. Any other value shows the real-name prompt instead of the
            // organisation form.
            if (nameAuthStatus == 3) {
                startActivityForResult(OrganizationAuthActivity.getJumpIntent(getActivity()), 1);
            } else {
                showPromptAuth(nameAuthStatus);
            }
        } else {
            CToastUtil.toastShort(getActivity().getApplicationContext(), "登录信息已过期，请重新登录");
        }
    }

    /**
     * 提示实名认证
     *
     * @param nameAuthStatus 0:未认证
     */
    private void showPromptAuth(int nameAuthStatus) {
        // Only 0, 1 and 2 have prompt text. Any other value reaches the dialog with empty content.
        String content = "";
        String statusText = "实名认证";
        if (nameAuthStatus == 0) {
            content = "为了确保您的身份信息，机构认证需要实名认证通过后才能继续操作";
        } else if (nameAuthStatus == 1) {
            content = "我们正在积极审核您的实名认证信息，机构认证需要实名认证通过后才能继续操作";
        } else if (nameAuthStatus == 2) {
            content = "您的实名认证信息未通过，机构认证需要实名认证通过后才能继续操作";
        }

        // The dialog is built once. Later calls only replace its text before showing it again.
        if (orgDialog == null) {
            CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(getActivity());
            builder.setTitle("提示");
            builder.setContentText(content);
            builder.setRightButtonText(statusText);
            builder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    if (nameAuthStatus == 0) {
                        startActivity(new Intent(getActivity(), AuthActivityNew.class));
                    } else {
                        startActivity(new Intent(getActivity(), AuthResultActivity.class));
                    }
                }
            });
            orgDialog = builder.build();
        } else {
            orgDialog.setContentText(content);
        }
        orgDialog.show();

    }

    /**
     * 断开IM连接
     */
    private void disconnectImSrv() {
        // 断开IM服务器
        if (getActivity() instanceof StudentMainActivity) {
            StudentMainActivity sma = (StudentMainActivity) getActivity();
            sma.invokeFragmentIMBroadCast(false);
        } else if (getActivity() instanceof TeacherMainActivity) {
            TeacherMainActivity tma = (TeacherMainActivity) getActivity();
            tma.invokeFragmentIMBroadCast(false);
        }
    }


    /**
     * 处理切换前的数据
     */
    private void handleData() {
        //清除当前用户的消息通知
        IMService.clearIMNotify(getActivity());
    }


    /**
     * 切换到学生身份
     */

    private void changeToStudent() {

        // Notifications for the current user are cleared before the role flag changes.
        handleData();
        SpUtil.setIsLoginByTeacher(getActivity(), false);
        Intent welcomeIntent = new Intent(getActivity(), StudentMainActivity.class);
        welcomeIntent.putExtra("key", 3);
        startActivity(welcomeIntent);
        // Finishing the current activity leaves only the new main activity for the chosen role.
        getActivity().finish();
    }

    /**
     * 切换到老师身份
     */

    private void changeToTeacher() {
        handleData();
        // Switching to teacher also marks the user as a teacher. Switching back to student does
        // not clear that mark.
        SpUtil.setIsTeacher(getActivity(), true);
        SpUtil.setIsLoginByTeacher(getActivity(), true);
        Intent welcomeIntent = new Intent(getActivity(), TeacherMainActivity.class);
        welcomeIntent.putExtra("key", 3);
        startActivity(welcomeIntent);
        getActivity().finish();
    }


    /**
     * 1.设置是否登录
     * 2.请求UI
     * 3.设置是否游客
     * 4.更新未读消息
     */
    @Override
    public void onResume() {
        super.onResume();

        // isLogin must be refreshed before updateUI, because updateUI branches on it.
        isLogin = Dysso.isSessionValid();
        updateUI(); //更新UI，登录时请求用户信息
        isTourist = Dysso.isTourist();
        updateUnreadInfo();
        setStatusBarColor();
    }

    /**
     * 设置状态栏颜色
     */
    private void setStatusBarColor() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!SpUtil.isLoginByTeacher(getActivity().getApplicationContext())) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    //更新未读消息数
    private void updateUnreadInfo() {
        // The unread count is requested again on every resume.
        H.doGet(Config.loadPersonage(), new UnreadCall());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void updateUI() {
        updateImgHead();

        initDatas();

        if (!isLogin) {
            tvName.setText(getString(R.string.person_center_text));
            mProgressBar.setVisibility(View.GONE);
            imgHead.setImageURI("");
            imgHead.setImageResource(R.drawable.user_head);
        } else {
            // Alpha 00 makes the name background fully transparent.
            tvName.setBackgroundColor(Color.parseColor("#00ffffff"));

            userInfo = Dysso.getUserInfo();

            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            //加载并更新用户信息

            mProgressBar.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);

            userName = Dysso.getUserName();

            if (userName != null && !"".equals(userName)) {
                tvName.setText(userName);
            }


            passStatus = userInfo.getPass();

            mLogger.info("passStatus---" + passStatus);

            if (passStatus == 3) {
                //认证通过，首先显示
                hasUpdateUI = true;
                updateStatusUI();
            }
            // Every resume with a session fetches the user info again, using the current token.
            H.doGet(com.dy.sso.config.Config.getUserInfo(Dysso.getToken()), getUserInfoCallBack);
        }
    }

    private int passStatus = 0;
    private String headUrl = "";
    private DataHelper dataHelper;

    private Logger mLogger = LoggerFactory.getLogger(getClass());
    private boolean hasUpdateUI = false;
    private Handler mHandler = new Handler();
    HCallback.HCacheCallback getUserInfoCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase cBase, String ex, Throwable e) throws Exception {
            e.printStackTrace();

            // On a failed request the last known passStatus is still shown, so the progress bar
            // does not spin forever.
            if (!hasUpdateUI)
                updateStatusUI();

        }

        @Override
        public void onCache(CBase base, HResp r, String d) throws Exception {
            //如果当前是无网络状态
            if (!Tools.isNetworkAvailable(getActivity())) {
                mLogger.info("getUserInfo cache---" + d);
                doUpdateUserInfo(d);
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp r, String d) throws Exception {
            mLogger.info("getUserInfo  success---" + d);
            doUpdateUserInfo(d);
        }
    };

    /**
     * Parses the user info response. Code 0 refreshes the stored user and the UI, codes 1 and 301
     * log out, and any other code is only logged.
     */
    private void doUpdateUserInfo(String d) {

        try {
            Gson gson = new Gson();
            NewUserData newUserData = gson.fromJson(d, NewUserData.class);

            //获取用户信息
            int code = newUserData.getCode();
            if (code == 0) {
                //校验缓存中的数据和本次请求中的数据的状态是否一致
                if (!Dysso.getUserInfo().getAttrs().equals(d)) {
                    //不相等时，更新本地数据，更新UI
                    mLogger.info("userInfo  has  update");
                    if (dataHelper == null) {
                        dataHelper = DataHelper.getInstance(getActivity().getApplicationContext());
                    }

                    //转换数据
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(newUserData.getData().getUsr().getId());
                    userInfo.setToken(newUserData.getData().getToken());
                    userInfo.setAttrs(d); //原始数据

                    //获取attrs数据
                    Attrs attrs = newUserData.getData().getUsr().getAttrs();
                    if (attrs != null) {
                        Attrs.Basic basic = attrs.getBasic();
                        Certification certification = attrs.getCertification();
                        Extra extra = attrs.getExtra();

                        //设置基本数据、认证数据，额外数据,并且保存
                        userInfo.setBasicUserInfo(basic);
                        userInfo.setCertification(certification);
                        userInfo.setExtraInfo(extra);

                        if (basic != null) {
                            userInfo.setUserName(basic.getNickName());
                            userInfo.setGender(basic.getGender());
                            userInfo.setSign(basic.getDesc());
                            userInfo.setHeadurl(basic.getAvatar());
                        }

                        if (extra != null) {
                            userInfo.setLocation(extra.getProvince() + ChoiceCityFragment.getSplit() + extra.getCity() + ChoiceCityFragment.getSplit() + extra.getDistrict());
                        }

                        if (certification != null) {
                            //0:未认证 1:审核中 2:未通过 3:已认证
                            //更新passStatus值
                            passStatus = certification.getStatus();

                            userInfo.setPass(passStatus);
                            userInfo.setCertification(certification);
                        } else {
                            // With no certification block, the status falls back to 0 (not
                            // certified).
                            passStatus = 0;
                            userInfo.setPass(0);
                        }

                        if (attrs.getPrivated() != null) {
                            userInfo.setOrigin(attrs.getPrivated().getOrigin());
                            userInfo.setPhone(attrs.getPrivated().getPhone());
                        } else {
                            userInfo.setPhone("");
                        }
                    } else {
                        userInfo.setPass(0);
                        userInfo.setPhone("");
                    }

                    // The new record is saved first. Listeners are then notified with the same
                    // UserInfo and token.
                    long id = dataHelper.SaveUserInfo(userInfo);
                    mLogger.info("save userInfo success--" + id);

                    //保存新的用户信息
                    SSOHTTP http = new SSOHTTP();
                    http.setToken(newUserData.getData().getToken());
                    http.setUserInfo(userInfo);

                    Dysso.handleListener(http); //通知监听者

                    sendLoginBroadcastIfNeed(newUserData.getData().getToken(), newUserData.getData().getUsr().getId());

                    //更新用户昵称
                    if (!userInfo.getUserName().equals(userName)) {
                        userName = userInfo.getUserName();
                        tvName.setText(userName);
                    }

                    //更新头像
                    if (!userInfo.getHeadurl().equals(headUrl)) {
                        updateImgHead();
                    }
                }

                // The status text is drawn once the response is handled, whether or not the data
                // changed, unless it was already drawn.
                if (!hasUpdateUI)
                    updateStatusUI();

            } else if (code == 1 || code == 301) {
                //1授权信息错误、301 帐号不存在
                mLogger.info("code is  1/301---" + d);

                //帐号异常，退出登录
                isLogin = false;
                Dysso.createInstance(getActivity()).logout(new LogoutListener() {
                    @Override
                    public void onLogout(String s) {

                    }
                });
                UserUtil.logout(getActivity(), false);

                tvName.setText(getString(R.string.person_center_text));
                imgHead.setImageURI("");
                imgHead.setImageResource(R.drawable.user_head);
                mProgressBar.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
            } else {
                mLogger.info("getUserInfoCallBack code not 0/301---" + d);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // A parse failure falls back to the last known status as well.
            if (!hasUpdateUI)
                updateStatusUI();
        }
    }

    String lastToken = null;
    String lastUid = null;

    /**
     * 如果需要，发送登录广播
     *
     * @param token
     * @param uid
     */
    private void sendLoginBroadcastIfNeed(String token, String uid) {
        // The login broadcast is sent only when the token or uid differs from the last one sent.
        // The first call always sends, because both fields start null. A null token or uid also
        // counts as a change.
        if (lastToken == null || lastUid == null || !lastToken.equals(token) || !lastUid.equals(uid)) {
            lastToken = token;
            lastUid = uid;

            // Sent through LocalBroadcastManager, so only receivers inside this app get the SSO
            // action with uid and token.
            Intent mIntent = new Intent("SSO");
            mIntent.putExtra("uid", uid);
            mIntent.putExtra("token", token);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
        }
    }

    private void updateStatusUI() {
        mProgressBar.setVisibility(View.GONE);
        tvStatus.setVisibility(View.VISIBLE);
        // Values outside 0 to 3 leave the previous text but still make the status view visible.
        switch (passStatus) {
            case 0:
                tvStatus.setText(getString(R.string.unautherized));
                break;
            case 1:
                tvStatus.setText(getString(R.string.ntegratedAuthentication));
                break;
            case 2:
                tvStatus.setText(getString(R.string.unautherizedFailure));
                break;
            case 3:
                tvStatus.setText(getString(R.string.verified));
                break;
        }


    }

    /**
     * Static, so the name is shared by every instance. It is written both by updateUI and by the
     * user info callback.
     */
    public static String userName;

    /**
     * 更新头像，获取不到头像地址时显示默认头像
     */
    private void updateImgHead() {


        if (Dysso.getUserInfo() != null) {
            headUrl = Dysso.getUserInfo().getHeadurl();
        }

        // headUrl starts as an empty string, so this check works before any user info exists. It
        // keeps the previous value when there is no current user.
        if (headUrl.length() > 0) {
            imgHead.setImageURI(headUrl);
        } else {
            imgHead.setImageResource(R.drawable.user_head);
        }
    }


    //判断是否有机构信息，有则跳转到机构认证列表页，否则走机构认证申请流程
    class OrgListHCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase cBase, String ex, Throwable e) throws Exception {
            ToastUtil.toastShort(getString(R.string.loadDataError));
            hideProgressDialog();
        }

        @Override
        public void onSuccess(CBase cBase, HResp r, String s) throws Exception {
            try {
                Gson gson = new Gson();
                // A null or empty body is treated as a load error.
                if (s == null || s.equals("")) {
                    ToastUtil.toastShort(getString(R.string.loadDataError));
                    hideProgressDialog();
                    return;
                }

                UserOrganizationListBean entity = gson.fromJson(s, UserOrganizationListBean.class);
                if (entity == null || entity.getCode() != 0) {
                    ToastUtil.toastShort(getString(R.string.loadDataError));
                    hideProgressDialog();
                } else {
                    // A null or empty organisation list starts the application flow, which first
                    // checks real-name status. Otherwise the raw response is handed to the list
                    // page.
                    if (entity.getData() == null || entity.getData().getInfoes() == null || entity.getData().getInfoes().isEmpty()) {
                        //没有机构信息，点击机构认证：首先判断实名认证 -> 机构认证申请页
                        clickOrgAuth();
                    } else {
                        //有机构信息，跳转到机构认证列表页
                        startActivity(OrganizationAuthListActivity.getJumpIntent(getContext(), s));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastShort(getString(R.string.loadDataError));
                // The finally block still runs after this return, and after the early return
                // above. Calling hideProgressDialog twice does no harm, since it checks isShowing
                // first.
                return;
            } finally {
                hideProgressDialog();
            }
        }
    }


    class UnreadCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String ex, Throwable e) throws Exception {
            // A failed request hides the badge instead of showing a stale count.
            tv_my_circle_number.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(CBase cBase, HResp r, String s) throws Exception {
            try {
                LoadPersonageBean bean = GsonUtil.fromJson(s, LoadPersonageBean.class);
                // Any non-zero code or missing discuss block hides the badge.
                if (bean.getCode() == 0 && bean.getData() != null && bean.getData().getDiscuss() != null) {
                    int unread = bean.getData().getDiscuss().getUnread();
                    if ((unread > 0)) {
                        // Counts above 99 are capped as text. For example, 150 shows "99+" and 42
                        // shows "42". Zero or less hides the badge.
                        if (unread > 99) {
                            tv_my_circle_number.setText("99+");
                        } else {
                            tv_my_circle_number.setText(String.valueOf(unread));
                        }
                        tv_my_circle_number.setVisibility(View.VISIBLE);
                    } else {
                        tv_my_circle_number.setVisibility(View.GONE);
                    }
                } else {
                    tv_my_circle_number.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tv_my_circle_number.setVisibility(View.GONE);
            }
        }
    }

}
