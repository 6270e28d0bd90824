/*
 * Runs a course study screen: a web page loaded into CWebView shows the course, and its script
 * calls back into JsInterface to open photos, videos, papers and links natively. onCreate reads
 * the launch values from one nested Bundle, binds the views, starts two asynchronous requests for
 * appraisal data and the course directory, and then loads the page. Responses arrive later and
 * fill appraiseBean and the drawer's ExpandableListView. Shared flags tie the callbacks together:
 * isMenuShowing decides what a tap on the page does, isDrawerShowing routes back and exit presses
 * to the drawer, and onloadfinish keeps chapter jumps from being sent before the page has finished
 * loading.
 */
package com.dy.rcp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.ebssdk.newBean.GetPaper;
import com.dy.ebssdk.newBean.Paper;
import com.dy.imsa.im.IM;
import com.dy.imsa.view.IconDialog;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.AppraiseBean;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.CourseDirectoryData;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.CWebView;
import com.dy.rcp.view.adapter.CourseDirectoryPopExpAdapter;
import com.dy.rcp.view.fragment.FragmentCourseAQQuestionList;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.activity.web.CommonWebViewActivity;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.view.CVideoView;
import com.dy.sdk.view.CreateCircleView;
import com.dy.sdk.view.SendAppraiseDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.EditDeleteHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程内容学习页
 */
public class CourseContentActivity extends BaseFragmentActivity implements
        View.OnClickListener, XWebLayout.InitWebComplete,CreateCircleView.SendCircleListener,DrawerLayout.DrawerListener,
        ObserverTree.VideoCompleteListener, ObserverTree.VideoSizeListener{
    /**
     * Used to log request failures, the directory URL and response bodies.
     */
    private static final Logger L = LoggerFactory
            .getLogger(CourseContentActivity.class);
    /**
     * Key of the single Bundle extra that carries all launch values; the keys below are looked up
     * inside that Bundle, not on the Intent itself.
     */
    private static final String COURSE_ID = "Course_ID";
    private static final String ID = "ID";
    private static final String COURSE_NAME = "courseName";
    private static final String UID = "uid";
    private static final String LINK_ID = "linkId";
    private static final String IDENTIFY = "identify";
    /**
     * Optional; when it is absent, extraIntent falls back to "", which means no target chapter.
     */
    private static final String SKIP_ID = "skipId";
    /**
     * 学生
     */
    public static final int TYPE_STUDENT = 1;
    /**
     * 老师
     */
    public static final int TYPE_TEACHER = 2;
    /**
     * Read from the ID entry; it goes into the study URL, the directory URL, the broadcast action
     * and most of the screens opened from here.
     */
    private String courseId;
    private String courseName;
    /**
     * "" or "0" means the study URL gets no target parameter; any other value is sent as the
     * page's target.
     */
    private String autoSkipId = "";
    /**
     * Set when the teacher chat is opened and checked in onActivityResult, so the red dot is
     * cleared only after returning from that chat.
     */
    private boolean isJumpChat;

    /**
     * Filled from the UID entry; passed to the new directory URL, the review screen and the link
     * screen.
     */
    private String authorId;
    /**
     * Written only by getIM_GroupId when the response code is 0.
     */
    private String im_GroupId;
    /**
     * "" or "0" selects the old directory URL, whose response is not parsed; any other value
     * selects the new URL and is parsed.
     */
    private String linkId="";
    /**
     * 身份：学生或老师
     */
    private int identify;

    /**
     * 底部菜单栏,包含老师、写笔记
     */
    private LinearLayout lin_bottom_menu;
    //顶部标题栏
    private View rel_title;
    //点赞
    private View rel_appraise;
    //返回
    private View rel_exit;
    //写笔记
    public LinearLayout lin_note;
    //评论
    private View rel_review;
    //动态栏
    private View rel_dynamic;
    /**
     * Tapping it opens or closes the directory drawer.
     */
    private View rel_directory;
    //老师
    private LinearLayout lin_teacher;
    // 是否有未读消息红点
    private ImageView iv_msg_red_point;
    /**
     * Every text change filters the directory list through doSearchDirectory.
     */
    private EditText et_search_chapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only lives while the activity
     * exists.
     */
    private HasIMNewMsgReceiver unReadMsgReceiver;

    /**
     * 学习任务
     */
    private CWebView xWebLayout;
    /**
     * 视频播放
     */
    private CVideoView cVideoView;
    /**
     * 标题栏
     */
    private LinearLayout lin_topMenu;
    /**
     * Note-writing panel; while it is visible the bottom menu is kept hidden, and a tap on the
     * page will not bring the menu back.
     */
    private CreateCircleView createCircleView;
    /**
     * Course type handed to CreateCircleView.init.
     */
    private String courseType = "10";
    /**
     * Set to true only in onPageFinished; until then locateCurrentChapter does not send jumpPage
     * to the page.
     */
    private boolean onloadfinish = false;
    /**
     * 加载dialog
     */
    private LoadingDialog loadingDialog;
    /**
     * Request code of the photo-document viewer; onActivityResult uses it to tell that result
     * apart and sync the page number.
     */
    private int RequestCode = 666;
    /**
     * Kept so the page client that drives onloadfinish and the loading dialog is referenced by the
     * activity.
     */
    private MyCrossWalkClient crossWalkClient;
    /**
     * The activity itself, used by inner classes when sending tourists to account binding.
     */
    private Activity myActivity;

    /**
     * 是否显示上下菜单，true表示显示，false表示不显示
     */
    private boolean isMenuShowing = true;

    /**
     * SDK试题类
     */
    GetPaper getPaper;

    /**
     * Built once on first use, so the value of identify at that moment decides whether the
     * appraise entry appears.
     */
    private IconDialog mIconDialog;
    /**
     * 课程详情
     */
    private CourseDetail courseDetail;

    /**
     * Raw screen coordinates of the last ACTION_DOWN and ACTION_UP on the page. A touch counts as
     * a tap only when both points are exactly equal.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;

    /**
     * Created on first use and then reused; it is pre-filled from appraiseBean each time it is
     * shown.
     */
    private SendAppraiseDialog appraiseDialog;
    private DrawerLayout drawerLayout;
    private LinearLayout lin_drawer, lin_drawer_loading;
    private ImageView iv_drawer_loading;
    private TextView tv_drawer_loading;
    private ExpandableListView explist_directory;
    private CourseDirectoryPopExpAdapter directoryAdapter;
    /**
     * Kept in step by onDrawerOpened and onDrawerClosed, and also set right away by the directory
     * button.
     */
    private boolean isDrawerShowing;
    /**
     * Null until a cached or network appraisal response has been parsed. The last response parsed
     * wins.
     */
    private AppraiseBean appraiseBean;

    /**
     * Parsed items from the new directory format; null or empty makes setExpAdapter show the
     * no-directory or retry state.
     */
    private CourseDirectoryData directoryContentNew; //仅新版课程目录

    private TextView tv_directory_no_result;

    @Override
    protected String getActionKey() {
        return null;
    }

    /**
     * Same as the full overload, with the caller treated as a student.
     */
    public static Intent getStartIntent(Context activity, String id,
                                        String courseName, String uId, String linkId, String skipId) {
        return getStartIntent(activity, id, courseName, uId, linkId, skipId, TYPE_STUDENT);
    }

    /**
     * Puts every value into one Bundle under COURSE_ID. skipId is added only when it is non-null,
     * so extraIntent's default of "" applies; a null linkId also reads back as "" because
     * Bundle.getString with a default returns that default when the stored value is null.
     */
    public static Intent getStartIntent(Context activity, String id,
                                        String courseName, String uId, String linkId, String skipId, int identify) {
        Intent intent = new Intent(activity, CourseContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ID, id);
        bundle.putString(COURSE_NAME, courseName);
        bundle.putString(UID, uId);
        bundle.putString(LINK_ID, linkId);
        if (skipId != null) {
            bundle.putString(SKIP_ID, skipId);
        }
        bundle.putInt(IDENTIFY, identify);
        intent.putExtra(COURSE_ID, bundle);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams lp = cVideoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cVideoView.setLayoutParams(lp);
            rel_title.setVisibility(View.GONE);
            lin_bottom_menu.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams lp = cVideoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = CTools.dip2px(this, 200);
            cVideoView.setLayoutParams(lp);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        }
    }

    private void crossDomain() {
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XWebLayout.isMustDownCrossWalk = false;//不强制下载crosswalk
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Tools.hideSoftKeyboard(this);
        // 添加layout到Activity
        setContentView(R.layout.activity_course_content);
        extraIntent();
        initViews();
        crossDomain();
        initDrawerLayoutExpList();
        initCreateCircle();

        initLoadDialog();
        initBotNoteBar();
        initTitleContent();
        // Both requests are asynchronous; their callbacks fill appraiseBean and the directory
        // drawer after onCreate has returned.
        loadAppraiseData();
        loaddirectoryData();
        registerIMNewMsg();
        // Called last, so that everything the page listeners and page client touch (bars, loading
        // dialog, note panel) is already bound.
        onInitWebComplete();
    }

    private void extraIntent() {
        // Expects the Intent built by getStartIntent; without the COURSE_ID Bundle, getBundleExtra
        // returns null and this line throws.
        courseId = getIntent().getBundleExtra(COURSE_ID).getString(ID);
        courseName = getIntent().getBundleExtra(COURSE_ID).getString(
                COURSE_NAME);
        autoSkipId = getIntent().getBundleExtra(COURSE_ID).getString(SKIP_ID, "");
        authorId = getIntent().getBundleExtra(COURSE_ID).getString(UID);
        linkId = getIntent().getBundleExtra(COURSE_ID).getString(LINK_ID, "");
        identify = getIntent().getBundleExtra(COURSE_ID).getInt(IDENTIFY, TYPE_STUDENT);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        lin_topMenu = (LinearLayout) findViewById(R.id.titlelayout);
        xWebLayout = (CWebView) findViewById(R.id.course_xweblayout);
        cVideoView = (CVideoView) findViewById(R.id.common_video_view);
        cVideoView.setCompleteListener(this);
        cVideoView.setVideoSizeListener(this);
        myActivity = this;
    }


    @Override
    protected void setStatusBar() {
    }


    /**
     * Each click dismisses the dialog first and then opens circle, FAQ, appraisal or course
     * details, depending on the item value passed back.
     */
    protected Dialog getIconDialog() {
        if (mIconDialog == null) {
            ArrayList<IconDialog.Content> contents = new ArrayList<IconDialog.Content>();
            contents.add(new IconDialog.Content(0, R.drawable.ic_course_content_circle, "学习圈子"));
            contents.add(new IconDialog.Content(1, R.drawable.ic_course_content_question, "常见问题"));
            //老师不显示课程点赞
            if (TYPE_TEACHER != identify) {
                contents.add(new IconDialog.Content(2, R.drawable.ic_course_content_appraise, "课程点赞"));
            }

            contents.add(new IconDialog.Content(3, R.drawable.ic_course_content_detail, "课程详情"));
            mIconDialog = new IconDialog(this, contents);
            mIconDialog
                    .setOnDialogItemClickListener(new IconDialog.OnDialogItemClickListener() {

                        @Override
                        public void onClick(int i, ImageView imageView,
                                            TextView textView) {
                            mIconDialog.dismiss();
                            switch (i) {
                                case 0:
                                    //学习圈子
                                    Intent intent = CircleActivity.getStartIntent(2, CourseContentActivity.this, courseId, "10");
                                    CourseContentActivity.this.startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    break;
                                case 1:
                                    //常见问题
                                    CourseContentActivity.this.startActivity(CommonFragmentActivity.getStartIntent(CourseContentActivity.this, FragmentCourseAQQuestionList.class,
                                            FragmentCourseAQQuestionList.getBundle(courseId, true, courseName)));
                                    break;
                                case 2:
                                    //课程点赞
                                    showAppraiseDialog();
                                    break;
                                case 3:
                                    //课程详情
                                    CourseContentActivity.this.startActivity(NewlyCourseDetailActivity.getIntent(CourseContentActivity.this, courseName, courseId, true));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }

        return mIconDialog;
    }

    /**
     * Binds the drawer and its search box. Each edit runs doSearchDirectory on the full text, and
     * the clear button is handled by EditDeleteHelper.
     */
    private void initDrawerLayoutExpList() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_directorty);
        drawerLayout.setDrawerListener(this);
        lin_drawer = (LinearLayout) findViewById(R.id.lin_drawer);
        lin_drawer_loading = (LinearLayout) findViewById(R.id.lin_drawer_loading);
        iv_drawer_loading = (ImageView) findViewById(R.id.iv_drawer_loading);
        tv_drawer_loading = (TextView) findViewById(R.id.tv_drawer_loading);
        et_search_chapter = (EditText) findViewById(R.id.et_search_chapter);
        View deleteView = findViewById(R.id.iv_search_cancel);
        EditDeleteHelper editHelper = new EditDeleteHelper(deleteView,
                et_search_chapter, new EditDeleteHelper.EditCompleteCallback() {

            @Override
            public void afterTextChanged(Editable editable) {
                CourseContentActivity.this.doSearchDirectory(editable.toString());
            }
        });
        editHelper.init();
        explist_directory = (ExpandableListView) findViewById(R.id.explist_directory);
        //ExpandableListView分组时左侧自带指示符去掉
        explist_directory.setGroupIndicator(null);
        explist_directory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming the group click stops the list from expanding or collapsing groups by
                // itself; groups change only through expandOrCloseGroupItem.
                return true;    //不执行任何动作
            }
        });
    }

    /**
     * 目录导航
     *
     * @param courseId
     */
    public void locateCurrentChapter(String courseId) {
        // Closes the drawer and then asks the page script to jump to the given id. For example,
        // "abc" is sent as javascript:jumpPage("abc"). Before the page has finished loading, only
        // the drawer is closed.
        drawerLayout.closeDrawer(lin_drawer);
        if (onloadfinish) {
            this.xWebLayout.load("javascript:jumpPage(\""
                    + courseId + "\")");
        }
    }

    /**
     * 初始化创建圈子(学习圈)
     */
    private void initCreateCircle() {
        createCircleView = (CreateCircleView) findViewById(R.id.create_circle);

        // Gives the panel the course, type, session token and both server addresses it needs;
        // sendCircle and closeCircle come back to this activity.
        createCircleView.init(courseId, courseType,
                Dysso.getToken(), Config.getDMSSrvAddr(),
                Config.getFSSrvAddr());
        createCircleView.setSendCircleListener(this);
    }

    /**
     * Teachers do not see the contact-teacher entry, though its listener is still attached; the
     * note entry is handled in onClick.
     */
    private void initBotNoteBar() {
        lin_bottom_menu = (LinearLayout) findViewById(R.id.lin_course_study_bottom);
        lin_teacher = (LinearLayout) findViewById(R.id.lin_teacher);
        iv_msg_red_point = (ImageView) findViewById(R.id.iv_red_point);
        lin_note = (LinearLayout) findViewById(R.id.lin_note);
        // 老师不显示联系老师入口
        if (TYPE_TEACHER == identify) {
            lin_teacher.setVisibility(View.GONE);
        }
        lin_teacher.setOnClickListener(new TeacherClickListener());
        lin_note.setOnClickListener(this);

    }

    /**
     * Binds the title-bar buttons; all of them, and the review entry, are dispatched by onClick.
     */
    private void initTitleContent() {
        rel_title = findViewById(R.id.title);
        rel_exit = findViewById(R.id.rela_exit);
        rel_exit.setOnClickListener(this);
        rel_appraise = findViewById(R.id.rel_appraise);
        rel_appraise.setOnClickListener(this);
        rel_directory = findViewById(R.id.rela_directory);
        rel_directory.setOnClickListener(this);
        rel_dynamic = findViewById(R.id.rela_dynamic);
        rel_dynamic.setOnClickListener(this);

        rel_review = findViewById(R.id.rel_course_study_review);
        rel_review.setOnClickListener(this);


    }

    @Override
    public void onInitWebComplete() {
        // Builds the study URL as base + courseId, an optional target and the token. For example,
        // autoSkipId "0" gives base+courseId+"&token=T", while "c7" gives
        // base+courseId+"&target=c7&token=T". Any exception shows a toast and closes the screen.
        try {
            String url;
            if ("".equals(autoSkipId) || "0".equals(autoSkipId)) {
                url = Config.getCourseContentStudyURL() + courseId + "&token=" + Dysso.getToken();
            } else {
                url = Config.getCourseContentStudyURL() + courseId + "&target="
                        + autoSkipId + "&token=" + Dysso.getToken();
            }
            Log.i("AAAAA", Config.getCourseContentStudyURL() + courseId);
            //长按出现上下菜单
            xWebLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override

                public boolean onLongClick(View v) {
                    ViewUtil.showTopMenu(lin_topMenu, true);
                    return true;
                }
            });
            //单击判断是否收起上下菜单
            xWebLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only down and up are tracked; a finger that moves even one pixel between
                    // them is not treated as a tap, so scrolling never toggles the bars.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = (int) event.getRawX();
                            upY = (int) event.getRawY();
                            if (upX == downX && upY == downY) {
                                //判断手指是否抬起时是否是单击事件（需要之前按下时的坐标）；如果是则切换上下菜单
                                if (isMenuShowing) {
                                    rel_title.setVisibility(View.GONE);
                                    lin_bottom_menu.setVisibility(View.GONE);
                                    isMenuShowing = false;
                                } else {
                                    rel_title.setVisibility(View.VISIBLE);
                                    // The bottom menu stays hidden while the note panel is open,
                                    // so the two never overlap.
                                    if (createCircleView.getVisibility() != View.VISIBLE) {
                                        lin_bottom_menu.setVisibility(View.VISIBLE);
                                    }

                                    isMenuShowing = true;
                                }
                            }
                            break;
                    }
                    // Returning false lets the web view still receive the touch for scrolling and
                    // in-page clicks.
                    return false;
                }
            });

            xWebLayout.load(url);
            crossWalkClient = new MyCrossWalkClient();
            xWebLayout.setWebChromeClient(new WebChromeClient());
            xWebLayout.setWebViewClient(crossWalkClient);
            // Exposes JsInterface to the page under the name NativeJsInterface; the page's calls
            // to it arrive in the methods below.
            xWebLayout.addJavascriptInterface(new JsInterface(),
                    "NativeJsInterface");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toastLong("未找到链接地址");
            finish();
        }
    }

    /**
     * 初始化loadingDialog
     */
    private void initLoadDialog() {
        // Created only once. onBackPressed and onDestroy set it to null, after which onPageStarted
        // no longer shows it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(CourseContentActivity.this,
                    "数据加载中,请稍等...");
        }
    }

    /**
     * 关闭载入框
     */
    private void dismissLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 暂停正在播放的音频/视频
     */
    private void pauseAllMedia() {
        // The video view is the only native player here, so pausing it covers all media started
        // from the page.
        cVideoView.pause();
    }

    /**
     * 以SDK显示图片
     *
     * @param photoUrl
     * @param count
     * @param docName
     * @param isPicDoc
     */
    private void clickPicture(String photoUrl, int count, String docName,
                              boolean isPicDoc, int currentPage) {
        if (photoUrl != null && photoUrl.length() >= 1) {
            String path = photoUrl;
            ArrayList<String> list = new ArrayList<String>();
            Intent i_pic;
            if (isPicDoc) {
                for (int i = 0; i < count; i++) {
                    list.add(path + i);
                }
                i_pic = CPhotoViewActivity.getDocIntent(CourseContentActivity.this, list, currentPage < 0 ? 0 : currentPage,
                        docName);
                startActivityForResult(i_pic, RequestCode);
            } else {
                list.add(path);
                i_pic = CPhotoViewActivity.getIntent(CourseContentActivity.this, list, currentPage,
                        docName);
                startActivity(i_pic);
            }

        } else {
            ToastUtil.toastLong("资源没有找到，请尝试重新进入学习页");
        }

    }

    /**
     * 使用SDK显示web试卷
     *
     * @param paperId
     * @param paperName
     * @param eId       试券id
     * @param lessonId
     * @param status
     * @param type
     * @param isCanReDo
     * @param isPreview
     */
    private void clickWebPractice(String paperId, String paperName, String eId,
                                  String lessonId, int status, int type, boolean isCanReDo,
                                  boolean isPreview) {
        // Tourists are sent to account binding instead of the paper. GetPaper is created on first
        // use and reused for later papers.
        if (Dysso.isTourist()) {
            Dysso.startToBindAccount(myActivity);
        } else {
            if (getPaper == null) {
                getPaper = new GetPaper(this);
            }
            Paper.getPaperDatas(getPaper, paperId, paperName, eId,
                    lessonId, type, status, isCanReDo, isPreview);
        }


    }

    /**
     * 以SDK播放视频
     *
     * @param video_Url
     */
    private void clickWebVideo(String video_Url) {
        // Picks how to play the value: without "/" it is a file id played with the token; with "/"
        // but no "http" it is a path appended to the server address plus the token; otherwise it
        // is played as a full URL. For example, "/v?f=1" becomes srvAddr+"/v?f=1&token=T". The
        // value must not be null.
        cVideoView.setVisibility(View.VISIBLE);
        if (!video_Url.contains("/")) {
            cVideoView.playFid(video_Url, Dysso.getToken());
        } else {
            if (!video_Url.contains("http")) {
                String videoPath = Config.getSrvAddr() + video_Url
                        + "&token=" + Dysso.getToken();//视频播放
                cVideoView.play(videoPath);
            } else {//链接直接播放
                String videoPath = video_Url;
                cVideoView.play(videoPath);
            }

        }


    }

    /**
     * 显示web链接页面
     * 课程链接页面
     *
     * @param linkUrl
     * @param type    0 CommonWebViewActivity,其他 CourseNewLinkActivity
     */
    private void clickWebLink(String linkUrl, final int type, final String title) {
        // A literal "null" string is treated the same as a missing link.
        if (linkUrl == null || "".equals(linkUrl) || "null".equals(linkUrl)) {
            return;
        }
        if (type == 0) {
            startActivity(CommonWebViewActivity.getJumpIntent(CourseContentActivity.this, linkUrl, title));
        } else {
            // Any non-zero type opens the course link screen; the title is only used by the common
            // web view.
            Bundle bundle = new Bundle();
            bundle.putString("LinkUrl", linkUrl);
            bundle.putString("courseId", courseId);
            bundle.putString(COURSE_NAME, courseName);
            bundle.putInt("pageNumber", 0);
            bundle.putString("courseAuthorId", authorId);
            bundle.putBoolean("hasPurchased", true);//默认传true
            startAct(CourseContentActivity.this, CourseNewLinkActivity.class, bundle);
        }
    }


    /**
     * Left empty, so a new launch Intent does not replace the course already shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The viewer returns a 0-based Position, and the page uses 1-based numbers, so 1 is added
        // back. For example, a page reported as 3 was passed as index 2, comes back as 2 and is
        // sent as setViewPage(3).
        super.onActivityResult(requestCode, resultCode, data);
        //图片文档返回时同步网页页码
        if (xWebLayout != null && requestCode == RequestCode && data != null) {
            int page = data.getIntExtra("Position", 0) + 1;
            xWebLayout.load("javascript:setViewPage("
                    + page + ")");

        }
        //删除红点
        if (isJumpChat) {
            iv_msg_red_point.setVisibility(View.GONE);
        }
        // Cleared after any result, so only the first result after opening the chat removes the
        // dot.
        isJumpChat = false;

        // Passes every result on to the note panel as well.
        createCircleView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; isDrawerShowing is then cleared by
        // onDrawerClosed.
        if (isDrawerShowing) {
            drawerLayout.closeDrawer(lin_drawer);
        } else {
            dismissLoadDialog();
            loadingDialog = null;
            finish();
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        if (xWebLayout != null) {
            xWebLayout.onResume();
            // Tells the page script that the screen is in front again; onPause sends backPage(0)
            // for the opposite case.
            xWebLayout.load("javascript:backPage(1)");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        cVideoView.pause(true, false);
        super.onPause();
        if (xWebLayout != null) {
            xWebLayout.load("javascript:backPage(0)");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadDialog();
        loadingDialog = null;
        // Stops playback and removes the receiver registered by registerIMNewMsg so it is not left
        // behind after the activity is gone.
        cVideoView.stop();
        if (unReadMsgReceiver != null) {
            LocalBroadcastManager.getInstance(CourseContentActivity.this).unregisterReceiver(unReadMsgReceiver);
        }
    }


    /**
     * 获取课程点赞和评语
     */
    private void loadAppraiseData() {
        // The cached body, when there is one, and the network body both go through dealDatas, so a
        // fresh response replaces the cached one. On error, appraiseBean keeps whatever it already
        // held.
        H.doGet(Config.getAppraiseInfoURL(Dysso.getToken(), courseId), new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                L.error(throwable.toString());
            }

            @Override
            public void onCache(CBase c, HResp res, String cache) throws Exception {
                super.onCache(c, res, cache);
                dealDatas(cache);
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                dealDatas(s);
            }
        });
    }

    private void dealDatas(String s) {
        // A null or empty body leaves the previous appraiseBean in place.
        if (s != null && !"".equals(s)) {
            Gson gson = new Gson();
            appraiseBean = gson.fromJson(s, AppraiseBean.class);
        }
    }

    /**
     * 获取目录
     */
    private void loaddirectoryData() {
        // Starts the loading animation before the request, because setExpAdapter stops it when the
        // result arrives. The same method runs again when the retry panel is tapped.
        setDirectoryLoading(View.GONE, View.VISIBLE, R.drawable.animation_loading, getString(R.string.text_loading_directory));
        ((AnimationDrawable) iv_drawer_loading.getDrawable()).start();
        L.info(Config.getCourseDirectoryURL() + courseId);

        if ("".equals(linkId) || "0".equals(linkId)) {
            //旧版本（linkId为空）
            L.info("old version");
            H.doGet(Config.getCourseDirectoryURL() + courseId, this.cback);
        } else {
            //新版本
            L.info("new version");
            H.doGet(Config.getCourseDirectoryURLNew(linkId, authorId), this.cback);
        }
    }

    /**
     * Shared by both directory URLs. Only the new linkId format is parsed; with an old-style
     * linkId, the body only produces a toast.
     */
    protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            L.info(data);
            if (data != null && !"".equals(data)) {
                if (!"".equals(linkId) && !"0".equals(linkId)) {
                    dealDirectoryDatas(data);
                } else {
                    CToastUtil.toastLong(CourseContentActivity.this, "linkId 为空不在支持旧版");
                }
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            L.error(err.toString());

            // On error, setExpAdapter(true) shows the retry panel only when no directory has been
            // loaded yet, for example from cache; otherwise the list stays.
            setExpAdapter(true);
            CToastUtil.toastLong(CourseContentActivity.this, "请检查网络是否连接");
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            if (cache != null && !"".equals(cache)) {
                if (!"".equals(linkId) && !"0".equals(linkId)) {
                    dealDirectoryDatas(cache);
                } else {
                    CToastUtil.toastLong(CourseContentActivity.this, "linkId 为空不在支持旧版");
                }
            }
        }
    };

    private void dealDirectoryDatas(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // optInt returns 0 when "code" is missing, so a body without a code is parsed as
            // success; any other code is ignored without a message.
            if (object.optInt("code") == 0) {
                JSONObject json = object.getJSONObject("data");
                if (json == null) {
                    ToastUtil.toastLong("该课程没有目录");
                    return;
                }
                Gson gson = new Gson();

                //新版
                List<CourseDirectoryData.CourseItem> itemList = gson.fromJson(json.get("items").toString(), new TypeToken<ArrayList<CourseDirectoryData.CourseItem>>() {
                }.getType());
                directoryContentNew = new CourseDirectoryData();
                directoryContentNew.setCode(0);
                directoryContentNew.setItems(itemList);
                setExpAdapter(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.error(e.getMessage());
            setExpAdapter(true);
        }
    }


    private void setExpAdapter(boolean isError) {
        // Stops the loading animation only when the image is still the animation, because the
        // error and empty images replace it.
        if (iv_drawer_loading.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv_drawer_loading.getDrawable()).stop();
        }
        if (directoryContentNew == null
                || directoryContentNew.getItems() == null ||
                directoryContentNew.getItems().size() < 1) {
            if (isError) {
                setDirectoryLoading(View.GONE, View.VISIBLE, R.drawable.load_error, getString(R.string.text_reloading_directory));
                // Only the error state makes the panel clickable, and onClick then calls
                // loaddirectoryData again.
                lin_drawer_loading.setOnClickListener(this);
            } else {
                setDirectoryLoading(View.GONE, View.VISIBLE, R.drawable.img_no_directory, getString(R.string.text_no_directory));
            }
            return;
        }
        setDirectoryLoading(View.VISIBLE, View.GONE, R.drawable.animation_loading, getString(R.string.text_loading_directory));

        // The adapter is created once and then given the new data, so a network result arriving
        // after a cached one refreshes the same list.
        if (directoryAdapter == null) {
            directoryAdapter = new CourseDirectoryPopExpAdapter(
                    this, directoryContentNew);
            explist_directory.setAdapter(directoryAdapter);
        } else {
            directoryAdapter.setResultlist(directoryContentNew);
            directoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * searchAction reports true when nothing matches, and the no-result panel is shown then. Input
     * typed before the directory has loaded is ignored.
     */
    private void doSearchDirectory(String inputKey) {
        if (directoryAdapter != null) {
            boolean isAllNoMatch = directoryAdapter.searchAction(inputKey);
            if (isAllNoMatch) {
                setDirectoryLoading(View.GONE, View.VISIBLE, R.drawable.img_no_directory, getString(R.string.text_no_directory_result));
            } else {
                // A drawable id of 0 clears the image on the hidden panel.
                setDirectoryLoading(View.VISIBLE, View.GONE, 0, getString(R.string.text_no_directory_result));
            }
        }
    }


    /**
     * 目录加载显示界面
     *
     * @param expVisibility    ExpView
     * @param loadVisibility   LoadView
     * @param drawableId       LoadDrawable
     * @param loadingText      文本
     */
    private void setDirectoryLoading(int expVisibility, int loadVisibility,
                                     int drawableId, String loadingText) {
        explist_directory.setVisibility(expVisibility);
        lin_drawer_loading.setVisibility(loadVisibility);
        iv_drawer_loading.setImageResource(drawableId);
        tv_drawer_loading.setText(loadingText);
    }

    /**
     * 获取IM_GroupId
     */
    private void getIM_GroupId() {
        // A response with a non-zero code shows its msg and requests again straight away; a failed
        // request is repeated as long as the device has a connection.
        H.doGet(Config.getCourseStudyIMGroupURL() + "?cid=" + courseId, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                if (data != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(data);
                        if (json.getInt("code") == 0) {
                            JSONObject jsonData = json.getJSONObject("data");
                            im_GroupId = jsonData.getString("ugid");
                        } else {
                            String msg = json.get("msg").toString();
                            ToastUtil.toastLong(msg);
                            getIM_GroupId();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) throws Exception {
                if (InternetUtil.hasInternet(getApplicationContext())) {
                    getIM_GroupId();
                }
            }
        });
    }

    /**
     * Does nothing until an adapter is set; otherwise it expands or collapses the group and stores
     * the same state in that group's isOpen flag.
     */
    public void expandOrCloseGroupItem(int groupPosition, boolean isExpand) {
        if (explist_directory == null || explist_directory.getExpandableListAdapter() == null) {
            return;
        }
        if (isExpand) {
            explist_directory.expandGroup(groupPosition);
            directoryAdapter.getGroup(groupPosition).isOpen = true;
        } else {
            explist_directory.collapseGroup(groupPosition);
            directoryAdapter.getGroup(groupPosition).isOpen = false;
        }

    }

    /**
     * 联系老师
     */
    private void callTeacher() {
        //服务账号
        IM.teacher(CourseContentActivity.this, courseId);
        // Marks that the chat was opened, so the next onActivityResult clears the red dot.
        isJumpChat = true;
    }

    /**
     * 红点监听
     */

    private void registerIMNewMsg() {
        unReadMsgReceiver = new HasIMNewMsgReceiver();
        // The action includes the course id, so only messages for this course reach the receiver;
        // for example, course "42" listens for "ON_IMC-CID-42".
        LocalBroadcastManager.getInstance(CourseContentActivity.this).registerReceiver(unReadMsgReceiver, new IntentFilter("ON_IMC-CID-" + courseId));
    }

    @Override
    public void onClick(View v) {
        // Dispatches the title-bar, note, review and retry clicks by view id; note and the icon
        // dialog require a non-tourist account.
        int id = v.getId();
        if (id == R.id.rel_appraise) {
            showAppraiseDialog();
        } else if (id == R.id.lin_note) {
            if (Dysso.isTourist()) {
                Dysso.startToBindAccount(myActivity);
            } else {
                showWriteNote();
            }
        } else if (id == R.id.rel_course_study_review) {
            Bundle bundle = new Bundle();
            bundle.putInt("checkedId", 1);
            bundle.putString("courseId", courseId);
            bundle.putString("uid", authorId);
            bundle.putBoolean("hasPurchased", true);
            if (courseDetail != null) {
                bundle.putSerializable("detail", courseDetail);
            }
            startAct(this, CourseDetailExtendActivity.class, bundle);
        } else if (id == R.id.lin_drawer_loading) {
            loaddirectoryData();
        } else if (id == R.id.rela_exit) {
            if (isDrawerShowing) {
                drawerLayout.closeDrawer(lin_drawer);
            } else {
                finish();
            }
        } else if (id == R.id.rela_directory) {
            // The flag is set here right away and also by the drawer callbacks, so a second tap
            // before the animation ends still toggles correctly.
            if (isDrawerShowing) {
                drawerLayout.closeDrawer(lin_drawer);
                isDrawerShowing = false;
            } else {
                drawerLayout.openDrawer(lin_drawer);
                isDrawerShowing = true;
            }
        } else if (id == R.id.rela_dynamic) {
            if (Dysso.isTourist()) {
                Dysso.startToBindAccount(myActivity);
            } else {
                getIconDialog().show();
            }
        }

    }

    private void showAppraiseDialog() {
        if (appraiseDialog == null) {
            appraiseDialog = new SendAppraiseDialog(this, courseId,
                    Config.getAppraiseAddr(), Dysso.getToken()
                    , Dysso.getUid());
        }
        // Defaults mean no earlier appraisal. Only the first entry in apps is read; an empty list
        // throws inside the try, and the defaults stay.
        int score = 0;
        String appraiseText = null;
        String appraiseId = null;
        String appraiseContentId = null;
        try {
            if (appraiseBean != null && appraiseBean.getData() != null && appraiseBean.getData().getApps() != null) {
                AppraiseBean.DataEntity.AppsEntity entity = appraiseBean.getData().getApps().get(0);
                score = entity.getScores().getVote();
                appraiseId = entity.getId();
                if (entity.getContents() != null && entity.getContents().size() > 0) {
                    appraiseText = entity.getContents().get(0).getText();
                    appraiseContentId = entity.getContents().get(0).getCid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A score of 0 leaves the dialog blank; otherwise it is pre-filled and given the ids of
        // the existing appraisal and its text.
        if (score != 0) {
            appraiseDialog.setText(score, appraiseText
                    , false);
            appraiseDialog.setUpdateId(appraiseId, appraiseContentId);
        }
        appraiseDialog.show();
    }

    @Override
    public void sendCircle(int i) {

    }


    /**
     * Reverses showWriteNote: hides the panel and its keyboard and shows the bottom menu again.
     */
    @Override
    public void closeCircle() {
        createCircleView.setVisibility(View.GONE);
        lin_bottom_menu.setVisibility(View.VISIBLE);
        createCircleView.hideKey();
    }

    /**
     * Hides the bottom menu while the panel and keyboard are up; closeCircle restores it.
     */
    private void showWriteNote() {
        lin_bottom_menu.setVisibility(View.GONE);
        createCircleView.setVisibility(View.VISIBLE);
        createCircleView.showKey();
    }

    /**
     * Shows the red dot with an alpha animation only when the dot is hidden, so repeated
     * broadcasts do not restart it.
     */
    private class HasIMNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                if (iv_msg_red_point != null
                        && iv_msg_red_point.getVisibility() == View.GONE) {
                    ViewUtil.setAlpha(iv_msg_red_point, 0, 1, 2000, 1);
                    iv_msg_red_point.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Tourists are sent to account binding. Others have the dot hidden, with its animation
     * cleared, before the chat opens.
     */
    private class TeacherClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Dysso.isTourist()) {
                Dysso.startToBindAccount(myActivity);
            } else {
                iv_msg_red_point.clearAnimation();
                iv_msg_red_point.setVisibility(View.GONE);
                callTeacher();
            }
        }
    }

    /**
     * JavaScript Interface. Web code can access methods in here
     * (as long as they have the @JavascriptInterface annotation)
     */
    private class JsInterface {
        /**
         * Created when the activity builds JsInterface in onInitWebComplete, so its posts run on
         * the UI thread. Page calls arrive on a WebView background thread, which is why each
         * method posts its work here instead of touching views directly.
         */
        final Handler mHandler = new Handler();

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickOnePhoto(final String photoUrl) {
            mHandler.post(new Runnable() {
                public void run() {
                    Log.e("TAG+one", "" + photoUrl);
                    clickPicture(photoUrl, 1, "课程学习", false, 0);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickPhotoDoc(final String url, final int count,
                                    final String docName, final int currentPage) {
            mHandler.post(new Runnable() {
                public void run() {
                    // The page sends 1-based page numbers, and clickPicture expects a 0-based
                    // index.
                    clickPicture(url, count, docName, true, currentPage - 1);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickVideo(final String video_Url) {
            mHandler.post(new Runnable() {
                public void run() {
                    clickWebVideo(video_Url);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickPaper(final String paperId, final String paperName,
                                 final String eId, final String tId, final int status,
                                 final int type, final boolean isCanReDo, final boolean isPreview) {
            mHandler.post(new Runnable() {
                public void run() {
                    clickWebPractice(paperId, paperName, eId, tId, status, type,
                            isCanReDo, isPreview);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickLink(final String linkUrl, final int type,
                                final String title) {
            mHandler.post(new Runnable() {
                public void run() {
                    clickWebLink(linkUrl, type, title);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void pauseMedia() {
            mHandler.post(new Runnable() {
                public void run() {
                    pauseAllMedia();
                }
            });
        }
    }


    private class MyCrossWalkClient extends WebViewClient {

        public MyCrossWalkClient() {
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Marks the page as ready for jumpPage calls and closes the loading dialog that
            // onPageStarted opened.
            super.onPageFinished(view, url);
            Log.e("TAG", "onLoadFinished");
            onloadfinish = true;
            dismissLoadDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Skipped once the dialog has been disposed in onBackPressed or onDestroy, or while it
            // is already showing.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        isDrawerShowing = true;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        isDrawerShowing = false;
        // Hides the keyboard that the drawer's search box may have opened.
        Tools.hideSoftKeyboard(this);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void videoSizeChange(boolean isFullScreen) {
        rel_title.setVisibility(View.GONE);
        lin_bottom_menu.setVisibility(View.GONE);
        isMenuShowing = false;
    }

    @Override
    public void videoComplete() {

    }

    @Override
    public void videoError() {
        CToastUtil.toastLong(getApplicationContext(), "视频播放失败，请稍后再试");
    }
}
