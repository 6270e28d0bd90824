/*
 * Shows a feed of discussion posts in one of three modes picked by the "style" extra: a personal
 * feed with a collapsing header, a course feed with "my" and "everyone" tabs, or a keyword search
 * over a course feed. onCreate reads the extras, builds the views for that mode, shows JSON cached
 * in SharedPreferences, then asks for page 1 over HTTP. PersonCircleCall and CourseCircleCall pass
 * each response to parseData, which decodes a CardBean, caches first pages and then builds,
 * refreshes or appends to the CircleAdapter. The fields page, isInit, isRefu, isLoadMore and
 * isMore hold the paging state and are shared by every load path. Searching and tab switching save
 * that state in VarEntity snapshots so it can be restored later, and a local broadcast receiver
 * follows the life of a post being sent.
 */
package com.dy.rcp.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.circle.CircleUnreadActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.CircleListView;
import com.dy.rcp.view.adapter.CircleAdapter;
import com.dy.rcp.view.adapter.DiscussInvationSendAdapter;
import com.dy.rcp.view.dialog.ClassDialog;
import com.dy.rcpsdk.R;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.JsonUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.EditDeleteHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;

public class CircleActivity extends BaseActivity
        implements ClassDialog.OnCheckItemListener, CircleAdapter.SendMsmCall, TextWatcher, View.OnTouchListener,
        Pull2RefreshListView.OnRefreshListener, View.OnClickListener, CircleListView.OnHeadScroll,
        CircleListView.OnScrollChanged, Pull2RefreshListView.OnLoadMoreListener {
    /**
     * Root _id of the placeholder entry built by persionDefaultData for course and search styles;
     * that entry's ownerId carries the state string ("loadding" or "checked"). setSwitchAdapter
     * compares the first item's id with this value to turn off load-more.
     */
    public static final String EMTYPE_DATA = "<!=not_data_emtype=!>";
    // 個人動態
    public static final int STYLE_PERSON_CIRCLE = 1;
    // 課程圈子
    public static final int STYLE_COURSE_CIRCLE = 2;
    // 全局搜索
    public static final int STYLE_COURSE_SEARCH = 3;
    /**
     * Tag used both for android Log calls and for the LogUtil instance L.
     */
    private static final String LOG = "CircleActivity";
    /**
     * Deserialises every response and cache string into CardBean in parseData.
     */
    private Gson gson = new Gson();
    private ShapeLoader shapeLoader;
    private SelectorLoader selectorLoader;

    /**
     * In personal style it carries the inflated header; in course and search styles it is also the
     * pull-to-refresh list.
     */
    CircleListView listView;
    private ImageView img_logo;
    View listView_head;

    View no_net_view;
    View load_data_view;
    View no_data_view;
    private View head_not_data;
    ProgressBar progressBar;
    EditText editText;

    private TextView tv_title;
    TextView tv_name;
    org.cny.awf.view.ImageView img_photo;
    org.cny.awf.view.ImageView img_poster;
    private ImageView img_edit, courseImgSelect, img_add, imgDel, imgSelect;
    ImageView imgSeach;
    private View rootView, titleLine;
    RelativeLayout rela_seach, rela_top_not;
    private RadioGroup rg;
    private View load_view, titleLayout, searchLayout;
    private String courseId, courseType;
    String titleText;
    private RadioButton ra_my, ra_everbody;
    private TextView mTvunRead;
    /**
     * Current search keyword; "." means no search. It is sent as "k" in the POST body, handed to
     * each new CircleAdapter, and loadData replaces "." with an empty string for the my-circle
     * URL.
     */
    String key = ".";
    /**
     * Next page to request, starting at 1. parseData increments it after each accepted response,
     * and setAdapter decrements it again when a page came back without a discuss list.
     */
    int page = 1;
    /**
     * 是否已初始化数据，初始化数据完成后为真；
     */
    private boolean isInit;
    /**
     * 用于判断是否刷新了数据，如果刷新了数据则是真反之为假；
     */
    boolean isRefu;
    /**
     * 是否走上拉刷新，在上拉刷新的时候为真否则为假；
     */
    private boolean isLoadMore;
    private CircleAdapter adapter;
    public int style;
    View rela_top_seach;
    ImageView imgBack;
    private boolean isSelect;
    /**
     * Time of the last title tap that started a double-tap window; clickTitile compares each new
     * tap against it with a 1000 ms limit.
     */
    long startTime;
    /**
     * Raw X of the previous touch event; moveScreen updates it on every move so each step uses
     * only the delta since the last event.
     */
    int downX;
    /**
     * Sent as the group argument of the personal-feed URL. It starts as "1" and is set to "" once
     * a class is picked in onCheck or a post goes to another scope.
     */
    String ret_group = "1";
    /**
     * 小班 Id
     */
    String scopeIds = "";
    /**
     * 是否还有更多数据
     */
    private boolean isMore = true;
    /**
     * Class groups from the latest response. setGroup replaces the contents in place, and only
     * when the response has a non-empty list, so an empty response keeps the earlier groups.
     */
    List<CardBean.Group> group = new ArrayList<CardBean.Group>();
    /**
     * Adapter that was showing before the first search. It is non-null while search results are
     * displayed, and beforeTextChanged puts it back.
     */
    private CircleAdapter tempAdapter;
    /**
     * Paging state saved together with tempAdapter and restored with it.
     */
    private VarEntity varEntity;
    /**
     * Clone of the "everyone" tab's adapter, made by MOnChecked when the user switches to "my";
     * myAdpater is the mirror for the other direction.
     */
    private CircleAdapter allAdapter;
    private CircleAdapter myAdpater;
    /**
     * Paging snapshots that pair with allAdapter and myAdpater, so each tab resumes at its own
     * page and scroll position.
     */
    private VarEntity allVarEntity;
    private VarEntity myVarEntity;
    /**
     * Single-thread executor used by clickTitile for its delayed top-of-list check; onDestroy
     * shuts it down.
     */
    ExecutorService threadPoll;
    public boolean isMyCircle;
    /**
     * Corner radius in pixels (4dp) for the two tab button backgrounds.
     */
    private int radio;
    PopupWindow addPopupWindow;
    ClassDialog classDialog;
    LogUtil L;
    /**
     * Clamped to 0..255 in OnChanged so it can be used directly as a background alpha.
     */
    int headY;// 列表的滑动垂直距离。
    /**
     * Key of the personal feed's cached JSON in the preferences file named by getSaveCacheKey.
     */
    public final String PERSION_CACHE = "cachedata";
    /**
     * Height of the area hidden below the visible window frame, recomputed on every global layout
     * pass.
     */
    public int keyboardHeight;
    private TextView tvSearch;

    /**
     * 获取圈子启动入口
     *
     * @param style 动态类型
     */
    public static Intent getStartIntent(int style, Activity activty, String courseId, String courseType) {
        // onCreate reads these extras. Course styles need courseId and courseType, because both go
        // into the request body and the cache key.
        Intent intent = new Intent(activty, CircleActivity.class);
        intent.putExtra("style", style);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseType", courseType);
        return intent;
    }

    public static Intent getStartIntent(int style, Activity activty, String courseId, String courseType,
            boolean isMyCircle) {
        // Adds the tab flag, which picks the per-user URL and the per-user cache key for course
        // styles.
        Intent intent = getStartIntent(style, activty, courseId, courseType);
        intent.putExtra("isMyCircle", isMyCircle);
        return intent;
    }

    /**
     * 个人动态和全局搜索的启动方式
     *
     * @param style 1:代表个人动态 3：代表全局搜索
     */
    public static Intent getStartIntent(Activity activity, int style) {
        // Sets no course extras, so courseId and courseType read as null in onCreate.
        Intent i = new Intent(activity, CircleActivity.class);
        i.putExtra("style", style);
        return i;
    }

    /**
     * Empty override, so nothing is done in this hook for this screen.
     */
    @Override
    protected void setStatusBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        // Must run before the style check below, because the error toast uses OPNE_CIRCLE_ERROR.
        initString();
        L = new LogUtil(LOG);
        threadPoll = Executors.newFixedThreadPool(1);
        // A missing extra yields 0, which fails the check below.
        style = getIntent().getIntExtra("style", 0);
        courseId = getIntent().getStringExtra("courseId");
        courseType = getIntent().getStringExtra("courseType");
        isMyCircle = getIntent().getBooleanExtra("isMyCircle", false);
        // Any style other than the three constants closes the screen; the return keeps initView
        // and the loads from running with no views.
        if (style != STYLE_COURSE_CIRCLE && style != STYLE_PERSON_CIRCLE && style != STYLE_COURSE_SEARCH) {
            ToastUtil.toastShort(OPNE_CIRCLE_ERROR);
            finish();
            return;
        }
        initView();
        isLoadMore = false;
        // Search style starts empty and loads only when the user submits a keyword. The other
        // styles show the cache first and then request page 1.
        if (style != STYLE_COURSE_SEARCH) {
            loadDataCache();
            loadData(adapter);
        }
        // Keeps keyboardHeight up to date as the layout changes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new MGlobalLayoutListener());

        // Runs after the cache was parsed, so it overwrites any titleText that obtainTitleText
        // took from the cache. The title already on screen is not changed here.
        if (Config.isSrrelAikeXue()) {
            if (Dysso.getIsAKEOrgTeacher()) {
                titleText = "";
            } else {
                titleText = getResources().getString(R.string.classesCircle);
            }
        } else {
            titleText = getResources().getString(R.string.mycircle);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver that clickEdit registered. If unregistering throws, the reference
        // is just dropped.
        super.onDestroy();
        try {
            if (mBro != null) {
                LocalBroadcastManager.getInstance(CircleActivity.this).unregisterReceiver(mBro);
            }
        } catch (Exception e) {
            mBro = null;
        }
        // Clears pending sent posts so a later parseData does not put them at the top of another
        // feed.
        if (RCPApp.messageTempSave != null) {
            RCPApp.messageTempSave.clear();
        }
        // Stops the executor used by the title double tap.
        threadPoll.shutdown();
    }

    private String NOT_DATA_CORR, NET_ERROR, LOAD_MORE_NOT, OPNE_CIRCLE_ERROR;

    /**
     * Loads the strings used in toasts and checks once, after the content view is set.
     */
    private void initString() {
        NOT_DATA_CORR = getResources().getString(R.string.noneContent);
        NET_ERROR = getResources().getString(R.string.examineNetwork);
        LOAD_MORE_NOT = getResources().getString(R.string.notHaveMore);
        OPNE_CIRCLE_ERROR = getResources().getString(R.string.openCircleErrorData);
    }

    /**
     * Installs a placeholder adapter, but only when there is none, when the current one is already
     * a placeholder, or when it is empty. Course and search styles get one fake entry whose
     * ownerId holds the state. The personal style gets an empty list and relies on the header's
     * head_not_data view. is_none marks the adapter so judgeNet and showNoData know it holds no
     * real data.
     */
    private void persionDefaultData(String state) {
        if (adapter == null || adapter.is_none || adapter.isEmpty()) {
            CardBean cardBean = new CardBean();
            CardBean.DataEntity dataEntity = new CardBean.DataEntity();
            cardBean.setData(dataEntity);
            dataEntity.setDiscuss(new ArrayList<>());
            if (style == STYLE_COURSE_CIRCLE || style == STYLE_COURSE_SEARCH) {
                // 这里只用于在UI上的加载，因此用了个软编嘛
                CardBean.DataEntity.DiscussEntity discussEntity = new CardBean.DataEntity.DiscussEntity();
                discussEntity.setRoot(new CardBean.DataEntity.DiscussEntity.RootEntity());
                discussEntity.getRoot().set_id(EMTYPE_DATA);
                discussEntity.getRoot().setOwnerId(state);
                dataEntity.getDiscuss().add(discussEntity);
            }
            adapter = new CircleAdapter(key, this, cardBean, listView, this);
            adapter.is_none = true;
            listView.setAdapter(adapter);
        }
    }

    public TextView getTv_title() {
        return this.tv_title;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getStyle() {
        return style;
    }

    public boolean getIsInit() {
        return isInit;
    }

    public void setIsInit(boolean b) {
        this.isInit = b;
    }

    public CircleListView getListView() {
        return listView;
    }

    public CircleAdapter getAdapter() {
        return adapter;
    }

    /**
     * 加载缓存中的数据
     */
    private void loadDataCache() {
        // The preferences file is chosen by getSaveCacheKey. Course entries are keyed by courseId,
        // with the uid appended for the "my" tab; these are the same keys that saveCache writes.
        SharedPreferences sp = getSharedPreferences(getSaveCacheKey(), Context.MODE_PRIVATE);
        String cache = "";
        if (style == STYLE_COURSE_CIRCLE) {
            if (isMyCircle) {
                cache = sp.getString(courseId + Dysso.getUid(), "");
            } else {
                cache = sp.getString(courseId, "");
            }
            // isCheck true makes an empty cache a silent no-op instead of an empty-state screen.
            parseData(cache, true);
        } else if (style == STYLE_PERSON_CIRCLE) {
            cache = sp.getString(PERSION_CACHE, "");
            parseData(cache, true);
        }
        // Parsing the cache may have set isInit true and moved page to 2 (via setAdapter and
        // page++). Resetting both makes the network request fetch page 1 and lets saveCache
        // overwrite the cache.
        isInit = false;
        page = 1;
        // A non-null adapter means the cache produced a list; otherwise the placeholder is shown
        // in its loading state.
        if (adapter != null) {
            showListView();
        } else {
            setEmtypeData("loadding");
        }
    }

    /**
     * 加载网络上的数据
     *
     * @param adapter 用于判断无网时是否显示空数据
     */
    private void loadData(CircleAdapter adapter) {
        // When offline, judgeNet resets the spinners and flags and may show the placeholder; the
        // request is then skipped.
        if (judgeNet(adapter)) {
            return;
        }
        // The loading view is shown only when nothing real is on screen, so refreshes keep the
        // current list visible.
        if (this.adapter == null || this.adapter.isEmpty()) {
            showLoadData();
        }
        try {
            // Built for every style, but only the course and search branch sends it.
            String seachCardData = getSeachCardData(page, courseId, courseType);
            String token = Dysso.getToken();
            // The personal feed uses GET; the URL depends on the Config flag, the user's role and,
            // otherwise, the eye toggle isSelect.
            if (style == STYLE_PERSON_CIRCLE) {
                String uri;
                if (Config.isSrrelAikeXue()) {
                    String role;
                    if (Dysso.getIsAKEOrgTeacher()) {
                        // Org teachers query both role codes; everyone else uses the single code.
                        role = "200,100";// 教师
                    } else {
                        role = "10";
                    }

                    uri = Config.getAikeXuePersionCircle(page, 10, role, ret_group, scopeIds);
                } else {
                    // isSelect is flipped by the eye icon: true loads the user's own discussions,
                    // false loads the focus feed.
                    if (isSelect) {
                        uri = Config.getPersonDiscussUrl(Dysso.getToken(), page);
                    } else {
                        uri = Config.getFocusUrl(page, token);
                    }
                }
                H.doGet(uri, new PersonCircleCall());
            } else if (style == STYLE_COURSE_CIRCLE || style == STYLE_COURSE_SEARCH) {
                String uri;
                // The "my" tab puts the keyword in the URL; the "everyone" tab sends it through
                // the POST body from getSeachCardData.
                if (isMyCircle) {
                    String k = "";
                    if (!TextUtils.isEmpty(key) && !key.equals(".")) {
                        k = key;
                    }
                    uri = Config.getPersonDiscussKeyUrl(token, page, courseType, courseId, k);
                } else {
                    uri = Config.getSearchDiscuss(token);
                }
                // The callback captures the tab that was active when the request was sent, so it
                // can drop the response if the user has switched tabs since.
                H.doPostData(uri, seachCardData, new CourseCircleCall(isMyCircle));
            }
        } catch (Exception e) {
            // A failure to build the request is only logged, so any progress indicator shown above
            // stays visible.
            Log.e(LOG, "发起请求错误");
            e.printStackTrace();
        }
    }

    /**
     * Returns true when offline. The placeholder replaces the list only if nothing real is shown.
     * Both list spinners are ended and isRefu and isLoadMore are cleared, so pull-to-refresh,
     * onHead and load-more can all start again later.
     */
    private boolean judgeNet(CircleAdapter adapter) {
        if (!Tools.isNetworkAvailable(this)) {
            if (adapter == null || adapter.isEmpty() || adapter.is_none) {
                setEmtypeData("checked");
            }
            isRefu = false;
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
            isLoadMore = false;
            hitePropress();
            return true;
        }
        return false;
    }

    private void initView() {
        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        rootView = findViewById(R.id.rootview);
        rela_top_not = (RelativeLayout) findViewById(R.id.rela_top_not);
        // Touches on the top bar feed clickTitile, which jumps the list to the top on a double
        // tap.
        rela_top_not.setOnTouchListener(this);
        listView = (CircleListView) findViewById(R.id.circle_listView);
        // onLoadMore is called when the list is scrolled to its end; it only loads once the first
        // page is in.
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        listView.setOnLoadListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rela_seach = (RelativeLayout) findViewById(R.id.rela_seach);
        no_data_view = findViewById(R.id.not_data);
        no_net_view = findViewById(R.id.not_net);
        load_data_view = findViewById(R.id.load_data);
        img_edit = (ImageView) findViewById(R.id.img_edit);
        img_add = (ImageView) findViewById(R.id.img_add);
        titleLine = findViewById(R.id.titleLine);
        no_net_view.setBackgroundColor(getResources().getColor(R.color.white));
        no_net_view.setOnClickListener(this);

        imgSelect.setOnClickListener(this);
        load_view = findViewById(R.id.load_data);
        // Integer alpha on the 0..255 scale, so the logo is drawn faintly.
        img_logo.setAlpha(70);
        // With the Config flag on, org teachers get the add menu and other users get the edit
        // button; with it off, neither is shown.
        if (Config.isSrrelAikeXue()) {
            if (Dysso.getIsAKEOrgTeacher()) {
                img_edit.setVisibility(View.GONE);
                img_add.setVisibility(View.VISIBLE);
                img_add.setOnClickListener(this);
            } else {
                img_edit.setVisibility(View.VISIBLE);
                img_edit.setOnClickListener(this);
            }
        } else {
            img_edit.setVisibility(View.GONE);
        }
        rela_top_not.setBackgroundColor(Color.WHITE);
        // Personal style: the header with poster, avatar and unread label is added to the list.
        // The top bar starts fully transparent and OnChanged fades it in as the header scrolls
        // away.
        if (style == STYLE_PERSON_CIRCLE) {
            listView_head = View.inflate(this, R.layout.item_circle_listview_head, null);
            listView.addHeaderView(listView_head);
            imgBack = (ImageView) findViewById(R.id.img_back);
            img_poster = (org.cny.awf.view.ImageView) listView_head.findViewById(R.id.img_poster);
            img_photo = (org.cny.awf.view.ImageView) listView_head.findViewById(R.id.img_photo);
            head_not_data = listView_head.findViewById(R.id.head_not_data);
            tv_name = (TextView) listView_head.findViewById(R.id.tv_name);
            mTvunRead = (TextView) listView_head.findViewById(R.id.tvUnRead);
            tv_name.setText(Dysso.getUserName());
            listView.setOnScrollChanged(this);
            rela_top_not.getBackground().setAlpha(0);
            progressBar = (ProgressBar) findViewById(R.id.pro_load);
            listView.setOnHeadScroll(this);
            mTvunRead.setOnClickListener(this);
            String HeadUrl = "";
            if (Dysso.getUserInfo() != null) {
                HeadUrl = Dysso.getUserInfo().getHeadurl();
            }
            if (HeadUrl != null && !HeadUrl.equals("")) {
                img_photo.setUrl(HeadUrl);
            }
            // Lets the list report header movement to OnChanged and onHead.
            listView.setHeadScroll();
            if (Config.isSrrelAikeXue()) {
                tv_title.setText(getString(R.string.classesCircle));
            }
            if (ThemeUtil.isTeach(this)) {
                img_poster.setImageResource(R.drawable.circle_head__blue_backgroup);
            }
            // 课程圈子
        } else if (style == STYLE_COURSE_CIRCLE || style == STYLE_COURSE_SEARCH) {
            this.img_logo.setVisibility(View.GONE);
            listView.setY(0);
            rela_top_not.setVisibility(View.GONE);
            rela_top_seach = View.inflate(this, R.layout.item_circle_seach, null);
            rela_seach.addView(rela_top_seach);
            imgDel = (ImageView) rela_top_seach.findViewById(R.id.imgDel);
            titleLayout = rela_top_seach.findViewById(R.id.titleLayout);
            searchLayout = rela_top_seach.findViewById(R.id.searchLayout);
            courseImgSelect = (ImageView) rela_top_seach.findViewById(R.id.courseImgSelect);
            imgBack = (ImageView) rela_top_seach.findViewById(R.id.img_back);
            imgSeach = (ImageView) rela_top_seach.findViewById(R.id.img_seach);
            editText = (EditText) findViewById(R.id.edit_seach);

            ra_my = (RadioButton) rela_top_seach.findViewById(R.id.ra_my);
            ra_everbody = (RadioButton) rela_top_seach.findViewById(R.id.ra_evenyone);

            rg = (RadioGroup) rela_seach.findViewById(R.id.ra_group);
            tvSearch = (TextView) rela_seach.findViewById(R.id.tvSearch);
            editText.setOnClickListener(this);
            progressBar = (ProgressBar) rela_top_seach.findViewById(R.id.pro_load);
            rg.setOnCheckedChangeListener(new MOnChecked());
            listView.setOnRefreshListener(this);
            listView.setCanRefresh(true);
            // Refresh is started only by the user's pull, and the list keeps its scroll position
            // after a refresh.
            listView.setDoRefreshOnUIChanged(false);
            listView.setMoveToFirstItemAfterRefresh(false);
            imgSeach.setOnClickListener(this);
            courseImgSelect.setOnClickListener(this);
            tvSearch.setOnClickListener(this);
            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(new MFocusChangeListener());
            givenClickChangeDrawable(imgSeach, R.drawable.rcp_img_search_normal, R.drawable.rcp_img_search_down);
            // Binds imgDel to editText so it can clear the field.
            EditDeleteHelper editDeleteHelper = new EditDeleteHelper(imgDel, editText);
            editDeleteHelper.init();
            // Must run after ra_my and ra_everbody are found above, because it styles them.
            setCheckBoxSelect();
            // Search style shows the input row instead of the title row.
            if (style == STYLE_COURSE_SEARCH) {
                titleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        }
        // imgBack is assigned in both branches, and onCreate has already rejected every other
        // style, so it is non-null here.
        imgBack.setOnClickListener(new BackOnClick());
        givenClickChangeDrawable(imgBack, R.drawable.rcp_img_back, R.drawable.rcp_img_back_down);
    }

    /**
     * 准备添加层视图
     */
    private void preparePopupWindow() {
        // The BitmapDrawable background lets setOutsideTouchable dismiss the popup on older
        // platform versions. Its two rows, l1 and l2, are routed to onClick.
        View contentView = getLayoutInflater().inflate(R.layout.item_teach_circle_add, null);
        addPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        addPopupWindow.setOutsideTouchable(true);
        addPopupWindow.setFocusable(true);
        addPopupWindow.setTouchable(true);
        contentView.findViewById(R.id.l1).setOnClickListener(this);
        contentView.findViewById(R.id.l2).setOnClickListener(this);
    }

    /**
     * 根据 当前 层是否显示 而显示或者隐藏层
     */
    private void showAndHiteAddPopupWindow() {
        // The popup is built on first use, and each call then toggles it. When shown it is offset
        // 75dp left and 5dp up from img_add.
        if (addPopupWindow == null) {
            preparePopupWindow();
        }
        if (addPopupWindow.isShowing()) {
            addPopupWindow.dismiss();
        } else {
            addPopupWindow.showAsDropDown(img_add, -ScreenUtil.dip2px(this, 75), -ScreenUtil.dip2px(this, 5));
        }
    }

    /**
     * 旋转 图标
     */
    private void rotationAddImg() {
        // Turns the add icon 0° to 45° over 100 ms; resetRotationAddImg plays the reverse.
        if (img_add != null) {
            ObjectAnimator objectAnimator = new ObjectAnimator();
            objectAnimator.ofFloat(img_add, "rotation", 0, 45).setDuration(100).start();
        }
    }

    /**
     * 重置旋转图标
     */
    private void resetRotationAddImg() {
        if (img_add != null) {
            ObjectAnimator objectAnimator = new ObjectAnimator();
            objectAnimator.ofFloat(img_add, "rotation", 45, 0).setDuration(100).start();
        }
    }

    /**
     * Adapter callback that copies a reply change into the other tab's saved adapter (allAdapter
     * while "my" is active, myAdpater otherwise), so switching tabs shows the same thread. The
     * post is found by root _id and the method returns after that post. Action 4 replaces the
     * replies and the user map, action 3 removes the reply whose _id equals delectId, and any
     * other action leaves the data as it is.
     */
    @Override
    public void sendMsm(CardBean.DataEntity.DiscussEntity discus, HashMap<String, CardBean.Usr> usr, int action,
            String delectId) {
        CircleAdapter adapter;
        if (isMyCircle) {
            adapter = allAdapter;
        } else {
            adapter = myAdpater;
        }
        if (adapter != null) {
            List<CardBean.DataEntity.DiscussEntity> dis = adapter.discuss;
            for (int i = 0; i < dis.size(); i++) {
                CardBean.DataEntity.DiscussEntity entity = dis.get(i);
                String currId = entity.getRoot().get_id();
                if (currId.equals(discus.getRoot().get_id())) {
                    if (action == 4) {
                        entity.getReplys().clear();
                        entity.getReplys().addAll(discus.getReplys());
                        adapter.usr = usr;
                        return;
                    } else if (action == 3) {
                        List<CardBean.DataEntity.DiscussEntity.ReplysEntity> replys = entity.getReplys();
                        for (int j = 0; j < replys.size(); j++) {
                            CardBean.DataEntity.DiscussEntity.ReplysEntity e = replys.get(j);
                            if (e.get_id().equals(delectId)) {
                                replys.remove(j);
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Copies a like change into the other tab's saved adapter, on every entry whose root _id
     * matches. Action 1 takes one from likeCount, stopping at 0 (a count of 0 stays 0), and
     * removes the current uid. Action 2 adds one, adds the uid to likeUsr if it is missing, and
     * puts a user entry from CircleAdapter.addUser into usr if the uid has none.
     */
    @Override
    public void sendZan(CardBean.DataEntity.DiscussEntity discus, int action) {// 赞 相关操作
        CircleAdapter adapter;
        if (isMyCircle) {
            adapter = allAdapter;
        } else {
            adapter = myAdpater;
        }
        if (adapter != null) {
            // 动态相关就是这里了；
            for (int i = 0; i < adapter.discuss.size(); i++) {
                CardBean.DataEntity.DiscussEntity dis = adapter.discuss.get(i);
                if (dis.getRoot().get_id().equals(discus.getRoot().get_id())) {
                    discus.getRoot().getCount().getLikeCount();
                    if (action == 1) {
                        int old = dis.getRoot().getCount().getLikeCount();
                        old = old - 1;
                        if (old < 0) {
                            old = 0;
                        }
                        dis.getRoot().getCount().setLikeCount(old);
                        dis.getRoot().getLikeUsr().remove(Dysso.getUid());
                        dis.getRoot().setIsLiked(false);
                    } else if (action == 2) {
                        int old = dis.getRoot().getCount().getLikeCount();
                        dis.getRoot().getCount().setLikeCount(old + 1);
                        if (dis.getRoot().getLikeUsr() == null) {
                            dis.getRoot().setLikeUsr(new ArrayList<String>());
                        }
                        if (!dis.getRoot().getLikeUsr().contains(Dysso.getUid())) {
                            dis.getRoot().getLikeUsr().add(Dysso.getUid());
                        }
                        CardBean.Usr u = CircleAdapter.addUser();
                        if (!adapter.usr.containsKey(Dysso.getUid())) {
                            adapter.usr.put(Dysso.getUid(), u);
                        }
                        dis.getRoot().setIsLiked(true);
                    }

                }
            }
        }

    }

    /**
     * Styles the two tab buttons. Each button rounds the opposite pair of corners by radio and
     * leaves the others square, and its theme color and white are arranged in opposite states.
     * MOnChecked sets the background selectors again with the colors swapped each time the tab
     * changes.
     */
    private void setCheckBoxSelect() {
        shapeLoader = ShapeLoader.getInstance();
        selectorLoader = SelectorLoader.getInstance();
        this.radio = com.dy.rcp.util.ScreenUtil.dip2px(this, 4);
        selectorLoader.setCheckBackgroundSelector(ra_everbody,
                shapeLoader.getRectConnerBackground(ThemeUtil.getThemeColor(this),
                        new float[] { 0, 0, radio, radio, radio, radio, 0, 0 }),
                shapeLoader.getRectConnerBackground(getResources().getColor(R.color.white),
                        new float[] { 0, 0, radio, radio, radio, radio, 0, 0 }));
        selectorLoader.setCheckBackgroundSelector(ra_my,
                shapeLoader.getRectConnerBackground(ThemeUtil.getThemeColor(this),
                        new float[] { radio, radio, 0, 0, 0, 0, radio, radio }),
                shapeLoader.getRectConnerBackground(getResources().getColor(R.color.white),
                        new float[] { radio, radio, 0, 0, 0, 0, radio, radio }));

        selectorLoader.setBackgroundSelector(ra_everbody,
                shapeLoader.getRectConnerBackground(getResources().getColor(R.color.white),
                        new float[] { 0, 0, radio, radio, radio, radio, 0, 0 }),
                shapeLoader.getRectConnerBackground(ThemeUtil.getThemeColor(this),
                        new float[] { 0, 0, radio, radio, radio, radio, 0, 0 }));
        selectorLoader.setBackgroundSelector(ra_my,
                shapeLoader.getRectConnerBackground(ThemeUtil.getThemeColor(this),
                        new float[] { radio, radio, 0, 0, 0, 0, radio, radio }),
                shapeLoader.getRectConnerBackground(getResources().getColor(R.color.white),
                        new float[] { radio, radio, 0, 0, 0, 0, radio, radio }));

        selectorLoader.setTextColorSelector(ra_everbody, ThemeUtil.getThemeColor(this),
                getResources().getColor(R.color.white));
        selectorLoader.setTextColorSelector(ra_my, getResources().getColor(R.color.white),
                ThemeUtil.getThemeColor(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button reads "取消" (cancel) while the field is empty and then closes the screen; with
        // text it runs the search.
        if (id == R.id.tvSearch) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                finish();
            } else {
                seachDada();
                // An empty hint means the field has focus (MFocusChangeListener cleared it), so
                // focus is dropped and the keyboard is hidden.
                if (editText.getHint().equals("")) {
                    editText.clearFocus();
                    // 影藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } else if (id == R.id.not_net) {
            // Tapping the no-network view retries with the current adapter.
            loadData(adapter);
        } else if (id == R.id.img_edit || id == R.id.l1) {
            // l1 is the popup's first row: the popup is closed first, then the compose flow
            // starts.
            if (id == R.id.l1) {
                if (addPopupWindow != null)
                    showAndHiteAddPopupWindow();
            }
            clickEdit();// 圈子中点发表互动回来自动刷新数据
        } else if (id == R.id.img_add) {
            showAndHiteAddPopupWindow();
        } else if (id == R.id.l2) {
            showAndHiteAddPopupWindow();
            onClickSelectClass();
        } else if (id == R.id.imgSelect) {// 只针对与 个人圈子
            // Flips between the own-discussion URL and the focus URL. The icon variant follows
            // headY in the same way as OnChanged, and onRefresh reloads page 1 with the new URL.
            isSelect = !isSelect;
            if (isSelect) {
                if (headY > 0) {
                    imgSelect.setImageResource(R.drawable.rcp_img_eye_open_two);
                } else {
                    imgSelect.setImageResource(R.drawable.rcp_img_eye_open);
                }
            } else {
                if (headY > 0) {
                    imgSelect.setImageResource(R.drawable.rcp_img_eye_close_two);
                } else {
                    imgSelect.setImageResource(R.drawable.rcp_img_eye_close);
                }
            }
            onRefresh();
        } else if (id == R.id.courseImgSelect) {
            // Changes tabs through the radio buttons, so MOnChecked does the actual switch.
            if (isSelect) {
                courseImgSelect.setImageResource(R.drawable.rcp_img_eye_close_two);
                isSelect = false;
                ra_everbody.setChecked(true);
            } else {
                courseImgSelect.setImageResource(R.drawable.rcp_img_eye_open_two);
                ra_my.setChecked(true);
                isSelect = true;
            }
        } else if (id == R.id.img_seach) {
            // Opens a new instance of this screen in search style for the same course and tab.
            startActivity(getStartIntent(STYLE_COURSE_SEARCH, this, courseId, courseType, isMyCircle));
        } else if (id == R.id.tvUnRead) {
            startActivity(new Intent(this, CircleUnreadActivity.class));

            // Hides the unread label 500 ms later, after the unread screen has started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvunRead.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * 点击老师按钮选择班级
     */
    private void onClickSelectClass() {
        // Needs the first group to carry at least one scopeId. The dialog is built once with the
        // groups and tagScrope as they are at that moment, and each call then toggles it.
        if (group == null) {
            ToastUtil.toastShort(getString(R.string.loadingClassInfo));
            return;
        }
        if (group.isEmpty() || group.isEmpty() || group.get(0).getAttrs().getScope().getScopeIds() == null
                || group.get(0).getAttrs().getScope().getScopeIds().isEmpty()) {
            ToastUtil.toastShort(getString(R.string.noJoinClass));
            return;
        }
        if (classDialog == null) {
            classDialog = new ClassDialog(this);
            classDialog.setOnCheckItemListener(this);
            classDialog.setData(group, tagScrope);
        }
        if (classDialog.isShowing()) {
            classDialog.dismiss();
        } else {
            classDialog.show();
        }
    }

    @Override
    public void onCheck(CardBean.Group group) {
        if (group != null) {
            if (group.getAttrs() != null) {
                if (group.getAttrs().getScope() != null) {
                    if (group.getAttrs().getScope().getScopeIds() != null) {
                        String scopeIds = group.getAttrs().getScope().getScopeIds().get(0);
                        if (scopeIds != null) {
                            this.scopeIds = scopeIds;
                            ret_group = "";
                            titleText = group.getName();
                            setTitleText();
                            if (Tools.isNetworkAvailable(this)) {
                                adapter = null;
                                onHead();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Measures the title at 20sp and shortens it one character at a time (through
     * ScreenUtil.subString) until it fits the screen width minus 150dp. For example, on a 1080px
     * screen at density 3 the limit is 1080-450=630px, so a 700px title is cut to length-1,
     * length-2 and so on until it measures 630 or less. titleText must be non-null because its
     * length is read.
     */
    public void setTitleText() {
        String text = titleText;
        float density = getResources().getDisplayMetrics().scaledDensity;
        Paint paint = new Paint();
        paint.setTextSize(20 * density);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, titleText.length(), rect);
        int i = 1;
        int textWidth = rect.width();
        int maxWidth = com.dy.rcp.util.ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 150);
        while (textWidth > maxWidth) {
            text = com.dy.rcp.util.ScreenUtil.subString(text, titleText.length() - i);
            paint.getTextBounds(text, 0, text.length(), rect);
            textWidth = rect.width();
            i++;
        }
        getTv_title().setText(text);
    }

    /**
     * 编辑按钮：
     */
    private void clickEdit() {
        // A login is started when there is no valid session. Posting also needs a group whose
        // first entry has scopeIds.
        if (!Dysso.isSessionValid()) {
            Dysso.createInstance(this).login(this, new DiscussInvationSendAdapter.MSSOListener());
            return;
        }
        if (group == null) {
            ToastUtil.toastShort(getString(R.string.loadingClassInfo));
            return;
        }
        if (group.isEmpty() || group.isEmpty() || group.get(0).getAttrs().getScope().getScopeIds() == null
                || group.get(0).getAttrs().getScope().getScopeIds().isEmpty()) {
            ToastUtil.toastShort(getString(R.string.noJoinClass));
            return;
        }
        // The receiver is registered once, on the first compose, so send progress for
        // "MESSAGE_REPLY_MAKER" reaches this screen.
        if (mBro == null) {
            mBro = new MBro();
            LocalBroadcastManager.getInstance(this).registerReceiver(mBro,
                    new IntentFilter("MESSAGE_REPLY_MAKER"));
        }

        try {
            int i = 0;
            // Marks the group whose first scopeId equals the chosen scopeIds, or the first group
            // when no class was picked. The same index is cleared right after startActivity, so
            // the shared list does not keep the selection.
            if (!scopeIds.equals("")) {
                for (int j = 0; j < group.size(); j++) {
                    CardBean.Group bean = group.get(j);
                    String s = (String) ObjectValueUtil.getInstance().getValueObject(bean, "attrs/scope/scopeIds/0");
                    if (s != null) {
                        if (s.equals(scopeIds)) {
                            bean.setIsCheck(true);
                            i = j;
                            break;
                        }
                    }
                }
            } else
                group.get(i).setIsCheck(true);
            Intent intent = DiscussSendActivity.getJumpIntent(this, group);
            startActivity(intent);
            group.get(i).setIsCheck(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击搜索按钮；
     */
    private void seachDada() {
        // On the first search the pre-search adapter and paging are saved; later searches keep
        // that original snapshot. initVar leaves isInit false, so parseData drops the current
        // adapter and setAdapter builds one for the results. An empty keyword only hides the
        // progress bar after 100 ms.
        showProgress();
        String strSeach = editText.getText().toString();
        if (strSeach != null && !strSeach.equals("")) {
            key = strSeach;
            if (tempAdapter == null) {
                tempAdapter = adapter;
                varEntity = new VarEntity();
                varEntity.page = page;
                varEntity.isInit = isInit;
                varEntity.isLoadMore = isLoadMore;
                varEntity.isMore = isMore;
            }
            initVar();
            loadData(adapter);
        } else {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hitePropress();
                }
            }, 100);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (start == 0 && count == 1 && after == 0) {
            editText.getText().toString();
            // 恢复 进入圈子时的 数据。
            if (tempAdapter != null) {
                adapter = tempAdapter;
                adapter.resetMarkeer();
                adapter = new CircleAdapter(key, this, adapter.discuss, adapter.usr, adapter.scope, listView, this);
                listView.setAdapter(adapter);
                page = varEntity.page;
                isInit = varEntity.isInit;
                isLoadMore = varEntity.isLoadMore;
                isMore = varEntity.isMore;
                tempAdapter = null;
                varEntity = null;
            }
            key = ".";
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Switches the button label between cancel and search; onClick uses the same emptiness
        // test to choose between closing and searching.
        if (TextUtils.isEmpty(s.toString())) {
            tvSearch.setText("取消");
        } else {
            tvSearch.setText("搜索");
        }
    }

    /**
     * 初始化加载变量：
     */
    private void initVar() {
        // Resets paging for a fresh first-page load. With isInit false, parseData treats the next
        // response as a new list and saveCache may write it.
        page = 1;
        isInit = false;
        isMore = true;
        isLoadMore = false;
    }

    /**
     * Snapshot of paging state, plus the first visible row, which setSwitchAdapter restores.
     */
    class VarEntity {
        public int page;
        public boolean isInit;
        public boolean isLoadMore;
        public boolean isMore;
        public int position;
        public float offset;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.rela_top_not) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) { // 快速点击标题栏 数组回滚listView 到顶部 但是不支持滑动
                clickTitile();
            }
        } else if (id == R.id.rootview) {
            moveScreen(event);
        }
        return false;
    }

    /**
     * 拖动整个屏幕：
     *
     * @param event
     */
    private void moveScreen(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            L.E("ACTION_DOWN");
            downX = (int) event.getRawX();
            break;
        case MotionEvent.ACTION_UP:
            L.E("ACTION_UP");
            break;
        case MotionEvent.ACTION_MOVE:
            L.E("ACTION_MOVE");
            int moveX = (int) event.getRawX();
            int poor = downX - moveX;
            if (poor > 0) {
                gotoRight(poor);
            } else if (poor < 0) {
                gotoLeft(poor);
            }
            downX = moveX;
            break;
        default:
            break;
        }
    }

    /**
     * Adds poor to rootView's x; the caller passes it as a negative value.
     */
    private void gotoLeft(int poor) {
        int currX = (int) rootView.getX();
        currX = currX + poor;
        rootView.setX(currX);
    }

    /**
     * Subtracts the positive poor from rootView's x.
     */
    private void gotoRight(int poor) {
        int currX = (int) rootView.getX();
        currX = currX - poor;
        rootView.setX(currX);
    }

    /**
     * 点击 标题：监听一秒内两次点击的事件：
     */
    private void clickTitile() {
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - startTime < 1000) {
                if (listView != null && adapter != null && adapter.getCount() > 0) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            int position;
                            if (listView.getFirstVisiblePosition() < 10) {
                                position = 0;
                            } else {
                                position = listView.getFirstVisiblePosition() - 5;
                            }
                            listView.smoothScrollToPosition(position);
                            int time = 300;
                            final long start = System.currentTimeMillis();
                            final int finalTime = time;
                            threadPoll.execute(new Runnable() {
                                @Override
                                public void run() {
                                    do {
                                        try {
                                            Thread.sleep(40);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } while (System.currentTimeMillis() - start < finalTime);
                                    if (listView.getFirstVisiblePosition() != 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView.setSelection(0);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                startTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void OnChanged(int l, int t) {
        headY = Math.abs((int) listView_head.getY());
        headY = Math.abs(headY);

        if (headY < 0) {
            headY = 0;
        } else if (headY > 255) {
            headY = 255;
        }
        if (headY > 0) {
            tv_title.setTextColor(getResources().getColor(R.color.color_font_black_grey));
            givenClickChangeDrawable(imgBack, R.drawable.rcp_img_back, R.drawable.rcp_img_back_down);
            if (isSelect) {
                imgSelect.setImageResource(R.drawable.rcp_img_eye_open_two);
            } else {
                imgSelect.setImageResource(R.drawable.rcp_img_eye_close_two);
            }
        } else {
            tv_title.setTextColor(Color.WHITE);
            givenClickChangeDrawable(imgBack, R.drawable.common_img_return_normal, R.drawable.common_img_return_down);
            if (isSelect) {
                imgSelect.setImageResource(R.drawable.rcp_img_eye_open);
            } else {
                imgSelect.setImageResource(R.drawable.rcp_img_eye_close);
            }
        }
        titleLine.getBackground().setAlpha(headY);
        rela_top_not.getBackground().setAlpha(headY);
    }

    /**
     * Ends the load-more spinner 500 ms later through a handler on the calling thread's looper.
     */
    public void canLoadMore(boolean b) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onLoadMoreComplete();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {// 加载更多
        Log.e(LOG, "loadMore");
        // 如果正在初始化则等待初始化完成
        if (!isInit) {
            canLoadMore(false);
        } else {
            isLoadMore = true;
            loadData(adapter);
        }

    }

    @Override
    public void onHead() {
        if (!isRefu) {
            listView.setCanLoadMore(true);
            showProgress();
            isRefu = true;
            loadNewlyData();
            Log.e(LOG, "刷新数据");
        }
    }

    @Override
    public void onRefresh() {
        listView.setCanLoadMore(true);
        loadNewlyData();
        Log.e(LOG, "刷新数据");
    }

    /**
     * 重新加载第一页数据。
     */
    private void loadNewlyData() {
        initVar();
        loadData(adapter);
    }

    /**
     * 加载数据成功，把缓存的数据显示到屏幕上；
     *
     * @param cache Json 字符串
     * @param isCheck true:从缓存加载数据，否者从网络加载数据；
     */
    private void parseData(String cache, boolean isCheck) {
        // Handles both cached and network JSON. isCheck only decides whether an empty string shows
        // the empty state.
        if (cache != null && !cache.equals("")) {
            try {
                CardBean.DataEntity.DiscussEntity sendMessage = null;
                // Org teachers take one pending sent post saved by MBro.MessageSendStart, clear
                // the map and put that post first in the list, so their own post shows before the
                // server returns it.
                if (Config.isSrrelAikeXue() && Dysso.getIsAKEOrgTeacher()) {
                    if (!RCPApp.messageTempSave.isEmpty()) {
                        Set<String> keyset = RCPApp.messageTempSave.keySet();
                        Iterator<String> interator = keyset.iterator();
                        if (interator.hasNext()) {
                            sendMessage = RCPApp.messageTempSave.get(interator.next());
                            RCPApp.messageTempSave.clear();
                        }
                    }
                }
                CardBean entity = gson.fromJson(cache, CardBean.class);
                // The unread badge is updated even when the response code reports an error.
                setUnReadStatus(entity);
                // On a first load that is not a head refresh, the old adapter is dropped so
                // setAdapter builds a new one.
                if (!isInit) {
                    if (!isRefu) {
                        adapter = null;
                    }
                }
                // A non-zero code is treated as a failure, and the empty state is shown only when
                // nothing is on screen.
                if (entity.getCode() != 0) {
                    Log.e(LOG, cache);
                    if (adapter == null) {
                        showNoData("checked");
                    }
                    hitePropress();
                    return;
                } else {
                    if (sendMessage != null) {
                        if (entity.getData().getDiscuss() == null) {
                            entity.getData().setDiscuss(new ArrayList<CardBean.DataEntity.DiscussEntity>());
                        }
                        entity.getData().getDiscuss().add(0, sendMessage);
                    }
                    setGroup(entity);
                    if (entity.getData().getGroup() != null) {
                        obtainTitleText(entity);
                    }
                    // Load-more stays on only after a full page of 10; for example, 7 items turn
                    // it off.
                    if (entity.getData().getDiscuss() != null && !entity.getData().getDiscuss().isEmpty()
                            && entity.getData().getDiscuss().size() >= 10) {
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                    }
                    if (entity.getData() != null) {
                        if (entity.getData().getScope() != null) {
                            // Scopes from every response are merged into scropre.
                            scropre.putAll(entity.getData().getScope());
                        }
                    }
                    // A null or empty list ends in the empty state only when no adapter exists;
                    // with an adapter, for example during load-more, it continues below.
                    if (entity.getData().getDiscuss() == null && adapter == null) {
                        setEmtypeData("checked");
                        return;
                    }
                    if (entity.getData().getDiscuss().isEmpty() && adapter == null) {
                        setEmtypeData("checked");
                        return;
                    }
                    // Counts this page as received, so page 1 becomes 2 for the next request.
                    page++;
                    // Page-1 responses are cached (initVar cleared isInit before the request) and
                    // then either refresh the list in place or build a new adapter. Load-more
                    // pages are appended.
                    if (!isLoadMore) {
                        saveCache(cache);
                        if (isRefu && adapter != null) {
                            isInit = true;
                            adapter.upDataAdapter(entity);
                            showListView();
                        } else {
                            setAdapter(entity);
                        }
                    } else {
                        addData(entity);
                    }
                    hitePropress();
                    // Ends the pull-to-refresh spinner in course and search styles.
                    if (listView.isCanRefresh()) {
                        Log.e(LOG, "取消下拉刷新");
                        listView.onRefreshComplete();
                    }
                }
            } catch (Exception e) {
                // Any failure while decoding or walking the data lands here. The empty state is
                // shown only if nothing real is on screen, and both spinners are ended.
                if (adapter == null || adapter.isEmpty()) {
                    showNoData("checked");
                }
                listView.onLoadMoreComplete();
                e.printStackTrace();
                hitePropress();
                L.E(cache);
            }
        } else {
            // An empty network body shows the empty state. An empty cache does nothing, so the
            // loading placeholder stays up.
            if (!isCheck) {
                setEmtypeData("checked");
                hitePropress();
            }
        }
    }

    /**
     * 根据结果设置是否显示新消息
     *
     * @param entity
     */
    private void setUnReadStatus(CardBean entity) {
        // Only the personal header has the label. Counts from 1 to 99 are shown as they are, and
        // 100 or more as "99+"; for example, 150 shows "99+条新消息 >".
        if (mTvunRead != null) {
            int count = 0;
            if (entity != null && entity.getData() != null) {
                if (entity.getData().getUnRead() != null) {
                    count = entity.getData().getUnRead().getTotal();
                }
            }
            if (count > 0) {
                mTvunRead.setVisibility(View.VISIBLE);
                if (count < 100) {
                    mTvunRead.setText(count + "条新消息 >");
                } else {
                    mTvunRead.setText("99+条新消息 >");
                }
            } else {
                mTvunRead.setVisibility(View.GONE);
            }
        }
    }

    /**
     * scopeId of the first scope in the latest response. It is passed to ClassDialog and compared
     * with the scope of a sent post in MBro.
     */
    private String tagScrope;

    /**
     * 获取右上角班级名称。
     *
     * @param entity
     */
    private void obtainTitleText(CardBean entity) {
        // Takes the first key of the scope HashMap (HashMap iteration order is unspecified when
        // there are several). The value is converted to JSON and back so that "title" and
        // "scopeId" can be read whatever its runtime type is.
        if (entity == null) {
            return;
        }
        if (entity.getData() == null) {
            return;
        }
        if (entity.getData().getScope() == null) {
            return;
        }
        HashMap<String, Object> hash = entity.getData().getScope();
        if (hash == null || hash.isEmpty()) {
            return;
        }
        Iterator<String> iterator = hash.keySet().iterator();
        if (iterator.hasNext()) {
            Object object = hash.get(iterator.next());
            String json = GsonUtil.toJson(object);
            String title = (String) JsonUtil.getInstance().getObject(json, "title");
            tagScrope = (String) JsonUtil.getInstance().getObject(json, "scopeId");
            titleText = title;
            setTitleText();
        }

    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * 解析数据后设置Group
     *
     * @param entity
     */
    private void setGroup(CardBean entity) {
        // Leaves the existing groups in place when the response has none.
        if (entity == null) {
            return;
        }
        if (entity.getData() == null) {
            return;
        }
        List<CardBean.Group> group = entity.getData().getGroup();
        if (group == null || group.isEmpty()) {
            return;
        }
        this.group.clear();
        this.group.addAll(group);
    }

    public List<CardBean.Group> getGroup() {
        return group;
    }

    /**
     * 当网络不可用或者加载的 数据为空时，设置 空数据；
     */
    private void setEmtypeData(String state) {
        // Clears isRefu so onHead can run again, shows the placeholder in the given state, hides
        // progress and ends pull-to-refresh.
        isRefu = false;
        showNoData(state);
        hitePropress();
        if (listView.isCanRefresh()) {
            Log.e(LOG, "取消下拉刷新");
            listView.onRefreshComplete();
        }
    }

    private String getSaveCacheKey() {
        // One preferences file for each mix of style, teacher theme, Config flag and uid; for
        // example, style 2, theme false, flag true and uid "42" give "temp2falsetrue42".
        return "temp" + style + ThemeUtil.isTeach(this) + Config.isSrrelAikeXue() + Dysso.getUid();
    }

    /**
     * 保存 网络上请求的数据为缓存，只在初始化加载数据时保存；
     *
     * @param cache json类型的 String
     */
    private void saveCache(String cache) {
        // Writes only while isInit is false, meaning page-1 loads. Search style matches neither
        // branch, so it writes nothing. commit writes synchronously on the UI thread.
        if (!isInit) {
            SharedPreferences sp = getSharedPreferences(getSaveCacheKey(), Context.MODE_PRIVATE);
            if (style == STYLE_COURSE_CIRCLE) {
                if (isMyCircle) {
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString(courseId + Dysso.getUid(), cache);
                    ed.commit();
                } else {
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString(courseId, cache);
                    ed.commit();
                }
            } else if (style == STYLE_PERSON_CIRCLE) {
                SharedPreferences.Editor ed = sp.edit();
                ed.putString(PERSION_CACHE, cache);
                ed.commit();
            }
        }
    }

    public void setIsRefu(boolean isRefu) {
        this.isRefu = isRefu;
    }

    /**
     * 设置初始化 数据；即第一次加载数据
     *
     * @param entity 反序列化 后的 CardBean 对象；
     */
    private void setAdapter(CardBean entity) {
        // The two clauses together reduce to "discuss is non-null", since size<10 covers 0 and
        // size!=0 covers the rest. For the course style, showNoData is called even when there is
        // data, but persionDefaultData skips a non-empty adapter and showListView still reveals
        // the list.
        if (entity.getData().getDiscuss() != null && entity.getData().getDiscuss().size() < 10
                || entity.getData().getDiscuss() != null && entity.getData().getDiscuss().size() != 0) {
            adapter = new CircleAdapter(key, this, entity, listView, this);
            listView.setAdapter(adapter);
            if (style != STYLE_COURSE_CIRCLE && !adapter.isEmpty()) {
                showListView();
            } else {
                showNoData("checked");
            }
            isInit = true;
        } else {// 没有加载到数据，则禁止加载更多；
            if (adapter == null || adapter.isEmpty()) {
                showNoData("checked");
            }
            ToastUtil.toastShort(LOAD_MORE_NOT);
            canLoadMore(false);
            isInit = true;
            page--;
        }

    }

    /**
     * 在 切换到对应的 视图时添加 data；
     *
     * @param entity 反序列化 后的 CardBean 对象；
     */
    private void addData(CardBean entity) {
        // Appends a page. With no adapter or no list it only ends the load-more spinner.
        if (adapter == null || entity.getData().getDiscuss() == null) {
            canLoadMore(false);
            return;
        }
        adapter.addData(entity);
    }

    /**
     * 加载成功，即无数据
     *
     * @param state 启动加载数据的事件原因：checked为有网情况下，loadding为点击进入加载数据
     */
    public void showNoData(String state) {

       // In personal style the header's empty view is shown. The placeholder adapter takes the
       // place of a separate empty view, and the three state views are hidden.
       if (style == STYLE_PERSON_CIRCLE) {
            head_not_data.setVisibility(View.VISIBLE);
        }
        persionDefaultData(state);
        showListView();
        no_net_view.setVisibility(View.GONE);
        load_data_view.setVisibility(View.GONE);
        no_data_view.setVisibility(View.GONE);
        listView.onLoadMoreComplete();
        listView.onRefreshComplete();
      
    }

    /**
     * In personal style the header's empty view follows whether the adapter has items. The list is
     * made visible and every state view is hidden.
     */
    public void showListView() {
        if (style == STYLE_PERSON_CIRCLE) {
            if (adapter != null && !adapter.isEmpty()) {
                head_not_data.setVisibility(View.GONE);
            } else {
                head_not_data.setVisibility(View.VISIBLE);
            }
        }

        no_net_view.setVisibility(View.GONE);
        no_data_view.setVisibility(View.GONE);
        load_data_view.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * 页面上显示无网状态；
     */
    public void showNoNet() {
        // Shows the list with empty-state hints instead of a separate no-network view, which
        // showListView keeps hidden. Search style adds no placeholder here.
        if (style == STYLE_PERSON_CIRCLE) {
            if (adapter == null || adapter.isEmpty()) {
                head_not_data.setVisibility(View.VISIBLE);
            }
        } else if (style == STYLE_COURSE_CIRCLE) {
            if (adapter == null || adapter.isEmpty()) {
                persionDefaultData("checked");
            }
        }

        showListView();

    }

    /**
     * 页面上显示加载状态，第一次进入页面时显示此状态；
     */
    public void showLoadData() {
        // setEmtypeData hides the progress bar, so showProgress has to come last for the bar to
        // stay visible.
        setEmtypeData("loadding");
        listView.setVisibility(View.VISIBLE);
        no_net_view.setVisibility(View.GONE);
        no_data_view.setVisibility(View.GONE);
        load_data_view.setVisibility(View.GONE);
        showProgress();
    }

    /**
     * 显示进度条，课程圈子中同时隐藏搜索图标
     */
    public void showProgress() {
        // imgSeach exists only in course and search styles; it is swapped with the progress bar
        // only for the course style.
        progressBar.setVisibility(View.VISIBLE);
        if (style == STYLE_COURSE_CIRCLE) {
            imgSeach.setVisibility(View.GONE);
        }
    }

    public void hitePropress() {
        progressBar.setVisibility(View.GONE);
        if (style == STYLE_COURSE_CIRCLE) {
            imgSeach.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scopes merged from every parsed response.
     */
    private HashMap<String, Object> scropre = new HashMap<String, Object>();

    /**
     * 创建搜索圈子 Json 字符串
     *
     * @param page 请求的集合页数
     * @param courseId 课程 id；
     */
    public String getSeachCardData(int page, String courseId, String courseType) {
        // POST body for course feeds: the keyword, a page size of 10 (the same size parseData and
        // setSwitchAdapter use to tell whether a page was full) and a single owner entry for the
        // course. A JSONException is only logged, and whatever was filled in up to that point is
        // still returned.
        JSONObject obj = new JSONObject();
        try {
            obj.put("isZeroReply", false);
            obj.put("k", key);
            obj.put("likeCount", 5);
            obj.put("likeSort", -1);
            obj.put("mode", 1);
            obj.put("page", page);
            obj.put("pageCount", 10);
            obj.put("reviewReplyCount", 10000);
            obj.put("reviewSort", 1);
            obj.put("sort", -1);
            JSONArray arr = new JSONArray();
            JSONObject obj2 = new JSONObject();
            obj2.put("OwnerId", courseId);
            obj2.put("OwnerType", courseType);
            arr.put(obj2);
            obj.put("owners", arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Callback for personal-feed GETs. On error it clears isRefu so onHead can fire again, shows
     * the empty state if nothing is shown, and hides progress.
     */
    class PersonCircleCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase base, String errmsg, Throwable tx) throws Exception {
            Log.e(LOG, "load data error");
            isRefu = false;
            if (adapter == null || adapter.isEmpty()) {
                showNoData("checked");
            }
            hitePropress();
        }

        @Override
        public void onSuccess(CBase base, HResp hresp, String data) throws Exception {
            parseData(data, false);
        }
    }

    /**
     * Callback for course-feed POSTs. A success is parsed only if the tab that sent the request is
     * still the active one, so late replies from the other tab are dropped.
     */
    class CourseCircleCall extends HCallback.HCacheCallback {
        private boolean isMyCircle;

        public CourseCircleCall(boolean isMyCircle) {
            this.isMyCircle = isMyCircle;
        }

        @Override
        public void onError(CBase base, String errmsg, Throwable tx) throws Exception {
            Log.e(LOG, "load data error");
            isRefu = false;
            if (adapter == null || adapter.isEmpty()) {
                showNoNet();
            }
            hitePropress();
        }

        @Override
        public void onSuccess(CBase base, HResp hresp, String data) throws Exception {
            if (isMyCircle == CircleActivity.this.isMyCircle) {
                parseData(data, false);
            }
        }
    }

    /**
     * Ends any running spinners, then saves the outgoing tab's adapter clone and paging (including
     * scroll position). The incoming tab is restored from its own clone if it was visited before;
     * otherwise its cache is shown and page 1 is loaded. On the first visit that adapter is null,
     * which judgeNet treats as empty. The button backgrounds and text colors are then set again
     * with the colors swapped.
     */
    class MOnChecked implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (listView.isDoRefreshOnUIChanged()) {
                listView.onRefreshComplete();
            }
            if (listView.isCanLoadMore()) {
                listView.onLoadMoreComplete();
            }
            if (checkedId == R.id.ra_my) {
                isMyCircle = true;
                allAdapter = adapter.cloneObj();
                allVarEntity = new VarEntity();
                allVarEntity.page = page;
                allVarEntity.isInit = isInit;
                allVarEntity.isLoadMore = isLoadMore;
                allVarEntity.isMore = isMore;
                allVarEntity.position = listView.getFirstVisiblePosition();
                adapter = null;
                if (myAdpater != null) {
                    setSwitchAdapter(myAdpater, myVarEntity);
                } else {
                    loadDataCache();
                    initVar();
                    loadData(myAdpater);
                }
                selectorLoader.setBackgroundSelector(ra_my,
                        shapeLoader.getRectConnerBackground(getResources().getColor(R.color.white),
                                new float[] { radio, radio, 0, 0, 0, 0, radio, radio }),
                        shapeLoader.getRectConnerBackground(ThemeUtil.getThemeColor(CircleActivity.this),
                                new float[] { radio, radio, 0, 0, 0, 0, radio, radio }));
                selectorLoader.setBackgroundSelector(ra_everbody,
                        shapeLoader.getRectConnerBackground(ThemeUtil.getThemeColor(CircleActivity.this),
                                new float[] { 0, 0, radio, radio, radio, radio, 0, 0 }),
                        shapeLoader.getRectConnerBackground(getResources().getColor(R.color.white),
                                new float[] { 0, 0, radio, radio, radio, radio, 0, 0 }));
                selectorLoader.setTextColorSelector(ra_my, ThemeUtil.getThemeColor(CircleActivity.this),
                        getResources().getColor(R.color.white));
                selectorLoader.setTextColorSelector(ra_everbody, getResources().getColor(R.color.white),
                        ThemeUtil.getThemeColor(CircleActivity.this));
            } else if (checkedId == R.id.ra_evenyone) {
                isMyCircle = false;
                myAdpater = adapter.cloneObj();
                myVarEntity = new VarEntity();
                myVarEntity.page = page;
                myVarEntity.isInit = isInit;
                myVarEntity.isLoadMore = isLoadMore;
                myVarEntity.isMore = isMore;
                myVarEntity.position = listView.getFirstVisiblePosition();
                adapter = null;
                if (allAdapter != null) {
                    setSwitchAdapter(allAdapter, allVarEntity);
                } else {
                    loadDataCache();
                    initVar();
                    loadData(allAdapter);
                }
                selectorLoader.setBackgroundSelector(ra_everbody,
                        shapeLoader.getRectConnerBackground(getResources().getColor(R.color.white),
                                new float[] { 0, 0, radio, radio, radio, radio, 0, 0 }),
                        shapeLoader.getRectConnerBackground(ThemeUtil.getThemeColor(CircleActivity.this),
                                new float[] { 0, 0, radio, radio, radio, radio, 0, 0 }));
                selectorLoader.setBackgroundSelector(ra_my,
                        shapeLoader.getRectConnerBackground(ThemeUtil.getThemeColor(CircleActivity.this),
                                new float[] { radio, radio, 0, 0, 0, 0, radio, radio }),
                        shapeLoader.getRectConnerBackground(getResources().getColor(R.color.white),
                                new float[] { radio, radio, 0, 0, 0, 0, radio, radio }));
                selectorLoader.setTextColorSelector(ra_everbody, ThemeUtil.getThemeColor(CircleActivity.this),
                        getResources().getColor(R.color.white));
                selectorLoader.setTextColorSelector(ra_my, getResources().getColor(R.color.white),
                        ThemeUtil.getThemeColor(CircleActivity.this));
            }
        }

        /**
         * Rebuilds an adapter from the saved data and restores paging and scroll. Because && binds
         * tighter than ||, load-more is turned off when the first of several items is the
         * placeholder, or when the count is not a multiple of 10. For example, 20 items keep it
         * on, 23 items turn it off, and a lone placeholder (count 1) turns it off.
         */
        private void setSwitchAdapter(CircleAdapter currAdapter, VarEntity currVarentity) {
            adapter = new CircleAdapter(key, CircleActivity.this, currAdapter.discuss, currAdapter.usr,
                    currAdapter.scope, listView, CircleActivity.this);
            listView.setAdapter(adapter);
            page = currVarentity.page;
            isInit = currVarentity.isInit;
            isLoadMore = currVarentity.isLoadMore;
            isMore = currVarentity.isMore;
            adapter.isSwitch = true;
            listView.setSelection(currVarentity.position);
            if (adapter != null && adapter.getCount() > 1
                    && adapter.discuss.get(0).getRoot().get_id().equals(EMTYPE_DATA) || adapter.getCount() % 10 != 0) {
                listView.setCanLoadMore(false);
            } else {
                listView.setCanLoadMore(true);
            }
        }
    }

    /**
     * Clears the hint while the field has focus and puts it back when focus leaves an empty field;
     * onClick reads an empty hint as a sign that the field is focused.
     */
    class MFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                editText.setHint("");
            } else {
                if (editText.getText().toString().equals("")) {
                    editText.setHint(getResources().getString(R.string.seachAllCourse));
                }
            }
        }
    }

    class BackOnClick implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    }

    /**
     * Registered on the first compose in clickEdit and unregistered in onDestroy.
     */
    private MBro mBro;

    class MGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Root height minus the visible frame height. With a root of 1920 and a frame from 72
            // to 1200 this gives 792; without a keyboard the result is just the top inset, for
            // example 72.
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getRootView().getHeight();
            keyboardHeight = screenHeight - (r.bottom - r.top);
        }
    }

    class MBro extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while no adapter exists. The "action" extra is read without a
            // null check, so senders must set it.
            if (adapter != null) {
                if (intent != null) {
                    String action = intent.getStringExtra("action");
                    // "ok" reloads page 1 through onHead, "start" shows the post being sent, and
                    // "error" lets the adapter mark that post as failed.
                    if (action.equals("ok")) {// 这里只用于处理刷新的问题
                        onHead();
                    } else if (action.equals("start")) {// 这里只用于处理刷新UI的问题
                        MessageSendStart(intent);
                    } else if (action.equals("error")) {
                        DiscussSendActivity.UserEntity userEntity = (DiscussSendActivity.UserEntity) intent
                                .getSerializableExtra("entity");
                        if (adapter != null) {
                            adapter.messageSendError(userEntity);
                        }
                    }
                }
            }
        }

        /**
         * Builds a com.dy.sdk CardBean holding one entry made from the send data: the marker as
         * _id, the content, the image paths, the current uid, the current time, an empty reply
         * list and a count object. For org teachers the same entry is converted through JSON into
         * this package's type and stored under its marker, so the next parseData puts it first.
         * The Intent is used only to carry the bean to addItemToAdapter.
         */
        private void MessageSendStart(Intent intent) {
            DiscussSendActivity.UserEntity userEntity = (DiscussSendActivity.UserEntity) intent
                    .getSerializableExtra("entity");
            com.dy.sdk.bean.CardBean bean = new com.dy.sdk.bean.CardBean();
            com.dy.sdk.bean.CardBean.DataEntity data = new com.dy.sdk.bean.CardBean.DataEntity();
            bean.setData(data);
            data.setDiscuss(new ArrayList<>());

            com.dy.sdk.bean.CardBean.DataEntity.DiscussEntity discussEntity =
                    new com.dy.sdk.bean.CardBean.DataEntity.DiscussEntity();
            discussEntity.setRoot(new com.dy.sdk.bean.CardBean.DataEntity.DiscussEntity.RootEntity());
            discussEntity.getRoot().set_id(userEntity.marker);
            discussEntity.getRoot().setContent(userEntity.content);
            discussEntity.getRoot()
                    .setFiles(new com.dy.sdk.bean.CardBean.DataEntity.DiscussEntity.RootEntity.FilesEntity());
            discussEntity.getRoot().getFiles().setIMG(new ArrayList<String>());
            discussEntity.getRoot()
                    .setCount(new com.dy.sdk.bean.CardBean.DataEntity.DiscussEntity.RootEntity.CountEntity());
            discussEntity.getRoot().setOwnerId(Dysso.getUid());
            discussEntity.setReplys(new ArrayList<>());
            discussEntity.getRoot().setCreateTime(System.currentTimeMillis());
            if (userEntity.photos != null && !userEntity.photos.isEmpty()) {
                for (int i = 0; i < userEntity.photos.size(); i++) {
                    discussEntity.getRoot().getFiles().getIMG().add(userEntity.photos.get(i).getDataPath());
                }
            }
            data.getDiscuss().add(discussEntity);
            discussEntity.setScopes(userEntity.scropes);
            Intent i = new Intent();
            i.putExtra("entity", bean);

            if (Config.isSrrelAikeXue()) {
                if (Dysso.getIsAKEOrgTeacher()) {
                    String json = GsonUtil.toJson(discussEntity);
                    CardBean.DataEntity.DiscussEntity discus = GsonUtil.fromJson(json,
                            CardBean.DataEntity.DiscussEntity.class);
                    RCPApp.messageTempSave.put(userEntity.marker, discus);
                }
            }
            addItemToAdapter(i);

        }

        /**
         * For org teachers with the Config flag, the first scope of the posted entry is compared
         * with tagScrope. If they differ, scopeIds and ret_group are changed so the next load (the
         * "ok" refresh) fetches that class, and the dialog's selection is updated when online. The
         * list itself is not changed here.
         */
        private void addItemToAdapter(Intent intent) {
            com.dy.sdk.bean.CardBean cardBean = (com.dy.sdk.bean.CardBean) intent.getSerializableExtra("entity");
            if (Config.isSrrelAikeXue()) {
                if (Dysso.getIsAKEOrgTeacher()) {// 老师自动设置类
                    String scope = cardBean.getData().getDiscuss().get(0).getScopes().get(0);
                    if (!TextUtils.equals(tagScrope, scope)) {
                        ret_group = "";
                        scopeIds = scope;
                        if (Tools.isNetworkAvailable(CircleActivity.this)) {
                            if (classDialog != null) {
                                classDialog.setSelectScopeIds(scope);
                            }
                        }
                    }
                }
            }
        }
    }
}
