/*
 * Shows one course's detail page: a collapsing header with title, credit, join count and like
 * count, a three-tab ViewPager (detail, contents, appraisals), and a bottom button whose label and
 * action follow the course's join state. onCreate reads the course name and id from the intent,
 * builds views and fragments, registers receivers, then loadData requests the course JSON, which
 * CHCall parses into the shared bean field. From that bean the header is filled and each fragment
 * receives the data through its setData and show* methods. The bottom button goes through
 * clickBuy, which branches on bean.data.joinMode to login, opening the course, validation,
 * organisation auth, a free join (FreeCall) or a paid order. Receivers refresh the page when
 * connectivity returns, an order completes, an appraisal is posted or a live-status push arrives.
 */
package com.dy.rcp.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.dy.imsa.im.IM;
import com.dy.imsa.util.CommonUtil;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.AppraiseBean;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.SendAppraiseRetrunBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.StringUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.adapter.RcpFragmentPagerAdapter;
import com.dy.rcp.view.dialog.ActivityDetailDialog;
import com.dy.rcp.view.fragment.FragmentMyCourse;
import com.dy.rcp.view.fragment.FragmentNewlyCourseAppraise;
import com.dy.rcp.view.fragment.FragmentNewlyCourseDetail;
import com.dy.rcp.view.fragment.FragmentNewlyCourseOrTestContents;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.SendAppraiseReplyBean;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.BindAccountActivity;
import com.dy.sso.activity.OrganizationAuthActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the page-change listener (all three callbacks are empty), the click listener for header,
 * back, buy, service and live-banner views, and the ActivityDetailDialog.OnClickItem that
 * FragmentNewlyCourseDetail calls when the user picks or buys an activity.
 */
public class NewlyCourseDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ActivityDetailDialog.OnClickItem
{

    /**
     * Adapter built in init; null until init has run, so fragments asking for it during onCreate
     * before init get nothing.
     */
    public RcpFragmentPagerAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Load-state callbacks with the same method names the fragmentShow* helpers and
     * setFragmentData call on each of the three fragments.
     */
    public interface ShowAction
    {
        void setData(NewlyCourseDetailBean bean);
        void showLoadData();
        void showNoneNetWord();
        void showLoadError();
        void showNoneData();
        void showContent();
    }

    private LinearLayout linear_bottom;
    private FrameLayout flayout;
    private ViewPager viewPager;
    public static final String TAG = "NewlyCourseDetailActivity";
    private List<Fragment> list;
    private RcpFragmentPagerAdapter adapter;
    private org.cny.awf.view.ImageView img_title_background;
    private LoadingDialog loadingDialog;
    private RelativeLayout newly_course_head_masking;
    private TextView newly_attend_person; // 参加人数

    private TextView newly_start_time;//开课时间

    private TextView newly_collect_number;//收藏数量

    private ImageView img_back;

    private Button newly_course_buy;

    private View btn_service;

    private LinearLayout layout_titile;

    private TextView newly_course_name; // 课程名称

    private ImageView img_start_time;

    private ImageView img_like; // 喜欢数量的图

    private ImageView img_left; // 参加人数的图

    private LocalBroadcastManager localBroadcastManager;

    private String courseName;

    private String courseId;

    private Activity mActivity;

    private TabLayout.Tab tab_detail;
    private TabLayout.Tab tab_direct;
    private TabLayout.Tab tab_evaluate; // 把导航 保存成对象

    private TextView course_newly_tv_title; // title
    private NewlyCourseDetailBean bean;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TabLayout tabLayout;
    /**
     * SSO listener handed to every Dysso login call made here; its onComplete reloads the course
     * so the bean and button reflect the logged-in user.
     */
    public Token token;
    /**
     * Starts false; MBroadcastReceiver spends the first delivery it gets only on setting this flag
     * and acts on later ones.
     */
    private boolean isFirstBro;
    // 参加人数
    private int joinPersionCount = 0;
    MBroadcastReceiver myNetReceiver;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    boolean isLoadDataSetLive;
    private Gson gson;
    LogUtil log;
    private String liveId;
    private String liveTitle;
    private View liveLayoutBottom;
    private View liveLayoutTop;
    /**
     * Status that setLiveItemView reads; a banner is shown only for 100, 200 or 300, any other
     * value hides both banners.
     */
    private int liveStatus;
    private TextView tvLiveBottom;
    private TextView tvLiveTop;
    private AppBarLayout appBarLayout;
    private Rect rect;
    int detailScrollY;
    public boolean isTop = false;

    private boolean isTimerStart;//计时器是否开始
    private boolean isTouch;	//是否触屏
    /**
     * Set by FreeCall after a successful free join; the next CHCall.handleData that yields a bean
     * opens the course once more and clears it.
     */
    private boolean isGotoCourse; //是否跳转课程

    /**
     * One-second countdown started after a reload that followed a login begun from the buy button.
     * Touches during that second set isTouch, so onFinish only resets the flags; with no touch
     * onFinish clicks the buy button itself, continuing the purchase the user started before
     * logging in.
     */
    CountDownTimer timer = new CountDownTimer(1000, 1000)
    {

        @Override
        public void onTick(long millisUntilFinished) {

                                /* 没有操作 */
        }

        @Override
        public void onFinish() {
            if (isTouch) { //触屏为true 直接返回
                isTimerStart = false;
                isTouch = false;
            } else { // 没有触屏进行购买流程
                newly_course_buy.performClick();
                isTimerStart = false;
                isTouch = false;
            }
        }
    };
    /**
     * Set when clickBuy has to send the user to login; CHCall.handleData clears it and starts
     * timer once the reloaded bean arrives.
     */
    private boolean isClickBuyAndUnlogin;// 是否点击了购买按钮

    /**
     * Builds the launch intent; isFinish true makes startCourseContentActivity close this page
     * instead of opening the course content whenever no live id is given.
     */
    public static Intent getIntent(Context ctx, String courseName, String id, boolean isFinish)
    {

        Intent intent = new Intent(ctx, NewlyCourseDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(COURSE_NAME, courseName);
        bundle.putString(COURSE_ID, id);
        bundle.putBoolean(COURSE_ISFINISH,isFinish);

        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same as the four-argument builder with isFinish false.
     */
    public static Intent getIntent(Context ctx, String courseName, String id)
    {
        Intent intent = new Intent(ctx, NewlyCourseDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(COURSE_NAME, courseName);
        bundle.putString(COURSE_ID, id);
        bundle.putBoolean(COURSE_ISFINISH,false);

        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Additionally stores a course type under COURSE_TYPE; onCreate reads only the name, id and
     * isFinish extras.
     */
    public static Intent getIntent(Context ctx, String courseName, String id,String type) {
        Intent intent = new Intent(ctx, NewlyCourseDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(COURSE_NAME, courseName);
        bundle.putString(COURSE_ID, id);
        bundle.putString(COURSE_TYPE, type);
        bundle.putBoolean(COURSE_ISFINISH,false);

        intent.putExtras(bundle);
        return intent;
    }


    private Bundle bundle;
    private boolean isFinish;

    /**
     * Extra keys; the name and id keys have the same text as the preference keys saveData writes
     * and finishOldActivity reads.
     */
    private static final String COURSE_NAME = "courseName";

    private static final String COURSE_ID = "id";
    private static final String COURSE_TYPE = "type";

    private static final String COURSE_ISFINISH = "isFinish";

    /**
     * Same text as the preferences file name that saveData and finishOldActivity pass literally.
     */
    private static final String SAVE_DATA = "sava";

    /**
     * Call order matters: initView binds the views, init builds fragments and tabs on them,
     * initListening attaches listeners, and loadData immediately calls showLoadData on the
     * fragments, so it must come after init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        log = new LogUtil(TAG);
        setContentView(R.layout.activity_course_detail_layout);
        // A non-null state means the system recreated the page; instead of restoring fragments it
        // relaunches a fresh instance from the values saveData stored and returns without building
        // anything.
        if (savedInstanceState != null) // 内存不足 退出页面的时候
        {
            finishOldActivity();
            return;
        }

        gson = new Gson();

        bundle = getIntent().getExtras();
        // Without extras the course is unknown, so the page toasts an error and finishes; no
        // views, fragments or receivers are set up in that case.
        if(bundle == null)
        {
            ToastUtil.toastShort(getString(R.string.loadDataError));
            finish();
        }
        else
        {
            courseName = bundle.getString(COURSE_NAME);
            courseId = bundle.getString(COURSE_ID);
            isFinish = bundle.getBoolean(COURSE_ISFINISH);
            // Persists name and id so a later recreated instance can relaunch itself through
            // finishOldActivity.
            saveData(courseName, courseId);

            mActivity = this;

            token = new Token();
            initView();
            init();
            initListening();
            registerBro();
            judgePassCourseName();
            loadData(); // 异步加载数据
        }
    }

    /**
     * After the base handling, passes the course id under the key "cId" to saveAction.
     */
    @Override
    public void handleAction() {
        super.handleAction();
        saveAction("cId",courseId);
    }

    /**
     * Shows the intent's name at once so the header is filled while loading; settingViewData later
     * replaces it with the truncated server title. A null or empty name leaves all three views as
     * laid out.
     */
    private void judgePassCourseName() {
        if (courseName == null || "".equals(courseName)) {
        } else {
            collapsingToolbarLayout.setTitle(courseName);
            course_newly_tv_title.setText(courseName);
            newly_course_name.setText(courseName);
        }
    }

    /**
     * Treats the device as having an on-screen navigation bar when it reports neither a permanent
     * menu key nor a hardware back key.
     */
    private boolean isVirtualKey() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            //The device has a navigation bar
            return true;
        }
        return false;
    }

    /**
     * 判断是否有虚拟导航栏，非标准方案
     */
    public boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool",
                "android");
        return id > 0 && resources.getBoolean(id);
    }
    // 活动详情跳转

    public void goToDirect(String directId) {
        if (courseId != null && !courseId.equals("") && directId != null && !directId.equals("")) {
            clickBuy("",directId);
        } else {
            ToastUtil.toastShort(getString(R.string.loadDataError));
        }
    }

    /**
     * Reads back the name and id written by saveData (empty strings if absent), finishes this
     * instance and starts a new one built with the two-argument getIntent, so isFinish is always
     * false there.
     */
    private void finishOldActivity() {
        SharedPreferences shar = getSharedPreferences("sava", MODE_PRIVATE);
        courseName = shar.getString("courseName", "");
        courseId = shar.getString("id", "");
        Intent intent = NewlyCourseDetailActivity.getIntent(this, courseName, courseId);
        finish();
        this.startActivity(intent);
    }

    /**
     * commit writes synchronously, so the values are on disk before onCreate continues.
     */
    private void saveData(String courseName, String courseId) {
        SharedPreferences share = getSharedPreferences("sava", MODE_PRIVATE);
        SharedPreferences.Editor ed = share.edit();
        ed.putString("courseName", courseName);
        ed.putString("id", courseId);
        ed.commit();
    }

    /**
     * Reloads the course when connectivity returns and no bean has loaded yet; if the tabs are
     * GONE it also restores the tabs, buttons and title and slides the tabs and bottom bar in from
     * the right screen edge over 200 ms.
     */
    private class MBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // The first delivery only sets isFirstBro; only later connectivity changes reach the
            // reload logic.
            if (!isFirstBro)
            {

                isFirstBro = true;
            }
            else
            {
                String action = intent.getAction();
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
                {
                    // 获取手机的连接服务管理器，这里是连接管理器类
                    mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    netInfo = mConnectivityManager.getActiveNetworkInfo();
                    // A reload happens only for an available network and only while bean is still
                    // null, so a page that already has data does not refetch on every network
                    // change.
                    if (netInfo != null && netInfo.isAvailable())
                    {
                        if (bean == null)
                        {
                            loadData();
                            if (tabLayout.getVisibility() == View.GONE)
                            {
                                showButton();
                                ObjectAnimator.ofFloat(tabLayout, "translationX", ScreenUtil.getScreenWidth(NewlyCourseDetailActivity.this), 0).setDuration(200).start();
                                ObjectAnimator.ofFloat(linear_bottom, "translationX", ScreenUtil.getScreenWidth(NewlyCourseDetailActivity.this), 0).setDuration(200).start();
                            }
                        }

                    }

                }
            }

        }
    }

    /**
     * Listens for "order_result_action" from the order flow; only when this course is not yet
     * joined and the broadcast's "order_cid" equals courseId with "order_result" true does it mark
     * joinMode 10 and relabel the button. Broadcasts for other courses or failed orders change
     * nothing.
     */
    private BroadcastReceiver buyReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            if(bean != null && bean.data != null)
            {
                if (bean.data.joinMode != 10) // 没有报名
                {

                        String cid = intent.getStringExtra("order_cid");
                        if (!TextUtils.isEmpty(cid) && cid.equals(courseId))
                        {
                            boolean purchaseResult = intent.getBooleanExtra("order_result", false);
                            if (purchaseResult)
                            {
                                bean.data.joinMode = 10;
                                settingBuyText();
                            }

                        }
                }
            }
        }
    };

    /**
     * Receivers for connectivity changes, appraisal results, order results and live-status pushes;
     * onDestroy removes them all.
     */
    private void registerBro()
    {
        // 网络变化广播
        myNetReceiver = new MBroadcastReceiver();
        // Connectivity changes are system broadcasts, so this receiver uses the context's
        // registerReceiver; the appraisal, order and live-status receivers are registered with
        // LocalBroadcastManager and only see broadcasts sent inside the app.
        registerReceiver(myNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // 自学课程评价广播
        sendAppraiseBroadcast = new SendAppraiseBroadcast();
        localBroadcastManager.getInstance(this).registerReceiver(sendAppraiseBroadcast,
                new IntentFilter("sendAppraiseBroadcast"));
        // 购买课程结果广播
        IntentFilter intentFilter = new IntentFilter("order_result_action");
        localBroadcastManager.getInstance(this).registerReceiver(buyReceiver, intentFilter);
        // 直播状态广播
        localBroadcastManager.getInstance(NewlyCourseDetailActivity.this).registerReceiver(liveStatusBroadcast,
                new IntentFilter("ON_TV"));

    }

    /**
     * Both getters return the same field: null until CHCall parses a response with code 0, and set
     * back to null whenever a later response has a nonzero code or cannot be parsed.
     */
    public NewlyCourseDetailBean getCourseNewlyBean() {
        return bean;
    }

    public NewlyCourseDetailBean getBean() {
        return bean;
    }

    public String getCourseId()
    {
        return courseId;
    }

    public String getCourseName()
    {
        return courseName;
    }

    /**
     * The header mask and background image share the one onClick branch that toggles the mask;
     * both live banners lead to goToDirect; the toolbar's navigation icon closes the page through
     * FinishOnClick.
     */
    private void initListening()
    {

        viewPager.addOnPageChangeListener(this);
        newly_course_head_masking.setOnClickListener(this);
        img_title_background.setOnClickListener(this);
        img_back.setOnClickListener(this);
        newly_course_buy.setOnClickListener(this);
        btn_service.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new FinishOnClick());

        liveLayoutBottom.setOnClickListener(this);
        liveLayoutTop.setOnClickListener(this);
    }

    /**
     * Cancels the auto-buy timer so onFinish cannot click after destruction, then unregisters each
     * receiver inside its own try so an exception from one does not skip the others.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        timer.cancel();
        try
        {
            if (myNetReceiver != null)
            {
                unregisterReceiver(myNetReceiver);
            }
        }
        catch(Exception e)
        {
            myNetReceiver = null;
        }

        try
        {
            if (sendAppraiseBroadcast != null)
            {
                localBroadcastManager.getInstance(this).unregisterReceiver(sendAppraiseBroadcast);
            }
        }
        catch(Exception e)
        {
            sendAppraiseBroadcast = null;
        }


        try
        {
            if(buyReceiver != null)
            {
                localBroadcastManager.getInstance(this).unregisterReceiver(buyReceiver);
            }
        }
        catch(Exception e)
        {
            buyReceiver = null;
        }

        try
        {
            if(liveStatusBroadcast != null)
            {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(liveStatusBroadcast);
            }
        }
        catch(Exception e)
        {
            liveStatusBroadcast = null;
        }

    }

    /**
     * Like total shown in the header; setLikeCount loads it from the vote-1 statistic and
     * addLikeCount increments it when the user posts a like.
     */
    int likeCount = 0;

    /**
     * Null until the detail fragment reports a choice; buyCourse and settingBuyText then fall back
     * to bean.data.getFirstActivity().
     */
    private NewlyCourseDetailBean.CourseData.Activity selectActivity;//报名时用的活动

    /**
     * Tab order is fixed by the list: index 0 detail, 1 contents, 2 appraisals. The three Tab
     * objects are fetched by those indexes after setupWithViewPager creates the tabs, so
     * reordering the list moves the labels onto different fragments.
     */
    private void init()
    {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        list = new ArrayList<Fragment>();

        fragmentContents = new FragmentNewlyCourseOrTestContents();
        fragmentDetail = new FragmentNewlyCourseDetail();
        fragmentAppaise = new FragmentNewlyCourseAppraise();
        fragmentDetail.setOnClickItem(NewlyCourseDetailActivity.this);

        Bundle bundle = new Bundle();
        // The appraisal fragment receives the course id as its argument under "course_id"; the
        // other two fragments get the course later through setData.
        bundle.putString("course_id", courseId);
        fragmentAppaise.setArguments(bundle);

        list.add(fragmentDetail);
        list.add(fragmentContents);
        list.add(fragmentAppaise);

        adapter = new RcpFragmentPagerAdapter(getSupportFragmentManager(), list);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tab_detail = tabLayout.getTabAt(0);
        tab_direct = tabLayout.getTabAt(1);
        tab_evaluate = tabLayout.getTabAt(2);
        tab_detail.setText(getString(R.string.detail));
        tab_direct.setText(getString(R.string.course_text));
        tab_evaluate.setText(getResources().getString(R.string.evaluate));

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_font_black_grey));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_font_black_grey), getResources().getColor(R.color.color_font_black));

    }

    /**
     * Request 10 comes from CourseValidateActivity started in clickBuy, 110 from
     * OrderVerifyActivity started in buyCourse, and the third branch from the bind-account page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null)
        {
            // Records the join-success mark through HandleMsg, as FreeCall does after a free join.
            HandleMsg.handleMark("join_course_success2018.4.19");
            // A result without "joinMode" reads as -1 and leaves the bean unchanged; any other
            // value becomes the new join state and relabels the button.
            int joinMode = data.getIntExtra("joinMode", -1);
            if (joinMode != -1 && bean != null && bean.data != null)
            {
                bean.data.joinMode = joinMode;
                settingBuyText();
            }
        }
        else if(requestCode == 110 && resultCode == Activity.RESULT_OK && data != null)
        {
            // Only key 111 is acted on: the course is marked joined (10) and the detail fragment
            // is told which activity was bought.
            int key = data.getIntExtra("key",0);
            if(key == 111)
            {
                bean.data.joinMode = 10;
                fragmentDetail.setSelectActivity(bean, selectActivity);
                settingBuyText();
            }

        }
        else if(requestCode == BindAccountActivity.REQUESTCODE && resultCode == BindAccountActivity.RESULTCODE && data.getBooleanExtra("isBindAccount", false))
        {
            // RESULTCODE with isBindAccount true means a logged-in user who still needs
            // organisation auth. The lookup matches showAuthDialog but opens the auth page
            // directly.
            try
            {
                //登录校验信息输入页点下一步传递标记isBindAccount
                //该标记为true时表示不是游客且需要机构认证 走机构认证流程

                NewlyCourseDetailBean.CourseData courseData = bean.data;
                List<String> oNames = new ArrayList<>();
                List<String> oids = null;
                if (courseData.crs != null && courseData.usr != null && courseData.crs.attrs != null
                        && courseData.crs.attrs.getOpen() != null)
                {
                    oids = courseData.crs.attrs.getOpen().getIds();
                    for (String oid : oids)
                    {
                        CardBean.Usr usr = courseData.usr.get(oid);
                        String name = usr.getNickName();
                        if (name != null)
                        {
                            oNames.add(name);
                        }
                    }
                }

                // Without at least one organisation name and id the page stops with a support
                // toast; a lookup that throws ends in the catch with the same toast.
                if (oNames.isEmpty() || oids == null || oids.isEmpty())
                {
                    ToastUtil.toastShort("获取机构信息失败, 请联系客服");
                    return;
                }

                //跳转到机构认证页面
                Intent intent = OrganizationAuthActivity.getJumpIntent(NewlyCourseDetailActivity.this, oids);
                startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ToastUtil.toastShort("获取机构信息失败, 请联系客服");
            }
        }
    }

    // 触屏是不是 手动 支付

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // 如果计时器开始了 触屏为true
                if (isTimerStart)
                {
                    isTouch = true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // 如果计时器开始了 触屏为true
                if (isTimerStart)
                {
                    isTouch = true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setAppraiseCount(int appraiseCount)
    {
        if(appraiseCount > 0)
        {
            if (appraiseCount <= 99)
            {
                String s = "" + appraiseCount;
            }
            tab_evaluate.setText(getString(R.string.pingjia));
        }
        else
        {
            tab_evaluate.setText(getString(R.string.pingjia));
        }
    }

    /**
     * Binds each view used elsewhere and sets the collapsing toolbar colours; the credit, join and
     * like counters start hidden until settingViewData fills them.
     */
    public void initView()
    {

        flayout = (FrameLayout) findViewById(R.id.fragment_course);
        viewPager = (ViewPager) findViewById(R.id.viewpager_course);
        linear_bottom = (LinearLayout) findViewById(R.id.rela_botton);
        img_title_background = (org.cny.awf.view.ImageView)findViewById(R.id.course_title_background); // 背景图片
        newly_course_head_masking = (RelativeLayout) findViewById(R.id.newly_course_head_masking); // 蒙层

        course_newly_tv_title = (TextView) findViewById(R.id.course_newly_tv_title); // 标题
        newly_course_name = (TextView) findViewById(R.id.newly_course_name); // 课程名称


        newly_attend_person = (TextView) findViewById(R.id.newly_attend_person); // 参加人数
        newly_start_time = (TextView) findViewById(R.id.newly_start_time); // 课程start_time
        img_back =(ImageView) findViewById(R.id.img_back); // 左边关闭按钮
        newly_course_buy = (Button) findViewById(R.id.newly_course_buy); // 购买
        btn_service = findViewById(R.id.btn_service);// 客服的
        layout_titile = (LinearLayout) findViewById(R.id.layout_titile);
        img_start_time = (ImageView) findViewById(R.id.img_start_time);// 开始的时间

        newly_collect_number = (TextView) findViewById(R.id.newly_collect_number);// 收藏的数量
        img_like = (ImageView) findViewById(R.id.img_like);// 收藏的数量的图标
        img_left = (ImageView) findViewById(R.id.img_left);// 参加人数的图标

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout); // 导航
        liveLayoutBottom = findViewById(R.id.live_layout_bottom);// 导航下面的提示
        liveLayoutTop = findViewById(R.id.live_layout_top);// 头部的提示
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        liveLayoutTop.findViewById(R.id.item_live_root_view).setBackgroundColor(getResources().getColor(R.color.color_theme));
        tvLiveBottom = (TextView) liveLayoutBottom.findViewById(R.id.tv_living);
        tvLiveTop = (TextView) liveLayoutTop.findViewById(R.id.tv_living);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout); // 可折叠的toolbar
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.color_font_black_grey));
        collapsingToolbarLayout.setContentScrimColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER_HORIZONTAL);

        // The AppBarLayout tag remembers whether the bar was last seen fully collapsed (true) or
        // not (false or unset), so the back icon drawable is swapped only when that state flips
        // instead of on every offset change.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {

                Object obj = appBarLayout.getTag();
                boolean isE;
                if (obj == null)
                {
                    isE = false;// 0 ：展开状态，
                }
                else
                {
                    isE = (boolean) obj;
                }
                // Collapsed once the absolute offset reaches the total scroll range: with a range
                // of 300, an offset of -300 swaps to the collapsed back icon while -299 still
                // counts as expanded.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange())
                {
                    if (!isE)
                    {
                        isE = true;
                        givenClickChangeDrawable(img_back, R.drawable.rcp_img_back, R.drawable.rcp_img_back_down);
                        appBarLayout.setTag(true);
                    }
                }
                else
                {
                    if (isE)
                    {
                        isE = false;
                        givenClickChangeDrawable(img_back, R.drawable.common_img_return_normal, R.drawable.common_img_return_down);
                        appBarLayout.setTag(false);
                    }
                }
            }
        });

        // 设置 不跳转的时候显示不一样的图片
        givenClickChangeDrawable(img_back, R.drawable.common_img_return_normal, R.drawable.common_img_return_down);
        // 设置viewPager 的缓存
        viewPager.setOffscreenPageLimit(3);
        settingButtonBuyStyle(); // 设置购买按钮的样式
        showHideJoinPersionView(View.GONE); // 设置参加人数不显示
        showHideLikeCountView(View.GONE); // 设置 喜欢数目不显示
        showHideTimeView(View.GONE); // 设置开课时间不显示

    }

    /**
     * Called by the detail fragment when the user buys from an activity item: stores that
     * activity, relabels the button for it, then starts clickBuy with an empty skip id and no live
     * id.
     */
    @Override
    public void onClickBuy(NewlyCourseDetailBean.CourseData.Activity activity)
    {
        selectActivity = activity;
        settingBuyText();
        clickBuy("",null);
    }

    /**
     * Selection without buying: only the stored activity and the button label change.
     */
    @Override
    public void onCheck(NewlyCourseDetailBean.CourseData.Activity activity)
    {
        selectActivity = activity;
        settingBuyText();
    }

    /**
     * Theme colour when not pressed and grey when pressed; it also re-enables the button and
     * resets the text colour, undoing setBuyButtonFalseEnable.
     */
    private void settingButtonBuyStyle() {

        StateListDrawable dr = new StateListDrawable();

        dr.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(ThemeUtil.getThemeColor(this)));
        dr.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.color_gray_unenable)));
        newly_course_buy.setBackgroundDrawable(dr);
        newly_course_buy.setTextColor(Color.WHITE);
        newly_course_buy.setEnabled(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    private FragmentNewlyCourseOrTestContents fragmentContents;

    private FragmentNewlyCourseDetail fragmentDetail;

    private FragmentNewlyCourseAppraise fragmentAppaise;

    private SendAppraiseBroadcast sendAppraiseBroadcast;
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.newly_course_head_masking || id == R.id.course_title_background)
        {
            // With the mask visible, a tap hides it and clears the expanded title only when the
            // network is available, but the live banner moves below the tabs in either case; a tap
            // with the mask hidden restores mask, white title and the top banner.
            if (newly_course_head_masking.getVisibility() == View.VISIBLE)
            {

                if(Tools.isNetworkAvailable(this))
                {
                    newly_course_head_masking.setVisibility(View.GONE);
                    collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
                }
                setLiveItemView(false);
            }
            else
            {
                newly_course_head_masking.setVisibility(View.VISIBLE);
                collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
                setLiveItemView(true);
            }
        }
        else if (id == R.id.img_back)
        {
            finish();
        }
        else if (id == R.id.newly_course_buy)
        {
            // The buy button passes a null skip id and an empty live id, so an enrolled self-study
            // user opens regular course content.
            clickBuy(null, "");
        }
        else if (id == R.id.btn_service)
        {
            jumpIMChat();
        }
        else if(id == R.id.live_layout_bottom || id == R.id.live_layout_top)
        {
            // Live banners do nothing until setLiveItemStatus has stored a live id.
            if(liveId == null || liveId.equals(""))
            {

            }
            else
            {
                goToDirect(liveId);
            }
        }
    }

    /**
     * Opens customer chat through IM.waiter only when the network is available and the course has
     * loaded; otherwise a toast names which of the two is missing.
     */
    private void jumpIMChat()
    {
        if(!Tools.isNetworkAvailable(this))
        {
            ToastUtil.toastShort(getString(R.string.loadDataErrorOpenNetWork));
        }
        else
        {
            if(bean == null)
            {
                ToastUtil.toastShort(getString(R.string.connecting));
            }
            else
            {
                IM.waiter(this);
            }
        }

    }

    /**
     * 获取机构认证提示弹窗
     * @param oNames 机构名称
     * @param oids 机构id
     */
    private Dialog getValidateOrganizationDialog(List<String> oNames, List<String> oids)
    {
        String prefix = "本课程必须经过 ";
        String oNamesFormat = CommonUtil.toSplitString(oNames, ", ");

        String suffix;
        // With more than one organisation the text adds that passing any one of them is enough.
        if (oNames.size() == 1)
        {
            suffix = " 身份认证后才能参与, 马上去认证吧!";
        }
        else
        {
            suffix = " 身份认证后才能参与, 马上去认证吧!\n只需符合其中一个机构身份认证即可";
        }

        SpannableStringBuilder content = new SpannableStringBuilder(prefix + oNamesFormat + suffix);
        // Colours only the joined names with the theme colour: the span starts right after the
        // prefix and covers oNamesFormat, so names "A, B" are coloured from prefix.length() to
        // four characters later.
        content.setSpan(new ForegroundColorSpan(ThemeUtil.getThemeColor(getApplicationContext()))
                , prefix.length(), prefix.length() + oNamesFormat.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(this);
        builder.setTitle("提示")
                .setLeftButtonText("暂不认证")
                .setRightButtonText("前往认证")
                .setContentText(content)
                .setRightClickListener(new OnDialogButtonClickListener()
                {
                    @Override
                    public void onDialogButtonClick(View view)
                    {
                        //跳转到机构认证页面
                        Intent intent = OrganizationAuthActivity.getJumpIntent(NewlyCourseDetailActivity.this,
                                oids);
                        startActivity(intent);
                    }
                });

        // The dialog is returned unshown; showAuthDialog calls show on it.
        return builder.setIsNeedToShow(false).build();
    }

    /**
     * Entry point for every join or open action. Checks run in order: data loaded, session valid
     * (else login and remember the click), already joined (open course), registration paused,
     * activity list present, then joinMode: 50, 60 and 100 open the course, 8 needs organisation
     * auth, 2, -1 and 9 open CourseValidateActivity, 5 shows a waiting toast, every other mode
     * goes to buyCourse.
     */
    public void clickBuy(String skipid,String liveId) {
        if (bean != null && bean.data != null) {
            Dysso.createInstance(this);
            if (!Dysso.createInstance(this).isSessionValid()) { // 票据失效
                ToastUtil.toastShort(getString(R.string.loging));
                isClickBuyAndUnlogin = true;
                Dysso.createInstance(this).login(this, token);
            } else if (bean.data.joinMode == 10) { // 已报名
                gotoCourse(bean, skipid,liveId);
            } else {
                // 判断是否开启报名按钮
                if (bean.data.getCrs() != null && bean.data.getCrs().getAttrs() != null && bean.data.getCrs().getAttrs().getOpen() != null) {
                    // pauseJoin 1 on the course's open attributes makes each inner branch show the
                    // closed-registration toast and stop for a user who has not joined.
                    if (bean.data.getCrs().getAttrs().getOpen().getPauseJoin() == 1) { // 关闭报名按钮
                        if (!Dysso.isSessionValid()) {
                            ToastUtil.toastShort(getString(R.string.closeRegistration));
                            return;
                        } else {
                            if (Dysso.createInstance(this).isSessionValid() && bean.data.joinMode != 10) {
                                ToastUtil.toastShort(getString(R.string.closeRegistration));
                                return;
                            }
                        }
                    }

                }

                // 没有活动且不是授课者 提示未开始
                if (bean.data.activity == null || (bean.data.activity.isEmpty() && !isTeach())) {
                    ToastUtil.toastShort(getString(R.string.noStart));
                    return;
                }

                if (bean.data.joinMode == 10) { // 已报名
                    gotoCourse(bean, skipid,liveId);
                } else if (bean.data.joinMode == 50 || bean.data.joinMode == 60) {
                    gotoCourse(bean, skipid,liveId);
                } else if (bean.data.joinMode == 100) {
                    gotoCourse(bean, skipid,liveId);
                } else if (bean.data.joinMode == 8)
                {
                    // Tourist accounts are sent to the bind-account page from the dialog's right
                    // button; other users get the organisation auth dialog built from the course's
                    // organisation ids.
                    if(Dysso.isTourist())
                    {
                        //提示"该课程需先完善个人资料后再进行机构身份认证"
                        Dialog dialog = new CommonDialog.TwoButtonBuilder(this)
                                .setContentText("该课程需先完善个人资料后再进行机构身份认证")
                                .setLeftButtonText("取消认证")
                                .setRightButtonText("前往完善")
                                .setTitle("机构身份认证")
                                .setLeftClickListener(new OnDialogButtonClickListener()
                                {
                                    @Override
                                    public void onDialogButtonClick(View view)
                                    {

                                    }
                                })
                                .setRightClickListener(new OnDialogButtonClickListener()
                                {
                                    @Override
                                    public void onDialogButtonClick(View view)
                                    {
                                        Dysso.startToBindAccount(mActivity, "下一步");
                                    }
                                })
                                .build();
                        dialog.show();
                    }
                    else
                    {
                        showAuthDialog();
                    }
                }
                else
                {

                    // Both branches start the same CourseValidateActivity with request code 10;
                    // the validate fields are required, and the values stored in bean.data.form
                    // are passed as the extra map when present.
                    if (bean.data.joinMode == 2 || bean.data.joinMode == -1 || bean.data.joinMode == 9)
                    {
                        if (bean.data.joinMode == 9)
                        {
                            if (bean.data.getValidates() == null)
                            {
                                ToastUtil.toastShort(getString(R.string.loadAuthenticationError));
                                return;
                            }
                            HashMap<String, String> keyVaules = null;
                            if (bean.data.form != null) {
                                keyVaules = bean.data.form.getValidates();
                            }

                            Intent intent = CourseValidateActivity.getStartIntent(NewlyCourseDetailActivity.this, courseId, bean.data.getValidates(), keyVaules);
                            startActivityForResult(intent, 10);
                        }
                        else
                        {
                            if (bean.data.getValidates() == null)
                            {
                                ToastUtil.toastShort(getString(R.string.loadAuthenticationError));
                                return;
                            }
                            HashMap<String, String> keyVaules = null;
                            if (bean.data.form != null) {
                                keyVaules = bean.data.form.getValidates();
                            }

                            Intent intent = CourseValidateActivity.getStartIntent(NewlyCourseDetailActivity.this, courseId, bean.data.getValidates(), keyVaules);
                            startActivityForResult(intent, 10);
                        }

                    }

                    else if (bean.data.joinMode == 5) {
                        ToastUtil.toastShort(getString(R.string.wait_to_review));
                    }
                    else if (bean.data.joinMode == 0 )
                    {
                        // joinMode 0 and every mode not listed above go to buyCourse, which
                        // chooses between a free join and a paid order by the activity price.
                        buyCourse(bean, liveId);
                    }
                    else
                    {
                        buyCourse(bean, liveId);
                    }
                }

            }
        } else {
            ToastUtil.toastShort(getString(R.string.hintLoadData));
        }

    }

    /**
     * 显示机构认证弹窗
     */
    private void showAuthDialog()
    {
        try
        {
            NewlyCourseDetailBean.CourseData courseData = bean.data;
            List<String> oNames = new ArrayList<>();
            List<String> oids = null;
            // Organisation ids come from crs.attrs.open; each id is looked up in the usr map for a
            // display name, and ids whose nickname is null add no name.
            if (courseData.crs != null && courseData.usr != null && courseData.crs.attrs != null
                    && courseData.crs.attrs.getOpen() != null)
            {
                oids = courseData.crs.attrs.getOpen().getIds();
                for (String oid : oids)
                {
                    CardBean.Usr usr = courseData.usr.get(oid);
                    String name = usr.getNickName();
                    if (name != null)
                    {
                        oNames.add(name);
                    }
                }
            }

            // The dialog needs at least one name and one id; otherwise a toast asks the user to
            // contact support.
            if (oNames.isEmpty() || oids == null || oids.isEmpty())
            {
                ToastUtil.toastShort("获取机构信息失败, 请联系客服");
                return;
            }

            //提示"本课程必须经过 机构名 身份认证后才能参与, 马上去认证吧!"
            Dialog dialog = getValidateOrganizationDialog(oNames, oids);
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ToastUtil.toastShort("获取机构信息失败, 请联系客服");
        }
    }


    /**
     * Returns the first element of the first non-empty list met while iterating the access map, or
     * -1 when the map is null or holds only empty lists; HashMap iteration order decides which
     * list comes first. Example: {"k": [100.0]} gives 100, which buyCourse treats as no
     * permission.
     */
    public double getAccessId() {
        double d = -1;
        if (bean.data.crs.getAccess() == null) {
            return -1;
        } else {
            HashMap<String, Object> hash = bean.data.crs.getAccess();
            Set<String> keys = hash.keySet();

            List<Double> li = new ArrayList<Double>();

            for (String k : keys) {
                List<Double> al = (List<Double>) hash.get(k);
                if (al != null && !al.isEmpty()) {
                    li.add(al.get(0));
                }
            }

            if (li != null) {
                if (li.size() > 0) {
                    d = li.get(0);
                }
            }

        }
        return d;
    }

    /**
     * Uses the chosen activity, or the first one when none is chosen and not all activities have
     * expired. The time window is checked against the response's serverTime; a free activity joins
     * through the free-join URL and FreeCall, a paid one opens OrderVerifyActivity for request 110
     * with an OrderCourse describing the purchase.
     */
    private void buyCourse(NewlyCourseDetailBean bean,String liveId) {
        if (bean != null) {
            NewlyCourseDetailBean.CourseData.Activity activity = selectActivity;
            if(activity == null)
            {
                if(bean.data == null || bean.data.isAllActivityExpired())
                {
                    return;
                }
                activity = bean.data.getFirstActivity();
            }

            if(activity != null)
            {
                long stime = activity.getStartTime();
                long etime = activity.getEndTime();
                long infotime = 0;
                if(bean != null && bean.data != null)
                {
                    infotime = bean.data.serverTime;
                }
                else
                {
                    infotime = System.currentTimeMillis();
                }
                if (bean.data.joinMode != 10) // 不是报过名的才需要判断活动时间
                {
                    // Zero means no bound. Example: serverTime 1000 with start 2000 gives "not
                    // started", end 500 gives "ended", while start 0 and end 0 never block.
                    if(stime > infotime && stime != 0)
                    {
                        ToastUtil.toastShort("此活动未开始");
                        return;
                    }
                    else if(etime < infotime && etime != 0)
                    {
                        ToastUtil.toastShort("此活动已结束");
                        return;
                    }
                }

                String actid = activity.get_id();

                double d = getAccessId();
                // An access value of exactly 100 blocks joining with a no-permission toast; a null
                // access map never blocks.
                if (bean.data.crs.getAccess() != null && d == 100) { // 没有权限
                    ToastUtil.toastShort(getString(R.string.noJontCourseMe));
                } else {
                    // 免费为0或者没有price字段
                    double price = activity.getPrice();
                    // Price 0 joins without payment; liveId goes into FreeCall so the course or
                    // live session opens once the join succeeds.
                    if (price == 0) {
                        log.E("" + bean);
                        String url = Config.getCourseJoinFreeUrl(courseId, Dysso.getToken(), actid);
                        createProgressDialog();
                        H.doGet(url, new FreeCall(liveId));
                    } else {
                        // 收费情况
                        String courseName = bean.data.crs.getTitle();
                        String courseImgUrl = null;
                        // The first course image, when the list has any, is shown on the order
                        // page; otherwise it gets null.
                        if (com.dy.sso.util.Tools.isListNotNull(bean.data.crs.getImgs())) {
                            courseImgUrl = bean.data.crs.getImgs().get(0);
                        }

                        // viableMoney from ext, 0 when ext is absent.
                        float viableMoney = 0;
                        if ( bean.data.ext !=null)
                        {
                            viableMoney = bean.data.ext.getViableMoney();
                        }

                        OrderCourse orderCourse = new OrderCourse(
                                viableMoney,
                                Dysso.getUid(),
                                "", // sessionId
                                courseId,
                                courseName,
                                price,
                                Dysso.getToken(),
                                bean.data.getCrs().type,
                                0, // courseHow
                                CourseStudyImpl.get(bean.data.getCrs()),
                                com.dy.sso.util.Tools.isStringNull(liveId), // skipId
                                actid);

                        Intent intent = OrderVerifyActivity.getStartIntent(this, courseName, courseImgUrl, activity, orderCourse,false);
                        startActivityForResult(intent,110);
                    }
                }
            }
        }
    }

    /**
     * Thin entry point used by clickBuy, FreeCall and CHCall; all opening rules are in
     * startCourseContentActivity.
     */
    public void gotoCourse(NewlyCourseDetailBean bean, String skipId,String liveId)
    {
        startCourseContentActivity(bean, skipId,liveId);
    }

    /**
     * With isFinish set and no live id the page only closes. For type "10" a live id opens
     * CourseLiveActivity with the live name from the contents fragment (empty when that fragment
     * is null); without one the course content starts at skipId in mode 2 for teachers and 1
     * otherwise. Type "20" opens nothing here.
     */
    private void startCourseContentActivity(NewlyCourseDetailBean bean, String skipId ,String liveId)
    {
        String detailUrl = bean.data.getCrs().detailUrl;
        String type = bean.data.crs.type;
        if(isFinish && (liveId == null || liveId.equals("")))
        {
            finish();
        }
        else
        {
            if (type.equals("10")) // 自学
            {
                if(liveId == null || liveId.equals(""))
                {
                    CourseStudyImpl.startCourseContent(this,bean.data.crs, skipId,isTeach() ? 2 : 1);
                }
                else
                {
                    this.startActivity(CourseLiveActivity.getLiveIntent(this, this.getCourseId(),liveId,this.fragmentContents == null ? "" : this.fragmentContents.getLiveName()));
                }
            } else if (type.equals("20")) // 测试，考试
            {
                // 首页 由 fragmentcontents 处理
            }
        }

    }

    /**
     * Each of these three helpers applies the given View visibility constant to an icon and its
     * text together.
     */
    public void showHideLikeCountView(int status) {

        img_like.setVisibility(status);
        newly_collect_number.setVisibility(status);
    }

    public void showHideTimeView(int status) {
        img_start_time.setVisibility(status);
        newly_start_time.setVisibility(status);
    }

    public void showHideJoinPersionView(int status) {
        img_left.setVisibility(status);
        newly_attend_person.setVisibility(status);
    }

    private void hideButton() {
        tabLayout.setVisibility(View.GONE);
        newly_course_buy.setVisibility(View.INVISIBLE);
        btn_service.setVisibility(View.INVISIBLE);
        layout_titile.setVisibility(View.GONE);
        newly_course_name.setVisibility(View.GONE);
        linear_bottom.setBackgroundColor(Color.WHITE);
    }

    /**
     * Undoes hideButton; MBroadcastReceiver calls it when the tabs are GONE at reconnect time,
     * before sliding them back in.
     */
    private void showButton() {
        tabLayout.setVisibility(View.VISIBLE);
        linear_bottom.setBackgroundColor(getResources().getColor(R.color.detail_botton_menu_color));
        newly_course_buy.setVisibility(View.VISIBLE);
        btn_service.setVisibility(View.VISIBLE);
        layout_titile.setVisibility(View.VISIBLE);
        newly_course_name.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Puts the detail and contents fragments into their loading state, leaving the appraisal
     * fragment as is, and requests the course detail with a CHCall, whose onCache, onSuccess and
     * onError handle the outcome. Called from onCreate, on reconnect without data and after login
     * through Token.
     */
    public void loadData()
    {
        fragmentShowLoad();
        String url = Config.getCourseDetailUrl(courseId,10);
        log.E(""+url);
        H.doGet(this, url,new CHCall());
    }

    private void setRadioButtom(int position) {

    }

    /**
     * Creates the loading dialog once and reuses it; hideProgressDialog dismisses it only while it
     * is showing, so calling hide twice is harmless.
     */
    private void createProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.lodingWait));
        }
        loadingDialog.show();
    }

    private void hideProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void hideStartTime() {
        img_start_time.setVisibility(View.GONE);
        newly_start_time.setVisibility(View.GONE);
    }

    /**
     * Decides the button's label and enabled state. Joined with a valid session, only the learn or
     * test label is set. Otherwise, for non-teachers, all-expired activities or paused
     * registration disable it; then the selected or first activity supplies price and time window,
     * which may disable it too; finally the label reflects validation modes, review wait, teacher,
     * free or the price.
     */
    private void settingBuyText() {
        if (bean != null && bean.data != null) {
            if (Dysso.createInstance(this).isSessionValid() && bean.data.joinMode == 10) {
                if (bean.data.getCrs().type.equals("10")) {
                    newly_course_buy.setText(getString(R.string.goToLearn));
                } else if (bean.data.getCrs().type.equals("20")) {
                    newly_course_buy.setText(getString(R.string.gotoTest));
                }

            } else {
                if(!isTeach())
                {
                    if (bean.data.isAllActivityExpired() && bean.data.joinMode != 10)
                    {
                        setBuyButtonFalseEnable(getString(R.string.closeRegistration));
                        return;
                    }
                    if (bean.data.getCrs() != null && bean.data.getCrs().getAttrs() != null && bean.data.getCrs().getAttrs().getOpen() != null)
                    {
                        if (bean.data.getCrs().getAttrs().getOpen().getPauseJoin() == 1) // 关闭报名按钮
                        {
                            if (!Dysso.isSessionValid())
                            {
                                setBuyButtonFalseEnable(getString(R.string.closeRegistration));
                                return;
                            }
                            else
                            {
                                if (Dysso.createInstance(this).isSessionValid() && bean.data.joinMode != 10)
                                {
                                    setBuyButtonFalseEnable(getString(R.string.closeRegistration));
                                    return;
                                }

                            }
                        }

                    }
                }

                NewlyCourseDetailBean.CourseData.Activity ac;
                if(selectActivity != null)
                {
                    ac = selectActivity;
                }
                else
                {
                    ac = bean.data.getFirstActivity();
                }

                // Without an activity non-teachers get a disabled "not started" button; teachers
                // continue with price 0 and no time window.
                if ((ac == null) &&  !isTeach()) {
                    setBuyButtonFalseEnable(getString(R.string.noStart));
                } else {
                    float price = 0;
                    if(ac != null)
                    {
                        price = ac.getPrice();
                    }

                    long stime = 0;
                    if(ac != null)
                    {
                        stime = ac.getStartTime();
                    }

                    long etime = 0;
                    if(ac != null)
                    {
                        etime = ac.getEndTime();
                    }

                    long infotime = 0;
                    if(bean != null && bean.data != null)
                    {
                        infotime = bean.data.serverTime;
                    }
                    else
                    {
                        infotime = System.currentTimeMillis();
                    }
                    if (bean.data.joinMode != 10) // 不是报过名的才需要判断活动时间
                    {
                        if(stime > infotime && stime != 0)
                        {
                            setBuyButtonFalseEnable("此活动未开始");
                            return;
                        }
                        else if(etime < infotime && etime != 0)
                        {
                            setBuyButtonFalseEnable("此活动已结束");
                            return;
                        }
                    }

                    settingButtonBuyStyle();
                    // Test courses (type "20") hide the button and rename the contents tab to the
                    // question label.
                    if (bean.data.getCrs().type.equals("20")) {
                        newly_course_buy.setVisibility(View.GONE);
                        tab_direct.setText(getString(R.string.question));
                    } else {
                        newly_course_buy.setVisibility(View.VISIBLE);
                    }

                    if (Dysso.createInstance(this).isSessionValid() && bean.data.joinMode == 10) {
                        if (bean.data.getCrs().type.equals("10")) {
                            newly_course_buy.setText(getString(R.string.goToLearn));
                        } else if (bean.data.getCrs().type.equals("20")) {
                            newly_course_buy.setText(getString(R.string.gotoTest));
                        }
                    } else {

                        if (bean.data.joinMode == 2 || bean.data.joinMode == -1 || bean.data.joinMode == 9) {
                            newly_course_buy.setText(getString(R.string.applyToLearn));
                        } else if (bean.data.joinMode == 5) {
                            newly_course_buy.setText(getString(R.string.waitToLearn));
                        } else {
                            if(isTeach())
                            {
                                newly_course_buy.setText("我要授课");
                            }
                            else
                            {
                                if (price == 0) {
                                    newly_course_buy.setText(getString(R.string.freeLearn));
                                } else {
                                    // Paid label example: price 9.9 shows "￥9.9 | " followed by
                                    // the buy-now string.
                                    newly_course_buy.setText("￥" + price + " | " + getResources().getString(R.string.buy_now));
                                }

                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * joinMode 100, 50 or 60 count as a teaching role; false while bean or its data is null.
     */
    private boolean isTeach()
    {
        if(bean != null && bean.data != null)
        {
            if(bean.data.joinMode == 100  || bean.data.joinMode == 50 || bean.data.joinMode == 60) //老师或者导播
            {
                return true;
            }
            return false;
        }
        return false;

    }
    /**
     * Disables and greys the button but keeps it visible, even for test courses;
     * settingButtonBuyStyle restores the normal look.
     */
    private void setBuyButtonFalseEnable(String text) {
        newly_course_buy.setEnabled(false);
        newly_course_buy.setText(text);
        newly_course_buy.setTextColor(Color.WHITE);
        newly_course_buy.setBackgroundColor(Color.parseColor("#BCC5CC"));
        newly_course_buy.setVisibility(View.VISIBLE);

    }


    /**
     * Handles a posted appraisal or reply delivered under "appraise_key". Update messages go
     * straight to the appraisal fragment when its adapter exists. Otherwise the JSON becomes a
     * SendAppraiseRetrunBean (replies are converted through SendAppraiseReplyBean), and the like
     * count, appraisal fragment, the bean's appraise list, user map and tab count are updated.
     * isAddAppraiseCount limits the like and statistic increments to the first broadcast on this
     * page.
     */
    public class SendAppraiseBroadcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                String json = intent.getStringExtra("appraise_key");
                AppraiseBean.DataEntity.AppsEntity entity;
                int index = json.indexOf("[!update]");
                SendAppraiseRetrunBean bean;
                if(index != -1)
                {
                    String[] arr = json.split(":");
                    String contnet = arr[1];
                    int start = FragmentMyCourse.findReplyJsonStart(json);
                    String appraiseId = json.substring(json.lastIndexOf(':', start - 2) + 1, start - 1);
                    // Update messages have the form "[!update]:content:appraiseId:json". The json
                    // is the last ':'-prefixed object that runs to the end and the id is the field
                    // before it, so a ':' in the content shifts neither. Example:
                    // "[!update]:a:b:a7:{..}" gives the id "a7" and the json "{..}".
                    json = json.substring(start, json.length());
                    if(fragmentAppaise.getAdapter() != null)
                    {
                        fragmentAppaise.updateContent(json,appraiseId);
                        return;
                    }

                }

                // Reached for new appraisals and for update messages whose fragment adapter is not
                // ready; the latter are parsed from the extracted json as replies.
                if(index == -1)
                {
                    bean = gson.fromJson(json, SendAppraiseRetrunBean.class);
                }
                else
                {
                    bean = new SendAppraiseRetrunBean();
                    SendAppraiseReplyBean re = gson.fromJson(json, SendAppraiseReplyBean.class);
                    AppraiseBean.DataEntity.AppsEntity entity1 = gson.fromJson(gson.toJson(re.getData()), AppraiseBean.DataEntity.AppsEntity.class);
                    bean.setData(entity1);
                }
                entity = bean.getData();
                // A vote of 1 adds one to the header like count, but only for the first appraisal
                // this page receives.
                if(bean.getData().getScores() != null && !isAddAppraiseCount )
                {
                    if(entity.getScores().getVote() == 1)
                    {
                        addLikeCount(1);
                    }
                }

                int i = entity.getScores().getVote();
                // initView sets the page limit to 3, so with the shown code the appraisal fragment
                // receives every new entry here.
                if(viewPager.getOffscreenPageLimit() == 3)
                {
                    fragmentAppaise.updateData(bean, entity, i,  index != -1);
                }

                if(getBean() != null)
                {
                    addAppraiseToBean(bean, entity);
                }
                addUser();

                // Only new appraisals, not updates, recompute the appraisal tab count.
                if(index == -1)
                {
                    setSumAppraiseCount();
                }
                if(!isAddAppraiseCount)
                {
                    isAddAppraiseCount = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        /** 设置 评价总数 **/
        private void setSumAppraiseCount()
        {
            // Sums the counts of all vote statistics, e.g. counts 3 and 2 give 5; a null
            // statistics list leaves the tab untouched.
            int count = 0;
            if (getBean().data.getItems().appraise.list.getStatistics() != null)
            {
                for (int j = 0; j < getBean().data.getItems().appraise.list.getStatistics().size(); j++)
                {
                    AppraiseBean.Statistic statis = getBean().data.getItems().appraise.list.getStatistics().get(j);
                    count += statis.getCount();
                }
                setAppraiseCount(count);
            }

        }

        /**
         * 添加当前用户
         **/

        private void addUser()
        {
            // Adds the current user under their uid to an existing user map; when the map is null
            // nothing is added.
            if(getBean().data.getItems().appraise.list.getUser() == null)
            {

            }
            else
            {
                HashMap<String, CardBean.Usr> hash = getBean().data.getItems().appraise.list.getUser();
                CardBean.Usr curUsr = Tools.getCurrentUsr();
                if (hash != null)
                {
                    hash.put(Dysso.getUid(), curUsr);
                } else
                {
                    HashMap<String, CardBean.Usr> hash1 = new HashMap<>();
                    hash1.put(Dysso.getUid(), curUsr);
                    getBean().data.getItems().appraise.list.setUser(hash1);
                }
            }


        }

        /** 添加评价到集合里面 **/
        private void addAppraiseToBean(SendAppraiseRetrunBean bean, AppraiseBean.DataEntity.AppsEntity entity)
        {
            // With no appraise list yet, builds one holding this appraisal, a single statistic
            // with count 1 for its vote and a user map with the current user, then stops.
            if (getBean().data.getItems().appraise == null || getBean().data.getItems().appraise.list == null)
            {
                getBean().data.getItems().appraise = new NewlyCourseDetailBean.Items.AppraiseList();
                getBean().data.getItems().appraise.list = new AppraiseBean.DataEntity();
                getBean().data.getItems().appraise.list.setApps(new ArrayList<>());
                getBean().data.getItems().appraise.list.getApps().add(bean.getData());
                getBean().data.getItems().appraise.list.setStatistics(new ArrayList<>());
                AppraiseBean.Statistic statistic = new AppraiseBean.Statistic();
                statistic.setCount(1);
                statistic.setVote(bean.getData().getScores().getVote());
                getBean().data.getItems().appraise.list.getStatistics().add(statistic);
                CardBean.Usr u = Tools.getCurrentUsr();
                HashMap<String, CardBean.Usr> hash = new HashMap<>();
                hash.put(Dysso.getUid(), u);
                getBean().data.getItems().appraise.list.setUser(hash);
                return;
            }

            if (getBean().data.getItems().appraise.list.getApps() != null)
            {
                // Entries whose first content text is non-empty replace any stored entry with the
                // same id and are inserted at the front; empty-text entries, which the note marks
                // as interactive replies, are never listed.
                if (!bean.getData().getContents().get(0).getText().equals("")) // 互动回复是不会添加进去的 ，有一个是空字符串
                {
                    removeAppraiseEntity(entity);
                }

            }
            if (!bean.getData().getContents().get(0).getText().equals("")) // 如果是空字符串 就不添加进去
            {
                getBean().data.getItems().appraise.list.getApps().add(0, bean.getData());
            }

            boolean is = false;
            if (getBean().data.getItems().appraise.list.getStatistics() == null)
            {
                getBean().data.getItems().appraise.list.setStatistics(new ArrayList<>());
            }

            // On the first appraisal of the page the statistic with the same vote gains one, or a
            // new statistic with count 1 is added. Example: [vote 1 count 4] plus a vote-1
            // appraisal gives count 5; a vote-2 appraisal adds [vote 2 count 1].
            if(!isAddAppraiseCount)
            {
                for (int j = 0; j < getBean().data.getItems().appraise.list.getStatistics().size(); j++)
                {
                    AppraiseBean.Statistic b = getBean().data.getItems().appraise.list.getStatistics().get(j);
                    if (b.getVote() == bean.getData().getScores().getVote()) // 相同的评论能累加的 点赞数
                    {
                        b.setCount(b.getCount() + 1);
                        is = true;
                        break;
                    }
                }
                if (!is) // 没有添加进去
                {
                    if (getBean().data.getItems().appraise.list.getStatistics() == null)
                    {
                        getBean().data.getItems().appraise.list.setStatistics(new Stack<>());
                    }
                    AppraiseBean.Statistic statistic = new AppraiseBean.Statistic();
                    statistic.vote = bean.getData().getScores().getVote();
                    statistic.count = 1;
                    getBean().data.getItems().appraise.list.getStatistics().add(statistic);
                }

            }


        }
    }

    /**
     * Drops the stored entry whose id matches the incoming appraisal, so a re-posted appraisal is
     * listed once, at the front.
     */
    private void removeAppraiseEntity(AppraiseBean.DataEntity.AppsEntity entity)
    {
        AppraiseBean.DataEntity.AppsEntity e;
        for (int s = 0; s < getBean().data.getItems().appraise.list.getApps().size(); s++)
        {
            e = getBean().data.getItems().appraise.list.getApps().get(s);
            if (e.getId().equals(entity.getId()))
            {
                getBean().data.getItems().appraise.list.getApps().remove(e);
            }

        }

    }
    // 将推送的类型转换为直播状态
    private int conversionType(int socketType)
    {
        int status = -1;
        switch (socketType)
        {
            case 1:
                status = 1;
                break;
            case 2:
                status = 2;
                break;
            case 3:
                status = 200;
                break;
            case 4:
                status = 300;
                break;
            case 5:
                status = 400;
                break;
            case 6:
                status = 500;
                break;
            case 7:
                status = -1;
                break;
        }
        return status;
    }

    /**
     * Walks the live list read from the bean by path through ObjectValueUtil. An entry is used
     * when its id equals liveID or its status is 100, 200 or 300; for each one the banner id,
     * title, entry status and banner text are set, so with several matches the last one wins. type
     * -100 keeps the entry's own status; any other type is converted from the push.
     */
    private void setLiveItemStatus(String liveID,int type)
    {
        if(bean != null)
        {
            ObjectValueUtil objUtil = ObjectValueUtil.getInstance();
            NewlyCourseDetailBean.Items.LiveEntity lives = (NewlyCourseDetailBean.Items.LiveEntity) objUtil.getValueObject(bean, "data/items/live");
            if(lives != null)
            {
                int size = objUtil.getCollectionSize(lives, "list/data");
                if(size != 0)
                {
                    List<NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity> liveList = lives.getList().getData();
                    for (NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity entity : liveList)
                    {
                        if (entity.get_id().equals(liveID) || (entity.getStatus() == 200 || entity.getStatus() == 300 || entity.getStatus() == 100))
                        {
                            int status;
                            // 说明有状态改变 产生的服务器端推送 接收
                            if (type == -100)
                            {
                                status = entity.getStatus();
                            }
                            else
                            {
                                status = conversionType(type);
                            }
                            liveId = entity.get_id();
                            liveTitle = entity.getSubjectName();
                            entity.setStatus(status);
                            long time = entity.getStartTime();
                            // The start time is formatted as "yyyy-MM-dd HH:mm" in the device's
                            // default time zone and appears only in the status-100 text.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String s = format.format(new Date(time));
                            if (entity.getStatus() == 100) {
                                tvLiveBottom.setText("《" + liveTitle + "》直播将于" + s + "开始");
                                tvLiveTop.setText("《" + liveTitle + "》直播将于" + s + "开始");
                            } else {
                                tvLiveBottom.setText("《" + liveTitle + "》" + getString(R.string.likeWhen));
                                tvLiveTop.setText("《" + liveTitle + "》" + getString(R.string.likeWhen));
                            }
                            liveStatus = status;
                            setLiveItemView(newly_course_head_masking.getVisibility() == View.VISIBLE);
                            isLoadDataSetLive = isLoadDataSetLive;
                        }
                    }
                }
            }
        }

    }

    /**
     * Only statuses 100, 200 and 300 show a banner: on top while the header mask is visible, below
     * the tabs otherwise; every other status hides both.
     */
    private void setLiveItemView(boolean isTop)
    {
        if(liveStatus == 300 || liveStatus == 200 || liveStatus == 100)
        {
            if(isTop)
            {
                liveLayoutTop.setVisibility(View.VISIBLE);
                liveLayoutBottom.setVisibility(View.GONE);
            }
            else
            {
                liveLayoutBottom.setVisibility(View.VISIBLE);
                liveLayoutTop.setVisibility(View.GONE);
            }
        }
        else
        {
            liveLayoutTop.setVisibility(View.GONE);
            liveLayoutBottom.setVisibility(View.GONE);
        }
    }
    /**
     * Handles "ON_TV" pushes: forwards id and type to the contents fragment, updates matching live
     * entries, then sets liveStatus from the pushed type and refreshes the banner. A push without
     * "type" reads as -100, which conversionType turns into -1, hiding both banners.
     */
    BroadcastReceiver liveStatusBroadcast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String socketLiveId = intent.getStringExtra("id");
            int type = intent.getIntExtra("type",-100);

            if(fragmentContents != null)
            {
                fragmentContents.liveBroAction(type , socketLiveId);
            }

            setLiveItemStatus(socketLiveId,type);
            liveStatus = conversionType(type);
            setLiveItemView(newly_course_head_masking.getVisibility() == View.VISIBLE);
        }
    };
    /**
     * Reveals the like views when counting up from 0 and shows the total followed by the likeCount
     * string, e.g. 4 plus 1 shows 5 with that text.
     */
    public void addLikeCount(int addCount)
    {

        if(likeCount == 0)
        {
            showHideLikeCountView(View.VISIBLE);
        }
        likeCount += addCount;
        newly_collect_number.setText(likeCount + getResources().getString(R.string.likeCount));
    }


    /**
     * Shows the count followed by the person label and makes the join row visible.
     */
    private void setJoinPersionCount(int count)
    {
        newly_attend_person.setText(count + getString(R.string.Persion));
        showHideJoinPersionView(View.VISIBLE);

    }

    /**
     * Uses the count of the first statistic with vote 1 and stores it in likeCount; no statistics,
     * or none with vote 1, shows 0 and leaves likeCount unchanged.
     */
    private void setLikeCount(NewlyCourseDetailBean bean) {

        if(bean.data.getItems() == null || bean.data.getItems().appraise == null || bean.data.getItems().appraise.list == null || bean.data.getItems().appraise.list.getStatistics() == null || bean.data.getItems().appraise.list.getStatistics().isEmpty())
        {
            newly_collect_number.setText("0"+getResources().getString(R.string.likeCount)); // 默认为0赞
            showHideLikeCountView(View.VISIBLE);
            return;
        }


        boolean b = false;
        for (int i = 0; i< bean.data.getItems().appraise.list.getStatistics().size() ; i++)
        {
            AppraiseBean.Statistic e = bean.data.getItems().appraise.list.getStatistics().get(i);
            if(e.getVote() == 1) // 属于赞
            {
                b = true;
                newly_collect_number.setText(e.getCount() + getResources().getString(R.string.likeCount));
                showHideLikeCountView(View.VISIBLE);
                likeCount = e.getCount();
                break;
            }

        }
        if(!b) // 没有赞
        {
            newly_collect_number.setText("0"+getResources().getString(R.string.likeCount)); // 默认为0赞
            showHideLikeCountView(View.VISIBLE);
        }

    }

    /**
     * Runs on the main thread directly or posts there. Cached data skips the appraisal fragment,
     * so it only receives data from onSuccess and from non-empty error bodies; the posted version
     * updates the appraisal fragment first.
     */
    private void setFragmentData(boolean isCache ,  NewlyCourseDetailBean bean)
    {
        if(Looper.getMainLooper() == Looper.myLooper())
        {
            fragmentContents.setData(bean);
            if(!isCache)
            {
                fragmentAppaise.setData(bean);
            }
            fragmentDetail.setData(bean);
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(!isCache)
                    {
                        fragmentAppaise.setData(bean);
                    }
                    fragmentContents.setData(bean);

                    fragmentDetail.setData(bean);

                }
            });
        }
    }

    /**
     * Each fragmentShow* helper calls the same state method on the fragments, directly on the main
     * thread or through runOnUiThread when an HTTP callback runs elsewhere.
     */
    private void fragmentShowContent()
    {
        if(Looper.getMainLooper() == Looper.myLooper())
        {
            fragmentContents.showContent();
            fragmentDetail.showContent();
            fragmentAppaise.showContent();
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    fragmentContents.showContent();
                    fragmentDetail.showContent();
                    fragmentAppaise.showContent();
                }
            });
        }
    }

    private void fragmentShowLoadError()
    {
        if(Looper.getMainLooper() == Looper.myLooper())
        {
            fragmentContents.showLoadError();
            fragmentDetail.showLoadError();
            fragmentAppaise.showLoadError();
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    fragmentContents.showLoadError();
                    fragmentDetail.showLoadError();
                    fragmentAppaise.showLoadError();
                }
            });
        }
    }
    private void fragmentShowNetError()
    {
        if(Looper.getMainLooper() == Looper.myLooper())
        {
            fragmentContents.showNoneNetWord();
            fragmentDetail.showNoneNetWord();
            fragmentAppaise.showNoneNetWord();
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only the posted network-error path checks fragmentContents for null before
                    // calling the three fragments.
                    if(fragmentContents != null)
                    {
                        fragmentContents.showNoneNetWord();
                        fragmentAppaise.showNoneNetWord();

                        fragmentDetail.showNoneNetWord();
                    }


                }
            });
        }
    }

    /**
     * Loading state is shown on the contents and detail fragments only.
     */
    private void fragmentShowLoad()
    {
        if(Looper.getMainLooper() == Looper.myLooper())
        {
            fragmentContents.showLoadData();
            fragmentDetail.showLoadData();
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    fragmentContents.showLoadData();
                    fragmentDetail.showLoadData();
                }
            });
        }
    }

    private void fragmentShowNull()
    {
        if(Looper.getMainLooper() == Looper.myLooper())
        {
            fragmentContents.showNoneData();
            fragmentDetail.showNoneData();
            fragmentAppaise.showNoneData();
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    fragmentContents.showNoneData();
                    fragmentDetail.showNoneData();
                    fragmentAppaise.showNoneData();
                }
            });
        }
    }
    /**
     * Becomes true after the first appraisal broadcast handled on this page and is never reset.
     */
    boolean isAddAppraiseCount;

    /**
     * onComplete reloads the course; when the login was started from the buy button, CHCall then
     * starts the auto-buy timer. Cancelling login changes nothing.
     */
    public class Token implements SSOListener {

        @Override
        public void onComplete(SSOHTTP data) {
            loadData();
        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Toolbar navigation closes the page, like img_back.
     */
    class FinishOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 免费 加入课程
     *
     */
    class FreeCall extends HCallback.HCacheCallback {

        /**
         * Live id to open once joined; null or empty opens regular course content instead.
         */
        private String liveId;

        public FreeCall(String liveId) {
            super();
            this.liveId = liveId;
        }

        /**
         * A failed request toasts the join error and dismisses the loading dialog shown by
         * buyCourse.
         */
        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            ToastUtil.toastShort(getString(R.string.jonCourseError));
            hideProgressDialog();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            handleData(s);
        }

        /**
         * Code 0 marks the course joined, bumps the local join count, flags isGotoCourse, opens
         * the course at once and tells the detail fragment the chosen activity. Code 301 toasts
         * the login-disabled text and starts login with token, whose onComplete reloads. Other
         * codes toast a join error. The loading dialog is dismissed on each path, including
         * unparseable JSON.
         */
        public void handleData(String json) throws JSONException {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    ToastUtil.toastShort(getString(R.string.joinCourseOk));
                    newly_course_buy.setText(getString(R.string.goToLearn));
                    bean.data.joinMode = 10;
                    //  进入课程
                    isGotoCourse = true;
                    // Pre-increment so the header shows the count including this user, e.g. 12
                    // becomes 13.
                    setJoinPersionCount(++joinPersionCount);
                    HandleMsg.handleMark("join_course_success2018.4.19");// 加入成功标识
                    gotoCourse(bean, null,liveId);
                    if(fragmentDetail != null)
                    {
                        fragmentDetail.setSelectActivity(bean, selectActivity);
                    }

                } else  if (code == 301) {
                    ToastUtil.toastShort(getString(R.string.logindisabled));
                    Dysso.createInstance(NewlyCourseDetailActivity.this).login(NewlyCourseDetailActivity.this, token);
                } else {
                    ToastUtil.toastShort(getString(R.string.jonCourseError));
                }

                hideProgressDialog();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastShort(getString(R.string.loadDataError));
                hideProgressDialog();
            }
        }
    }
    /**
     * True after a failed or unparseable load, false after a good one; read through
     * getIsLoadError.
     */
    private boolean isLoadError;

    public boolean getIsLoadError() {
        return isLoadError;
    }

    /**
     * Cached data arrives through onCache, fresh data through onSuccess or onError; all three end
     * in handleData, with only onSuccess marked as not cached.
     */
    class CHCall extends HCallback.HCacheCallback {

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            try {
                handleData(cache, true);
            } catch (Exception e) {
                e.printStackTrace();
                fragmentShowLoadError();
            }
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // An empty error body is treated as no network; a non-empty body is parsed like cached
            // data. Either way a toast asks the user to check the network.
            log.E("" + s);
            isLoadError = true;
            if (s == null || s.equals("")) {
                fragmentShowNetError();
            } else
            {
                handleData(s, true);
            }
            ToastUtil.toastShort(getString(R.string.loadDataErrorOpenNetWork));
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            handleData(s, false);
            log.E("" + s);
        }

        /**
         * Parses into the shared bean field, which becomes null on a nonzero code. A nonzero code
         * with data.status 300 or 400 from a fresh response closes the page with a taken-off or
         * forbidden toast; otherwise a bean fills the header, runs any pending course opening or
         * auto-buy, feeds the fragments and refreshes the live banners.
         */
        private void handleData(String json, boolean isCache) {
            try {
                bean = jsonToNewCourseDetailBean(json);

                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") != 0) // 接口异常
                {
                    JSONObject data = jsonObject.getJSONObject("data");
                    int satus = data.getInt("status");//课程状态
                    // Example: a fresh response with code 1 and status 300 toasts takenOff and
                    // finishes; the same response from cache falls through to the null-bean error
                    // state.
                    if ((isCache == false && satus == 400) || (isCache == false && satus == 300)) // 说明被下架或禁止
                    {
                        String str = "";
                        if (satus == 300) {
                            str = getString(R.string.takenOff);
                        } else {
                            str = getString(R.string.forbiddenCourse);
                        }
                        ToastUtil.toastShort(str);
                        finish();
                        return;
                    }
                }
                if (bean == null) {
                    ToastUtil.toastShort(getString(R.string.servicesError));
                    isLoadError = true;
                    fragmentShowLoadError();
                } else {
                    isLoadError = false;
                    settingViewData(bean);
                    if (isGotoCourse)
                    {
                        gotoCourse(bean, null, "");
                        isGotoCourse = false;
                    }
                    // The timer gives the user one second to touch the screen before the buy
                    // button is clicked again on their behalf.
                    if (isClickBuyAndUnlogin) { // 未登录 点击购买
                        isClickBuyAndUnlogin = false;
                        timer.start();
                        isTimerStart = true;
                    }

                    setFragmentData(isCache, bean);
                    //设置直播状态
                    setLiveItemStatus("", -100);
                }

            } catch (JSONException e) {
                isLoadError = true;
                e.printStackTrace();
                ToastUtil.toastShort(getString(R.string.loadDataError));
                fragmentShowLoadError();
            }
        }

        /** 根据课程的数据设置界面 */
        private void settingViewData(NewlyCourseDetailBean bean) {

            // Credit 0 hides the credit row; otherwise it shows the credit with the credit label.
            if (bean.data.getCrs().getCredit() == 0) {
                hideStartTime();
            } else {
                newly_start_time.setText(bean.data.getCrs().getCredit() + " " + getResources().getString(R.string.credit));
                showHideTimeView(View.VISIBLE);// 显示学分
            }
            int screenWidth = ScreenUtil.getScreenWidth(NewlyCourseDetailActivity.this);
            // The title is cut to the screen width minus 130 dp, with 20 dp as the last argument;
            // e.g. a 1080 px screen at density 3 leaves 1080 - 390 = 690 px. A null title becomes
            // empty.
            String name = StringUtil.TruncateString(bean.data.crs.getTitle() ==null?"":bean.data.crs.getTitle(), screenWidth - ScreenUtil.dip2px(NewlyCourseDetailActivity.this, 65+65), ScreenUtil.dip2px(NewlyCourseDetailActivity.this, 20));
            // courseName keeps the full server title while the three views show the truncated one.
            courseName = (String) ObjectValueUtil.getInstance().getValueObject(bean, "data/crs/title");
            collapsingToolbarLayout.setTitle(name);
            // 下面导航的标题
            course_newly_tv_title.setText(name);
            newly_course_name.setText(name);
            setLikeCount(bean);
            setJoinPersionCount(bean.data.getCrs().getJoined());
            joinPersionCount = bean.data.getCrs().getJoined();
            settingBuyText();
            // Only the first course image is loaded into the header background.
            if (bean.data.getCrs().getImgs().size() > 0) {
                img_title_background.setUrl( bean.data.getCrs().getImgs().get(0));
            }

            // The appraisal tab is updated only when the statistics list exists; its total is the
            // sum of all statistic counts.
            if(bean.data != null && bean.data.getItems() != null && bean.data.getItems().appraise != null && bean.data.getItems().appraise.list != null && bean.data.getItems().appraise.list.getStatistics() != null)
            {
                int count = 0;
                for (int i1 = 0; i1 < bean.data.getItems().appraise.list.getStatistics().size(); i1++)
                {
                    AppraiseBean.Statistic statistics = bean.data.getItems().appraise.list.getStatistics().get(i1);
                    count += statistics.count;
                }
                setAppraiseCount(count);
            }

        }

        /**
         * Returns null for null or empty JSON or a nonzero code; the parsed object is also written
         * straight into the bean field before that check.
         */
        private NewlyCourseDetailBean jsonToNewCourseDetailBean(String json) throws JSONException {
            if (json == null || "".equals(json)) {
                return null;
            }
            Gson gson = new Gson();
            bean = gson.fromJson(json, NewlyCourseDetailBean.class);
            if (bean.code != 0) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);
            return bean;
        }
    }
}
