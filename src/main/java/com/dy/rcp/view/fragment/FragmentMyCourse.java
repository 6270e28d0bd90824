/*
 * Shows the signed-in user's joined courses as a paged pull-to-refresh list with three filter
 * tabs, a keyword search bar and a swipe action for giving up a course. It also caches appraisal
 * entries by key from list responses and from local broadcasts. onCreateView builds the views
 * once, and each onResume calls initData, which decides whether to reload. Every list request goes
 * through loadRefreshData to the shared callback, then to loadPullToRefreshDataNewly, which calls
 * parseAppraise and refreshView. The flags isLoading, isFirstPage, pageNum and currentOperation
 * tie a request to its answer, so only one list request is in flight at a time.
 */
package com.dy.rcp.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.db.ImDbI;
import com.dy.imsa.im.IM;
import com.dy.sdk.utils.L;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.bean.AppraiseBean;
import com.dy.rcp.bean.CourseSearchResult;
import com.dy.rcp.bean.SendAppraiseRetrunBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.im.IMService;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseMineListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.SendAppraiseReplyBean;
import com.dy.sdk.bean.SwipeMenu;
import com.dy.sdk.bean.SwipeMenuItem;
import com.dy.sdk.feature.SwipeMenuCreator;
import com.dy.sdk.listener.BottomDialogClickLister;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.SwipeMenuListView;
import com.dy.sdk.view.dialog.BottomDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is its own click listener, so the login and register buttons, the filter bar and
 * the three filter tabs all reach onClick. The search bar uses a separate searchBarOnClick object.
 */
public class FragmentMyCourse extends Fragment implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(FragmentMyCourse.class);

    /**
     * These are the two values stored in currentOperation. They decide which list indicator
     * loadMoreAndRefreshComplete ends and which action the no-network reload repeats.
     */
    private static final int LOAD_DATA = 10;
    private static final int REFRESH_DATA = 11;
    private static final String TAG = "FragmentCourseMine";

    private View rootView;
    private View noInternetView;

    private ImageView ivBgStatus;
    private TextView tvBgStatus;

    private RelativeLayout iv_loading;
    private AnimationDrawable animationDrawable;
    private LoadingDialog loadingDialog;

    private Dysso sso;
    private String token;
    private RelativeLayout unloginLayout;
    private Button loginButton;
    private Button regButton;

    private EditText edSearch;
    private ImageView imgDelete;
    private ImageView imgSearch;
    private View edLayout;

    private View titleLayout;

    private SwipeMenuListView pullToRefreshListView;
    private View view_line1;

    private CourseMineListAdapter adapterCourseMine;

    /**
     * The backing list is handed to the adapter by reference. refreshView and the give-up success
     * path change it in place and then notify the adapter, so it must not be reassigned.
     */
    private LinkedList<CourseSearchResult> coursesList = new LinkedList<>();

    /**
     * Read from the "courseType" argument and sent with every list request and to the adapter. It
     * stays 10 when no arguments were set.
     */
    private int courseType = 10;
    /**
     * The current search term, empty when not searching. It changes only when Enter is pressed or
     * the search is reset, so typing alone does not change the query.
     */
    private String keyWord = "";

    /**
     * Lets initPullToRefresh set the list flags and listeners only on its first run.
     */
    private boolean isInitLoadMore;
    /**
     * Stays 0 until the first refresh or load-more. refreshView treats 0 as a reason to clear the
     * list.
     */
    private int currentOperation;

    private View view_top_filter;

    private TextView tv_course_all;
    private TextView tv_course_studying;
    private TextView tv_course_complete;

    private View line_c_all;
    private View line_c_studying;
    private View line_c_complete;

    private int filterMode = 10;//我已参加的列表课程模式：10表示默认，11表示只显示正在学习，12表示只显示已完结

    private AppraiseBroadcast appraiseBroadcast;

    /**
     * Set by updateQuietly() and consumed by the next initData, which then reloads even though the
     * list already has rows.
     */
    boolean updateQuietly = false;
    /**
     * Row index of the pending give-up; -1 means none has been chosen yet.
     */
    private int mGiveUpPosition = -1;

    /**
     * pageNum is the last page shown, not the page being requested. isFirstPage records whether
     * the in-flight request asked for page 1. Example: after page 1, load-more requests page 2,
     * and only a successful answer moves pageNum to 2.
     */
    private final int mPageNoStart = 1;
    private boolean isFirstPage = false;
    private int pageNum = mPageNoStart;
    private int pageSize = 20;


    /**
     * True from the moment loadRefreshData sends a request until the shared callback receives
     * success, cache or error. While it is true, no further list request is sent.
     */
    private boolean isLoading = false;
    /**
     * Set by a filter tap made while a load runs: that load's answer belongs to the old filter, so
     * it is dropped and page 1 of the new filter is loaded instead.
     */
    private boolean filterChangedWhileLoading = false;
    //是否有数据发生改变，比如我已参加的数据，放弃或者退出课程操作，数据改变之后，在后台再次请求接口，会获得之前的缓存数据
    private boolean hasDataChange = false;

    /**
     * The course type travels in the arguments bundle rather than a field, so handleBundleExtra
     * can read it back when the view is built.
     */
    public static FragmentMyCourse newInstance(int courseType) {
        Bundle args = new Bundle();
        args.putInt("courseType", courseType);
        FragmentMyCourse frament = new FragmentMyCourse();
        frament.setArguments(args);
        return frament;
    }

    /**
     * Without arguments, courseType keeps its field default. With arguments but no key, 10 is
     * used.
     */
    private void handleBundleExtra() {
        if (getArguments() != null) {
            courseType = getArguments().getInt("courseType", 10);
        }
    }

    /**
     * On the first call this inflates the layout, gets the login session, wires views and the
     * list, and registers the appraisal receiver. Later calls reuse the cached rootView, first
     * detaching it from its old parent, because a view that still has a parent cannot be added to
     * a new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        logger.info("onCreateView------");
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_hasbuy, container, false);
            if(sso == null){
                sso = Dysso.createInstance(getActivity());
            }
            // Token snapshot that initData compares with the current token to notice a change of
            // user. It is set only here.
            token = Dysso.getToken();

            handleBundleExtra();

            initViews();
            bindEvent();
            initPullToRefresh();
            appraiseBroadcast = new AppraiseBroadcast();
            // Registered once together with the one-time view setup, and unregistered in
            // onDestroy.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(appraiseBroadcast, new IntentFilter("sendAppraiseBroadcast"));

        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Chooses what to load on each resume. Without a valid session it shows only the login and
     * register layout. With the same token as at creation, it loads only when the list is empty or
     * a quiet update is pending. Once the token differs, every resume reloads, because the
     * snapshot is not updated here.
     */
    private void initData() {
        logger.info("token present:" + (Dysso.getToken() != null));
        if(!Dysso.isSessionValid()) {
            view_top_filter.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            regButton.setVisibility(View.VISIBLE);
            return;
        }
        if(token!=null && token.equals(Dysso.getToken())){
            if(coursesList.size() == 0){
                unloginLayout.setVisibility(View.GONE);
                searchRefresh();
            }
            else if(updateQuietly){
                updateQuietly = false;
                L.debug("updateQuietly invoke()");
                searchRefresh();
            }
        }else{
            searchRefresh();
        }
    }

    /**
     * 标记在下次 onResume 时重新加载列表数据
     */
    public void updateQuietly(){
        // Takes effect only through initData, so the reload happens on the next resume, not
        // immediately.
        updateQuietly = true;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.debug("isVisibleToUser : {}", isVisibleToUser);
    }

    /**
     * Each resume rechecks the session through initData before the title background is reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        titleLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Shows or hides the overlay and starts or stops its frame animation together, so the
     * animation does not run while hidden.
     */
    private void showLoading(boolean isShow) {
        if(isShow){
            iv_loading.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else{
            iv_loading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    }

    /**
     * The null checks let repeated calls skip the lookups already done. The search-bar views are
     * looked up and given listeners on every call.
     */
    public void initViews() {
        logger.info("init id find");
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_hasbuy_no_internet);
        }
        if (pullToRefreshListView == null) {
            pullToRefreshListView = (SwipeMenuListView) rootView.findViewById(R.id.courseHasbuyListView);
        }
        if (unloginLayout == null) {
            unloginLayout = (RelativeLayout) rootView.findViewById(R.id.unlogin_layout);
        }
        if (view_line1 == null) {
            view_line1 = rootView.findViewById(R.id.view_mycourse_top_line);
        }
        if (loginButton == null) {
            loginButton = (Button) rootView.findViewById(R.id.goLogin);
        }
        if (regButton == null) {
            regButton = (Button) rootView.findViewById(R.id.goReg);
        }
        if (ivBgStatus == null) {
            ivBgStatus = (ImageView) rootView.findViewById(R.id.activity_no_internet_img);
        }
        if (tvBgStatus == null) {
            tvBgStatus = (TextView) rootView.findViewById(R.id.activity_no_internet_label);
        }
        if(view_top_filter == null){
            view_top_filter = rootView.findViewById(R.id.lin_my_course_top_filter);
        }
        if(iv_loading == null){
            iv_loading = (RelativeLayout) rootView.findViewById(R.id.iv_loading);
            // The loading image's drawable is cast to AnimationDrawable, so the layout must give
            // it a frame animation or this cast fails.
            org.cny.awf.view.ImageView loading = (org.cny.awf.view.ImageView) rootView.findViewById(R.id.loading);
            animationDrawable = (AnimationDrawable) loading.getDrawable();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "请求中...");
        }

        imgSearch =((ImageView) rootView.findViewById(R.id.imgSearch));
        edSearch = ((EditText) rootView.findViewById(R.id.edtSearch));
        imgDelete = ((ImageView) rootView.findViewById(R.id.imgDelete));
        edLayout = rootView.findViewById(R.id.edLayout);
        edSearch.setOnKeyListener(new SearchKeyListener());
        edSearch.addTextChangedListener(new SearchTextWatcher());
        View.OnClickListener searchBarOnClick = new searchBarOnClick();
        imgSearch.setOnClickListener(searchBarOnClick);
        imgDelete.setOnClickListener(searchBarOnClick);

        // Sets the pivot for the scale-X animators 32dp left of the screen's right edge, so the
        // field grows and shrinks from there. Example: on a 1080px-wide screen where dip2px gives
        // 96px, the pivot is at x = 984.
        edLayout.setPivotX(ScreenUtil.getScreenWidth(getContext())-ScreenUtil.dip2px(getContext(), 32));
        titleLayout = rootView.findViewById(R.id.titleLayout);

        initFilterCourseView();
    }

    /**
     * The three tab containers send clicks to onClick. The text views and underline views are kept
     * so dealUpdateFilterView can restyle the tabs.
     */
    private void initFilterCourseView() {
        rootView.findViewById(R.id.view_mycourse_all).setOnClickListener(this);
        rootView.findViewById(R.id.view_mycourse_studying).setOnClickListener(this);
        rootView.findViewById(R.id.view_mycourse_complete).setOnClickListener(this);

        tv_course_all = (TextView) rootView.findViewById(R.id.tv_mycourse_all);
        tv_course_studying = (TextView) rootView.findViewById(R.id.tv_mycourse_studying);
        tv_course_complete = (TextView) rootView.findViewById(R.id.tv_mycourse_complete);

        line_c_all = rootView.findViewById(R.id.view_mycourse_line_all);
        line_c_studying = rootView.findViewById(R.id.view_mycourse_line_studying);
        line_c_complete = rootView.findViewById(R.id.view_mycourse_line_complete);

    }


    /**
     * Maps tab index 0, 1 and 2 to filterMode 10, 11 and 12, restyles the tabs, scrolls to the top
     * and asks for page 1. Any other index is ignored.
     */
    private void dealCourseFilterClick(int which) {
        if(which >2 || which <0){
            return;
        }
        if(which == 0){
            filterMode = 10;
            dealUpdateFilterView(View.VISIBLE, R.color.color_theme, View.GONE, R.color.color_font_black_grey, View.GONE, R.color.color_font_black_grey);
        }else if(which ==1){
            filterMode = 11;
            dealUpdateFilterView(View.GONE, R.color.color_font_black_grey, View.VISIBLE, R.color.color_theme, View.GONE, R.color.color_font_black_grey);
        }else if(which == 2){
            filterMode = 12;
            dealUpdateFilterView(View.GONE, R.color.color_font_black_grey, View.GONE, R.color.color_font_black_grey, View.VISIBLE, R.color.color_theme);
        }
        pullToRefreshListView.setSelection(0);
        // loadRefreshData does nothing while a request is running, so this flag makes the callback
        // drop the old filter's answer and request page 1 again with the new filterMode. Example:
        // tapping the studying tab mid-load sends a new request with filterMode 11 once the old
        // answer arrives.
        filterChangedWhileLoading = isLoading;
        loadRefreshData(mPageNoStart);

    }

    /**
     * The arguments are color resource ids, not color values. Each tab gets its underline
     * visibility and text color as a pair.
     */
    private void dealUpdateFilterView(int l1Vis, int l1TvColor,int l2Vis, int l2TvColor,int l3Vis, int l3TvColor) {

        line_c_all.setVisibility(l1Vis);
        tv_course_all.setTextColor(getResources().getColor(l1TvColor));

        line_c_studying.setVisibility(l2Vis);
        tv_course_studying.setTextColor(getResources().getColor(l2TvColor));

        line_c_complete.setVisibility(l3Vis);
        tv_course_complete.setTextColor(getResources().getColor(l3TvColor));
    }


    /**
     * Loaded from XML on first use and reused afterwards. When the collapse ends, the listener
     * hides the field, closes the keyboard, brings back the search icon and clears any active
     * keyword.
     */
    Animator animatorEdLayoutHide;
    private void hideEdSearch(){
        if(animatorEdLayoutHide == null){
            animatorEdLayoutHide = AnimatorInflater.loadAnimator(getContext(), R.animator.obect_scale_x_false);
            animatorEdLayoutHide.setTarget(edLayout);
            animatorEdLayoutHide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    edLayout.setVisibility(View.GONE);
                    Tools.showOrHideSoftInput(false, edSearch);
                    showImgSearch();
                    resetSearchList();
                }
            });
        }
        // The delete icon shrinks at the same time as the field collapses.
        hideImgDel();
        animatorEdLayoutHide.start();
    }

    Animator animatorEdLayoutShow;
    private void showEdSearch(){
        // Without a valid session this opens login, and the search field stays hidden.
        if (!Dysso.isSessionValid()) {
            Dysso.createInstance(getContext()).login(getContext(), null);
            return;
        }
        if(animatorEdLayoutShow == null){
            animatorEdLayoutShow = AnimatorInflater.loadAnimator(getContext(), R.animator.obect_scale_x_true);
            animatorEdLayoutShow.setTarget(edLayout);
            animatorEdLayoutShow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Tools.showOrHideSoftInput(true, edSearch);
                    showImgDel();
                }
            });
        }
        // The delete icon starts at scale 0, so it stays hidden until showImgDel pops it in after
        // the field finishes expanding.
        imgDelete.setScaleX(0);
        edLayout.setVisibility(View.VISIBLE);
        imgSearch.setVisibility(View.GONE);

        animatorEdLayoutShow.start();
    }

    /**
     * Each icon animator set is built once and reused. It plays scale X, scale Y and alpha
     * together between 0 and 1.
     */
    AnimatorSet animatorImgDelShow;
    private void showImgDel(){
        if(animatorImgDelShow == null){
            ObjectAnimator objX = ObjectAnimator.ofFloat(imgDelete, "scaleX", 0, 1);
            ObjectAnimator objY = ObjectAnimator.ofFloat(imgDelete, "scaleY", 0, 1);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(imgDelete, "alpha", 0, 1);
            animatorImgDelShow = new AnimatorSet();
            animatorImgDelShow.play(objX).with(objY).with(alpha);
        }
        animatorImgDelShow.start();
    }

    AnimatorSet animatorImgDelHide;
    private void hideImgDel(){
        if(animatorImgDelHide == null){
            ObjectAnimator objX = ObjectAnimator.ofFloat(imgDelete, "scaleX", 1, 0);
            ObjectAnimator objY = ObjectAnimator.ofFloat(imgDelete, "scaleY", 1, 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(imgDelete, "alpha", 1, 0);
            animatorImgDelHide = new AnimatorSet();
            animatorImgDelHide.play(objX).with(objY).with(alpha);
        }
        animatorImgDelHide.start();
    }

    AnimatorSet animatorImgSearchShow;
    private void showImgSearch(){
        if(animatorImgSearchShow == null){
            ObjectAnimator objX = ObjectAnimator.ofFloat(imgSearch, "scaleX", 0, 1);
            ObjectAnimator objY = ObjectAnimator.ofFloat(imgSearch, "scaleY", 0, 1);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(imgSearch, "alpha", 0, 1);
            animatorImgSearchShow = new AnimatorSet();
            animatorImgSearchShow.play(objX).with(objY).with(alpha);
        }
        // The icon must be visible before it scales in, because hideEdSearch's path leaves it GONE
        // from showEdSearch.
        imgSearch.setVisibility(View.VISIBLE);
        animatorImgSearchShow.start();
    }

    /**
     * Acts only when a keyword is active. keyWord is cleared before the text is emptied, so the
     * SearchTextWatcher triggered by setText sees an empty keyword and does not reload a second
     * time.
     */
    private void resetSearchList() {
        if(!keyWord.equals("")){
            keyWord = "";
            edSearch.setText("");
            searchRefresh();
        }
    }

    private void searchRefresh(){
        // The overlay spinner shown here is hidden by the shared callback once an answer arrives.
        showLoading(true);
        doOnRefresh();
    }

    /**
     * Both dialog helpers do nothing before initViews has created the dialog.
     */
    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    private void showDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Wires the login and register buttons and the filter bar to this fragment's onClick.
     */
    private void bindEvent() {
        loginButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        view_top_filter.setOnClickListener(this);
    }

    private void initPullToRefresh() {
        Log.i("AAAAA", "initPullToRefresh-----");
        // The refresh and load-more listeners and the list flags are set only once. Pull-down runs
        // doOnRefresh, and scrolling to the end runs doOnLoadMore.
        if(!isInitLoadMore){
            logger.info("no need to init");
            isInitLoadMore = true;
            pullToRefreshListView.setCanLoadMore(true);
            pullToRefreshListView.setCanRefresh(true);
            pullToRefreshListView.setAutoLoadMore(true);
            pullToRefreshListView.setMoveToFirstItemAfterRefresh(true);
            pullToRefreshListView.setDoRefreshOnUIChanged(false);
            pullToRefreshListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doOnRefresh();
                }
            });
            pullToRefreshListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    doOnLoadMore();
                }
            });
        }

        if(adapterCourseMine == null){
            // The adapter receives coursesList and hashMap by reference, so later changes appear
            // after notifyDataSetChanged. Its give-up callback checks the position before using
            // it, and passes the group id only through to doGiveUpStudy.
            adapterCourseMine = new CourseMineListAdapter(getActivity(), coursesList, courseType, new CourseMineListAdapter.GiveUpLearningClickListener(getActivity()) {
                @Override
                public void commitGiveUp(int position, boolean isSelected) {

                    if(position >= 0 && position < coursesList.size()){
                        CourseSearchResult csr = coursesList.get(position);
                        mGiveUpPosition = position;
                        doGiveUpStudy(csr.getId(), csr.getGid(), isSelected);
                    }
                }
            }, hashMap);
             // Each row gets one red swipe button 60dp wide. Its title has a newline between
             // characters, so the text runs vertically.
             SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    openItem.setBackground(R.color.color_red_error);
                    openItem.setWidth(ScreenUtil.dip2px(getActivity(), 60));
                    openItem.setTitle("放\n弃\n学\n习");
                    openItem.setTitleSize(16);
                    openItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(openItem);
                }
            };
            // A swipe-button tap opens a three-choice dialog. The top choice gives up without
            // leaving the group (gid null, quit false), the center choice also quits the group,
            // and the bottom choice only closes the dialog.
            pullToRefreshListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    final BottomDialog bottomDialog = new BottomDialog(getContext());
                    bottomDialog.show("仅放弃学习", "放弃学习并退出群组", "取消", R.color.greenBg,
                            R.color.greenBg,new BottomDialogClickLister(){
                                @Override
                                public void onClickTop() {
                                    CourseSearchResult csr = coursesList.get(position);
                                    mGiveUpPosition = position;
                                    doGiveUpStudy(csr.getId(), null, false);
                                    bottomDialog.dismiss();
                                }

                                @Override
                                public void onClickCenter() {
                                    CourseSearchResult csr = coursesList.get(position);
                                    mGiveUpPosition = position;
                                    doGiveUpStudy(csr.getId(), csr.getGid(), true);
                                    bottomDialog.dismiss();
                                }

                                @Override
                                public void onClickBottom() {
                                    bottomDialog.dismiss();
                                }
                            });
                    bottomDialog.show();
                    return false;
                }
            });
            pullToRefreshListView.setMenuCreator(creator);

        }
        pullToRefreshListView.setAdapter(adapterCourseMine);

    }

    /**
     * Sends cid and the current token, and adds mode=1 only when the group is also being quit. On
     * code 0 it shows a success toast, clears the group's local messages if asked, removes the row
     * and may refresh the list. A null body, a non-zero code or any parse error falls through to
     * the failure toast.
     */
    private void doGiveUpStudy(String cid, final String gid, final boolean isQuitGroupChat) {
        showDialog();
        List<BasicNameValuePair> temp = new ArrayList<>();
        temp.add(new BasicNameValuePair("cid", cid));
        temp.add(new BasicNameValuePair("token", Dysso.getToken()));
        if(isQuitGroupChat) {
            temp.add(new BasicNameValuePair("mode", "1"));
        }
        logger.debug("request quit course url : {}", Config.getQuitCourse() + "?cid=" + cid);
        // Copied into a final local, so the callback removes the row this request was made for,
        // even if mGiveUpPosition changes before the answer arrives.
        final int giveUpPosition = mGiveUpPosition;
        H.doGet(Config.getQuitCourse(), temp, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
                dismissDialog();
                if(data !=null){
                    try {
                        JSONObject quitJsonObject = new JSONObject(data);
                        int code = quitJsonObject.getInt("code");
                        if(code == 0){
                            CToastUtil.toastShort(getActivity(), "放弃学习成功");
                            // Local group messages are cleared only when a group id exists and
                            // quitting was chosen. Unread counters are refreshed only if the
                            // deletion reports true.
                            if(gid != null && isQuitGroupChat){
                                boolean isDelete = ImDbI.loadDb_(getContext()).deleteMsgGAndMarkReaded(gid);
                                if(isDelete){
                                    IMService.getInstance().doNmbBroadcast();
                                    IM.chkUnread();
                                }
                            }
                            // The bounds check covers the list having shrunk or been reloaded
                            // while the request ran.
                            if(giveUpPosition >= 0 && giveUpPosition < coursesList.size()){
                                coursesList.remove(giveUpPosition);
                                adapterCourseMine.notifyDataSetChanged();
                                // hasDataChange makes onCache drop the next cache delivery, which
                                // would otherwise bring the removed course back.
                                hasDataChange = true;
                                // Example: with 6 rows, removing one leaves 5, so page 1 is
                                // requested again.
                                if(coursesList.size() <= 5){
                                    doOnRefresh();
                                }
                            }
                            // Returning here skips the failure toast below.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CToastUtil.toastShort(getActivity(), "请求失败");
            }

            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                dismissDialog();
                CToastUtil.toastShort(getActivity(), "请求失败, 请检查网络");
            }
        });
    }

    /**
     * Sets REFRESH_DATA first. If a request is already running, it only ends the pull indicator.
     * Otherwise it turns load-more back on and requests page 1.
     */
    public void doOnRefresh() {
        currentOperation = REFRESH_DATA;
        if(isLoading){
            loadMoreAndRefreshComplete();
        }else {
            pullToRefreshListView.setCanLoadMore(true);
            loadRefreshData(mPageNoStart);
        }
    }

    /**
     * Requests the page after the last one shown. Example: with pageNum 2 it requests page 3.
     * pageNum itself moves only when refreshView handles a successful answer.
     */
    private void doOnLoadMore() {
        currentOperation = LOAD_DATA;
        if(isLoading){
            loadMoreAndRefreshComplete();
        }else {
            loadRefreshData(pageNum + 1);
        }
    }


    /**
     * One callback object serves every list request. Each path clears isLoading first, so the next
     * request can be sent.
     */
    private HCallback.HCacheCallback callback = new HCallback.HCacheCallback(){
        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            isLoading = false;
            // This answer belongs to the filter that was active before a tab tap. Page 1 is
            // requested with the current filterMode, and the spinner stays visible until that
            // answer arrives.
            if (filterChangedWhileLoading) {
                filterChangedWhileLoading = false;
                loadRefreshData(mPageNoStart);
                return;
            }
            showLoading(false);
            // An empty body only ends the indicator, and the list is left as it was.
            if(data != null && !"".equals(data)) {
                loadPullToRefreshDataNewly(data, true);
            }else{
                loadMoreAndRefreshComplete();
            }

        }

        // Cached copies are shown here only for page-1 requests. One delivery after a give-up is
        // dropped instead, and hasDataChange is reset. false is passed so the pull indicator is
        // left to the network answer.
        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            isLoading = false;
            if(hasDataChange)
            {
                hasDataChange = false;
            }
            else if(cache != null && !"".equals(cache) && isFirstPage) {
                showLoading(false);
                loadPullToRefreshDataNewly(cache, false);
            }
        }

        // Resets the loading state and ends the indicator. With no cache while at most page 1 is
        // shown, it swaps in the no-internet panel and registers a reload. A later-page request
        // that does carry a cache shows it below.
        @Override
        public void onError(CBase cBase, String cache, Throwable throwable) throws Exception {
            isLoading = false;
            if (filterChangedWhileLoading) {
                filterChangedWhileLoading = false;
                loadRefreshData(mPageNoStart);
                return;
            }
            showLoading(false);
            loadMoreAndRefreshComplete();
            // pageNum is the last page shown, not the page requested, so this branch is chosen by
            // what is currently on screen.
            if((cache == null || "".equals(cache)) && pageNum == 1) {

                dealStatusBackground(View.VISIBLE, R.drawable.no_internet, getString(R.string.no_internet));
                pullToRefreshListView.setVisibility(View.GONE);
                unloginLayout.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();

                (NetTools.createInstance()).onReload(new NetRecoverListener() {
                    @Override
                    public void onReload() {
                        // When the network is back, it repeats the last operation. While
                        // currentOperation is still 0 it refreshes. Without a network it only
                        // shows a toast.
                        if (InternetUtil.hasInternet(getActivity())) {
                            //当前有网络，重新请求页面数据
                            if (currentOperation == LOAD_DATA) {
                                //重新load more
                                doOnLoadMore();
                            }
                            else if (currentOperation == REFRESH_DATA) {
                                //重新refresh
                                doOnRefresh();
                            }else{
                                doOnRefresh();
                            }

                        } else {
                            //当前网络还不可用
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }
                    }
                }, noInternetView);
            }

            // onCache ignores cache for later pages, so this is where a failed later-page request
            // can still show a cached page.
            if(cache != null && !"".equals(cache) &&  !isFirstPage) {
                showLoading(false);
                loadPullToRefreshDataNewly(cache, false);
            }

        }
    };


    /**
     * Does nothing while another request runs, which the tab-change flag relies on. isFirstPage is
     * set before sending, so the callbacks and refreshView know whether the answer is page 1.
     */
    private void loadRefreshData(int pageNo) {

        if(!isLoading) {
            isFirstPage = (pageNo == mPageNoStart);
            isLoading = true;
            H.doGet(Config.getMyStudyURL(pageNo, pageSize, courseType, keyWord, filterMode), callback);
        }
    }

    /**
     * Ends only the indicator that matches currentOperation. While it is still 0, neither
     * indicator is ended.
     */
    private void loadMoreAndRefreshComplete() {
        if (currentOperation == LOAD_DATA) {
            pullToRefreshListView.onLoadMoreComplete();
        }

        if (currentOperation == REFRESH_DATA) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Matches the registration in onCreateView. If unregistering throws, the receiver field is
     * cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(appraiseBroadcast != null){
            try {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(appraiseBroadcast);
            }catch (Exception e){
                appraiseBroadcast = null;
            }

        }
    }

    /**
     * Sends each click to its action by view id. The three tab ids map to filter indexes 0, 1 and
     * 2.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.goLogin) {
            goLoginNow();

        } else if (vid == R.id.goReg) {
            Intent regIntent = new Intent(getActivity(), RegisterActivity.class);
            getActivity().startActivity(regIntent);
        }
        else if(vid == R.id.unlogin_layout){

        }
        else if(vid == R.id.view_mycourse_all){
            dealCourseFilterClick(0);
        }
        else if(vid == R.id.view_mycourse_studying){
            dealCourseFilterClick(1);
        }
        else if(vid == R.id.view_mycourse_complete){
            dealCourseFilterClick(2);
        }
    }


    /**
     * After a completed login it refreshes page 1 with the spinner shown. A cancelled login
     * changes nothing.
     */
    private void goLoginNow() {
        sso.login(getActivity(), new SSOListener(){

            @Override
            public void onComplete(SSOHTTP data) {
                currentOperation = REFRESH_DATA;
                searchRefresh();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The status panel and the top line share one visibility. The picture and the text are set
     * even when hiding.
     */
    private void dealStatusBackground(int visibility, int bgDraw, String tvText){
        noInternetView.setVisibility(visibility);
        view_line1.setVisibility(visibility);
        ivBgStatus.setImageResource(bgDraw);
        tvBgStatus.setText(tvText);
    }

    /**
     * Acts on the envelope's "code". On 0 it merges appraisals, parses the courses and calls
     * refreshView. On 301 it shows the login and register layout. Other codes change nothing. Any
     * exception, such as a body that is not JSON or a code that is not an Integer, is printed and
     * leaves the list unchanged. Cached data passes false, so pull indicators keep running.
     */
    public void loadPullToRefreshDataNewly(String data, boolean isRefreshComplete) {

        JSONObject dataJson;
        dataJson = null;

        try {
            dataJson = new JSONObject(data);
            if(((int)dataJson.get("code")) == 0) {
                JSONObject dataLastJson = new JSONObject(dataJson.get("data").toString());
                parseAppraise(dataLastJson);
                LinkedList<CourseSearchResult> courseSearchResults = CourseSearchResult.parseJoinCourseResult(data, isFirstPage);
                refreshView(courseSearchResults, isRefreshComplete);
            }
            else if(301 == ((int)dataJson.get("code"))){
                unloginLayout.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                regButton.setVisibility(View.VISIBLE);
                dealStatusBackground(View.GONE, R.drawable.no_internet, getString(R.string.no_internet));
                view_top_filter.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入到hasmap中，供其他地方使用
     */
    private HashMap<String, AppraiseBean.DataEntity.AppsEntity> hashMap = new HashMap<>();

    /**
     * Walks data.items.appraise.list and stops at any level that is JSON null or the literal
     * "null". The list is decoded with Gson into a map of key to entry and merged into the shared
     * cache, replacing entries with equal keys. The cache is never cleared here, so entries from
     * earlier pages and filters stay. "items" must be present, or the JSONException ends the
     * caller's parse.
     */
    private void parseAppraise(JSONObject dataLastJson) throws JSONException {
        if(dataLastJson.get("items").toString().equals("null"))return;
        JSONObject itemObj = dataLastJson.getJSONObject("items");
        if(itemObj != null&&!itemObj.isNull("appraise")&&!itemObj.get("appraise").equals("null")){
            JSONObject appraiseObj = itemObj.getJSONObject("appraise");
            if(appraiseObj != null&&!appraiseObj.isNull("list")&&!appraiseObj.get("list").equals("null")){
                JSONObject listObj = appraiseObj.getJSONObject("list");
                if(listObj != null){
                    HashMap<String,AppraiseBean.DataEntity.AppsEntity> hashMap = GsonUtil.fromJson(listObj.toString(), new TypeToken<HashMap<String,AppraiseBean.DataEntity.AppsEntity>>() {}.getType());
                    if (hashMap != null && !hashMap.isEmpty()) {
                      this.hashMap.putAll(hashMap);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a key that has not been cached.
     */
    public AppraiseBean.DataEntity.AppsEntity getAppraise(String cid){
        return this.hashMap.get(cid);
    }
    /**
     * Replaces any entry already stored under the same key.
     */
    public void addAppraise(String cid, AppraiseBean.DataEntity.AppsEntity entity){
        this.hashMap.put(cid, entity);
    }


    /**
     * Example: page 1 with 20 items sets pageNum to 1, clears the list and keeps load-more on,
     * because 20 ≥ pageSize. A later page with 0 items still moves pageNum to 2, and with no new
     * items on a page other than 1, load-more is turned off.
     */
    public void refreshView(LinkedList<CourseSearchResult> linkedListResult, boolean isRefreshComplete) {
        if (isFirstPage) {
            pageNum = 1;
        } else {
            pageNum += 1;
        }
        // The list is also cleared while currentOperation is 0, that is, before any pull or
        // load-more has happened.
        if (1 == pageNum || 0 == currentOperation) {
            coursesList.clear();
        }
        coursesList.addAll(linkedListResult);


        if (coursesList.size() >= pageSize && (linkedListResult.size() != 0 || 1 == pageNum)) {
            pullToRefreshListView.setCanLoadMore(true);
        } else {
            pullToRefreshListView.setCanLoadMore(false);
        }

        // Cached data skips this step, so the indicator keeps spinning until the network answer.
        if(isRefreshComplete) {
            loadMoreAndRefreshComplete();
        }
        adapterCourseMine.notifyDataSetChanged();

        view_top_filter.setVisibility(View.VISIBLE);
        unloginLayout.setVisibility(View.GONE);
        // An empty list shows the no-data panel, with a message that depends on whether a keyword
        // is active. The login and register buttons become INVISIBLE, not GONE.
        if(coursesList.size()==0){
            pullToRefreshListView.setVisibility(View.GONE);
            ivBgStatus.setImageDrawable(getResources().getDrawable(R.drawable.img_common_no_data));
            if (TextUtils.isEmpty(keyWord)) {
                if (courseType == 10) {
                    dealStatusBackground(View.VISIBLE, R.drawable.img_common_no_data, "先去挑选课程吧~");
                } else {
                    dealStatusBackground(View.VISIBLE, R.drawable.img_common_no_data, "先去挑选课程吧~");
                }
            } else {
                dealStatusBackground(View.VISIBLE, R.drawable.img_common_no_data, "没有找到相关课程");
            }
            loginButton.setVisibility(View.INVISIBLE);
            regButton.setVisibility(View.INVISIBLE);

        }
        else {
            pullToRefreshListView.setVisibility(View.VISIBLE);
            dealStatusBackground(View.GONE, R.drawable.img_common_no_data, "先去挑选课程吧~");
        }
    }

    /**
     * Scans the ":{" positions from right to left and returns the index just past the first colon
     * whose remaining text parses as exactly one JSON object, or -1. Example: for a:{"data":{}},
     * the last ":{" leaves {}} and is rejected because a '}' follows the object. The earlier one
     * leaves {"data":{}}, so the index of its '{' is returned.
     */
    public static int findReplyJsonStart(String json) {
        // The reply JSON is the only ':'-prefixed object that runs to the end of the string.
        for (int i = json.lastIndexOf(":{"); i >= 0; i = json.lastIndexOf(":{", i - 1)) {
            // nextClean returns 0 only when the input is exhausted, which is what rules out
            // trailing text.
            try {
                JSONTokener tokener = new JSONTokener(json.substring(i + 1));
                if (tokener.nextValue() instanceof JSONObject && tokener.nextClean() == 0) {
                    return i + 1;
                }
            } catch (JSONException e) {
                // not the start of the reply JSON
            }
        }
        return -1;
    }

    /**
     * Handles the "sendAppraiseBroadcast" local broadcasts. It builds one appraisal entry from the
     * payload, stores it under its target and redraws the list.
     */
    class AppraiseBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("appraise_key");

            // Two payload shapes arrive under "appraise_key". A plain SendAppraiseRetrunBean JSON,
            // or a "[!update]"-tagged string whose reply JSON is its final segment. Either way
            // the resulting entity replaces the cached appraisal for its target.
            int index =json.indexOf("[!update]");
            // Stays empty for plain payloads, where the whole string is decoded directly.
            String replyJson = "";
            if(index!=-1){
                String[] arr = json.split(":");
                String contnet = arr[1];
                String appraiseId = arr[2];
                // Worked example: for "[!update]:abc:42:{...}", arr[1] is "abc" and arr[2] is
                // "42". The reply JSON is found as the last ':'-prefixed object that runs to the
                // end of the string, so a ':' inside the content does not shift it.
                int replyStart = findReplyJsonStart(json);
                // A tagged payload with no reply object at its end is ignored.
                if(replyStart < 0){
                    return;
                }
                replyJson = json.substring(replyStart,json.length());
            }
            SendAppraiseRetrunBean bean;
            if(index==-1){
                bean =  GsonUtil.fromJson(json, SendAppraiseRetrunBean.class);
            }else {
                bean = new SendAppraiseRetrunBean();
                SendAppraiseReplyBean re = GsonUtil.fromJson(replyJson, SendAppraiseReplyBean.class);
                // The reply's data is serialised and decoded again, converting it into the entry
                // type the cache holds.
                AppraiseBean.DataEntity.AppsEntity entity = GsonUtil.fromJson(GsonUtil.toJson(re.getData()), AppraiseBean.DataEntity.AppsEntity.class);
                bean.setData(entity);
            }
            AppraiseBean.DataEntity.AppsEntity entity = bean.getData();
            // Replaces any earlier entry for the same target, so the adapter shows the newest
            // appraisal once notified.
            hashMap.put(entity.getTarget(),entity);
            adapterCourseMine.notifyDataSetChanged();
        }
    }

    /**
     * Enter key-down takes the field text as the keyword, refreshes page 1 and closes the
     * keyboard. Returning false lets the key event continue to other handlers.
     */
    class SearchKeyListener implements View.OnKeyListener{

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN) {
                keyWord =  edSearch.getText().toString();
                searchRefresh();
                Tools.showOrHideSoftInput(false, edSearch);
            }
            return false;
        }
    }

    /**
     * Only afterTextChanged acts. Emptying the field by hand while a keyword is active restores
     * the unfiltered list.
     */
    class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().equals("")){
                if(!keyWord.isEmpty()) {
                    resetSearchList();
                }
            }
        }
    }

    /**
     * The search icon expands the field. The delete icon collapses it, and once the collapse ends,
     * any active keyword is cleared.
     */
    class searchBarOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.imgSearch){
                showEdSearch();
            }
            else if(id == R.id.imgDelete){
                hideEdSearch();
            }

        }
    }

}
