/*
 * Shows a paged, sortable and searchable list of a course's Q&A entries fetched over HTTP, with a
 * nested adapter that draws each question and its answer in a row. initContent reads the
 * arguments, registers a local "DoPraise" receiver, wires the title, filter, create button and
 * list, then loads the first page unless the fragment is in search mode. loadData builds its query
 * from shared state (mKeyword, sortModeStr, the student and choice flags) and either replaces or
 * appends the adapter rows. It turns load-more off whenever fewer than pageCount rows arrive. The
 * filter popup, search actions, onSearch and onActivityResult with request code 10 change that
 * state and then reload from the first page.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.rcp.BaseApp;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.activity.CourseAQQuestionListSearchActivity;
import com.dy.rcp.activity.QuestionSearchActivity;
import com.dy.rcp.bean.CourseQA;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.listener.HandleUrlListener;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.rcp.view.handler.NumberPager;
import com.dy.rcpsdk.R;
import com.dy.sdk.adapter.CommonAdapter;
import com.dy.sdk.adapter.ViewHolderAdapter;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.dialog.SingleSelectPopupWindow;
import com.dy.sso.util.Dysso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

/**
 * 答疑问题列表fragment
 */
public class FragmentCourseAQQuestionList extends FragmentCourseAQChoice implements View.OnClickListener {
    /**
     * Course id sent as "cid" with every request; initContent finishes the host activity when it
     * is missing.
     */
    String mCid = null;
    /**
     * When true, the title is shown, the create button is hidden and requests add isunanswered=2.
     */
    boolean mIsForStudent = false;

    PullToRefreshLayout mPullToRefreshLayout;
    NumberPager mPager;
    ListView mListView;
    CourseAQQuestionAdapter mAdapter;
    Button mCreateQABtn;
    int mThemeColor;
    int mThemePressColor;

    ImageView mSearch;
    /**
     * In search mode the title controls and create button are hidden and nothing loads until
     * onSearch supplies a keyword.
     */
    boolean mIsSearchMode;
    /**
     * Set only when in search mode and the host is the search activity; loadData and onSearch use
     * it to switch that screen between loading, empty and content.
     */
    CourseAQQuestionListSearchActivity mSearchActivity;
    String mCousreName = null;
    /**
     * Kept in a field so onViewCreated and onDestroyView can unregister the same instance.
     */
    private BroadcastReceiver mPraiseReceiver;
    public static FragmentCourseAQQuestionList newInstance(String cid, boolean isForStuent){
        // Delegates with search mode off and no course name, so the student title falls back to
        // the default text.
        return newInstance(cid, isForStuent,false, null);
    }
    public static FragmentCourseAQQuestionList newInstance(String cid, boolean isForStuent, boolean didSearch,String cName) {
        FragmentCourseAQQuestionList fragment = new FragmentCourseAQQuestionList();
        fragment.setArguments(getBundle(cid, isForStuent, didSearch,cName));
        return fragment;
    }

    public static Bundle getBundle(String cid, boolean isForStuent,String cName) {
        // Same as the four-argument form with search mode off.
        return getBundle(cid, isForStuent,false, cName);
    }

    /**
     * Builds the arguments initContent reads back. cid and the flags go in through putSerializable
     * and come out through getString and getBoolean, which works because the stored objects are a
     * String and boxed Booleans.
     */
    public static Bundle getBundle(String cid, boolean isForStuent, boolean didSearch,String cName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cid", cid);
        bundle.putSerializable("isForStudent", isForStuent);
        bundle.putSerializable("isSearchMode", didSearch);
        bundle.putString("CourseName", cName);
        return bundle;
    }

    @Override
    public int getContentResId() {
        return R.layout.fragment_course_aq_list;
    }

    @Override
    public void initContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mCid = getArguments().getString("cid");
            mIsForStudent = getArguments().getBoolean("isForStudent", false);
            mIsSearchMode = getArguments().getBoolean("isSearchMode", false);
            mCousreName = getArguments().getString("CourseName");
        }
        // Without a course id no views are wired and no request is made; the activity is closed
        // instead.
        if (mCid == null) {
            getActivity().finish();
            return;
        }

        if(mIsSearchMode && getActivity() instanceof CourseAQQuestionListSearchActivity){
            mSearchActivity = (CourseAQQuestionListSearchActivity)getActivity();
        }

        {
            // On "DoPraise" the list jumps to the top and the layout is put into its refreshing
            // state. The null checks matter because the receiver is registered before the list
            // views are looked up below.
            mPraiseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("DoPraise".equals(action)) {
                        if (mPullToRefreshLayout != null && mListView != null) {
                            mListView.setSelection(0);
                            mPullToRefreshLayout.setRefreshing(true);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("DoPraise");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPraiseReceiver, intentFilter);
        }
        {
            rel_top_filter = (RelativeLayout) findViewById(R.id.rel_answer_question_top_filter);
            iv_top_filter = (ImageView) findViewById(R.id.iv_item_answer_question_top_filter);
            tv_top_filter_text = (TextView) findViewById(R.id.tv_item_answer_question_top_filter_text);
            mSearch = (ImageView)findViewById(R.id.btn_right);
            mSearch.setVisibility(View.VISIBLE);
            mSearch.setImageResource(R.drawable.icon_search);
            // The search text field cannot take focus, so a tap reaches onClick and opens the
            // search screen instead of the keyboard.
            findViewById(R.id.et_title_search_text).setFocusable(false);
            mSearch.setOnClickListener(this);
            rel_top_filter.setOnClickListener(this);
            findViewById(R.id.img_title_search_clear).setOnClickListener(this);
            findViewById(R.id.iv_title_search_back).setOnClickListener(this);
            findViewById(R.id.et_title_search_text).setOnClickListener(this);
            findViewById(R.id.tv_title_cancel_search).setOnClickListener(this);
        }

        {
            mCreateQABtn = (Button) findViewById(R.id.btn_create_qa);
            mCreateQABtn.setOnClickListener(this);

            // The create button gets a circular background that switches between the normal and
            // pressed theme colours.
            mThemeColor = getResources().getColor(R.color.color_blue_topBar);
            mThemePressColor = getResources().getColor(R.color.color_blue_press);
            Drawable circleNormal = ShapeLoader.getInstance().getCircleDrawable(mThemeColor, 0, 0, 0, 0);
            Drawable circlePressed = ShapeLoader.getInstance().getCircleDrawable(mThemePressColor, 0, 0, 0, 0);
            SelectorLoader.getInstance().setBackgroundSelector(mCreateQABtn, circleNormal, circlePressed);
        }

        {
            mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
            mListView = (ListView) findViewById(R.id.list_view);
            View emptyView = findViewById(R.id.empty_view);
            TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
            tvEmpty.setText("还没有问答内容哦~");
            mListView.setEmptyView(emptyView);

            // The adapter starts empty and is kept in mAdapter; loadData fills it through refresh
            // and addAll.
            mListView.setAdapter(mAdapter = new CourseAQQuestionAdapter(getActivity(), new ArrayList<CourseQA>()));

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the detail screen for the tapped row, passing the item and the student
                    // flag.
                    CourseQA item = mAdapter.getItem(position);
                    getActivity().startActivityForResult(CommonFragmentActivity.getStartIntent(getActivity(), FragmentCourseAQQuestionDetail.class, wrapperBundle(FragmentCourseAQQuestionDetail.getBundle(item, mIsForStudent))), wrapperRequestCode(10));
                }
            });

            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the list still scroll and handle clicks after the
                    // keyboard is hidden.
                    ViewUtil.hideKeyBoard(getActivity());
                    return false;
                }
            });
            mPager = new NumberPager();
            mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-down reloads from the first page, and pull-up asks the pager for the
                    // next page; loadData tells them apart by comparing with getFirstPage.
                    loadData(mPager.getFirstPage());
                }
            });
            mPullToRefreshLayout.setOnLoadListener(new SwipeListener.OnLoadListener() {
                @Override
                public void onLoad() {
                    loadData(mPager.getNextPage());
                }
            });

            getNoInternet().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry from the no-network view shows the loading state and starts again from
                    // the first page.
                    showLoading();
                    loadData(mPager.getFirstPage());

                }
            });
            // The visibility rules are applied in order, and later rules only hide things. A
            // student outside search mode sees the course name, or the fallback title when it is
            // empty, and no create button. A teacher sees no title, and the create button is
            // hidden only in choice mode.
            if(mIsSearchMode){
                mCreateQABtn.setVisibility(View.GONE);
                mSearch.setVisibility(View.GONE);
                getTitle().setVisibility(View.GONE);
            }
            if(mIsForStudent){
                if(TextUtils.isEmpty(mCousreName)){
                    setTitle("常见问题");
                }else{
                    setTitle(mCousreName);
                }
                mCreateQABtn.setVisibility(View.GONE);
            }else{
                getTitle().setVisibility(View.GONE);
            }
            if(isChoiceMode()){
                mCreateQABtn.setVisibility(View.GONE);
            }
            // Search mode skips the first load; onSearch triggers it once a keyword exists.
            if (!mIsSearchMode) {
                showLoading();
                loadData(mPager.getFirstPage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back || i == R.id.iv_title_search_back) {
            getActivity().onBackPressed();
        } else if (i == R.id.btn_right) {
            goSearch(mKeyword);
        } else if (i == R.id.btn_create_qa) {
            startActivityForResult(CommonFragmentActivity.getStartIntent(getActivity(), FragmentCourseAQCreate.class, FragmentCourseAQCreate.getBundle(null, mCid)), wrapperRequestCode(10));
        } else if (i == R.id.rel_answer_question_top_filter) {
            showFilterPop();
        } else if (i == R.id.et_title_search_text) {
            goSearch(mKeyword);
        } else if (i == R.id.tv_title_cancel_search) {
            updateTitleView("");
        }else if (i == R.id.img_title_search_clear) {
            goSearch("");
        }
    }

    /**
     * Keyword shared by goSearch, onSearch, loadData and updateTitleView; it can be null until
     * loadData replaces null with "".
     */
    private String mKeyword;
    /**
     * Builds the same query as loadData for the first page, including the content keyword, and
     * hands the full URL and the keyword to the search screen. That screen is started from the
     * host activity with request code 10 and no transition animation.
     */
    private void goSearch(String key){
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", Dysso.getToken()));
        params.add(new BasicNameValuePair("page", ""+mPager.getFirstPage()));
        params.add(new BasicNameValuePair("pageCount", ""+pageCount));
        params.add(new BasicNameValuePair("cid", mCid));
        params.add(new BasicNameValuePair("sortname",sortModeStr));
        if (mIsForStudent || isChoiceMode()) {
            params.add(new BasicNameValuePair("isunanswered", "2"));
        }
        if(key == null) key = "";
        params.add(new BasicNameValuePair("content", key));
        String url = CommonUtil.getUrl(Config.getCourseQAList(), params);
        Intent it = QuestionSearchActivity.getStrartIntent(getActivity(),key,url,mIsForStudent);
        getActivity().startActivityForResult(it,10);
        getActivity().overridePendingTransition(0,0); //没有动画
    }

    /**
     * Called with a keyword from the search activity: it shows that screen's loading state, stores
     * the keyword for highlighting and querying, and reloads from the first page.
     */
    public void onSearch ( String keyword){
        if(mSearchActivity != null) {
            mSearchActivity.showLoading();
        }
        mKeyword = keyword;
        mAdapter.setSearchKey(keyword);
        loadData(mPager.getFirstPage());
    }

    /**
     * Page size sent as pageCount and also the threshold loadData uses to decide whether another
     * page may exist.
     */
    private final int pageCount = 20;
    /**
     * Sent as sortname; the filter popup replaces it, and the default corresponds to the first
     * filter entry.
     */
    private String sortModeStr = "-last";

    ImageView iv_top_filter;
    RelativeLayout rel_top_filter;
    TextView tv_top_filter_text;
    /**
     * Built once by getSelectPop and reused on later opens.
     */
    private SingleSelectPopupWindow filterPopup;

    private void showFilterPop() {
        // The arrow flips up while the popup is open; both a selection and a dismiss set it back
        // down.
        PopupWindow pop = getSelectPop();
        pop.showAsDropDown(rel_top_filter);
        iv_top_filter.setImageResource(R.drawable.more_charp_up);
    }

    /**
     * Maps the chosen label to a sort key by its position in the string array: index 0 to "-last",
     * 1 to "num", 2 to "-readcount" and 3 to "-likeCount". A label matching none of these keeps
     * the current sort but still updates the text and reloads, and a null selection does nothing.
     */
    private PopupWindow getSelectPop() {
        if (filterPopup == null) {
            filterPopup = new SingleSelectPopupWindow(getActivity());
            final String[] array1 = getResources().getStringArray(R.array.course_answer_question_filter_list);
            List<String> list = new ArrayList<>(Arrays.asList(array1));
            filterPopup.setData(list);
            filterPopup.setOnSelectItemListener(new SingleSelectPopupWindow.OnSelectItemListener() {
                @Override
                public void onSelect(String item) {
                    if (item != null) {
                        if (item.equals(array1[0])) {
                            sortModeStr = "-last";
                        } else if (item.equals(array1[1])) {
                            sortModeStr = "num";
                        }else if(item.equals(array1[2])){
                            sortModeStr = "-readcount";
                        }else if(item.equals(array1[3])){
                            sortModeStr = "-likeCount";
                        }
                        tv_top_filter_text.setText(item);
                        filterPopup.dismiss();
                        iv_top_filter.setImageResource(R.drawable.more_charp);
                        loadData(mPager.getFirstPage());
                    }
                }
            });
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_top_filter.setImageResource(R.drawable.more_charp);
                }
            });
        }
        return filterPopup;
    }

    /**
     * page decides replace or append. The keyword is passed to the adapter first so highlighting
     * matches the text being queried.
     */
    private void loadData(final int page) {
        mAdapter.setSearchKey(mKeyword);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", Dysso.getToken()));
        params.add(new BasicNameValuePair("page", ""+page));
        params.add(new BasicNameValuePair("pageCount", ""+pageCount));
        params.add(new BasicNameValuePair("cid", mCid));
        params.add(new BasicNameValuePair("sortname",sortModeStr));
        // Students and choice mode send isunanswered=2 on every request, just as goSearch does.
        if (mIsForStudent || isChoiceMode()) {
            params.add(new BasicNameValuePair("isunanswered", "2"));
        }
        if (mKeyword == null) {
            mKeyword = "";
        }
        params.add(new BasicNameValuePair("content", mKeyword));

        // Only pages after the first send _hc_=NO; the first page is requested without it.
        if (page > mPager.getFirstPage()) {
            params.add(new BasicNameValuePair("_hc_", "NO"));
        }
        // the full url carries the token, so only the endpoint is logged
        L.debug("urls : {}", Config.getCourseQAList());
        // onNext may be called with isCache set; its result is handled the same way either way.
        H.doGet(Config.getCourseQAList(), params, new GsonCallBack<HResult<CourseQA.CourseQAList>>() {

            @Override
            public void onNext(HResult<CourseQA.CourseQAList> objectHResult, boolean isCache) throws Exception {
                if (objectHResult != null && objectHResult.isSuccess()) {
                    // The pager is told whether this result belongs to the first page before any
                    // rows change.
                    mPager.handlePage(page == mPager.getFirstPage());
                    // favs stays null when the response has no data, and every branch below treats
                    // null like an empty page.
                    List<CourseQA> favs = null;
                    if(objectHResult.getData() == null){
                    }else{
                        favs = objectHResult.getData().getFavs();
                    }
                    // A first page replaces all rows and sets load-more from its size: 20 rows
                    // turn it on, and 7 rows or null turn it off.
                    if (page == mPager.getFirstPage()) {
                        if (mSearchActivity != null) {
                            if (favs == null || favs.isEmpty()) {
                                mSearchActivity.showEmpty();
                            } else {
                                mSearchActivity.showContent();
                            }
                        }
                        mAdapter.refresh(favs);
                        if (favs == null || favs.size() < pageCount) {
                            mPullToRefreshLayout.setLoadEnable(false);
                        } else {
                            mPullToRefreshLayout.setLoadEnable(true);
                        }
                    } else {
                        // A later page is appended and can only turn load-more off; a full page of
                        // 20 leaves it as it was.
                        mAdapter.addAll(favs);
                        if(favs == null || favs.size() < pageCount){
                            mPullToRefreshLayout.setLoadEnable(false);
                        }
                    }
                } else {
                    ToastUtil.toastShort("加载失败");
                }
            }

            @Override
            public void onComplete() throws Exception {
                // Stops both indicators and swaps the loading view for the content.
                mPullToRefreshLayout.setRefreshing(false);
                mPullToRefreshLayout.setLoading(false);
                showContent();
            }

            @Override
            public void onError(HResult<CourseQA.CourseQAList> t, Throwable e) throws Exception {
                ToastUtil.toastShort("请检查网络后重试");
                // A failed request shows the no-network view only when no rows are on screen; rows
                // already loaded stay visible with just the toast.
                if (mAdapter.isEmpty()) {
                    showNoInternet();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initContent registers the receiver only with the first view. The course's Q&A tab puts
        // this list back with the same view, so the receiver is registered again here, once.
        if (mPraiseReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPraiseReceiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPraiseReceiver, new IntentFilter("DoPraise"));
        }
    }

    @Override
    public void onDestroyView() {
        if (mPraiseReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPraiseReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (mPullToRefreshLayout != null && mListView != null) {
                mListView.setSelection(0);
                mPullToRefreshLayout.setRefreshing(true);
            }
        }else if(requestCode == 10 && resultCode == QuestionSearchActivity.SEARCH_RESULT_CODE){
            Bundle b = data.getBundleExtra("RESULT_BUNDLE");
            b.getSerializable("SEARCH_RESULT");
            String curV = b.getString("CURVALUE");
            updateTitleView(curV);
        }
    }
    /**
     * An empty keyword shows the normal title, and any other keyword shows the search title filled
     * with it. The first page is reloaded in both cases.
     */
    private void updateTitleView(String keyword){
        mKeyword = keyword;
        if(TextUtils.isEmpty(mKeyword)){
            vTitleNormal.setVisibility(View.VISIBLE);
            vTitleSearch.setVisibility(View.GONE);
        }else{
            vTitleNormal.setVisibility(View.GONE);
            vTitleSearch.setVisibility(View.VISIBLE);
            et_search.setText(mKeyword);
        }
        loadData(mPager.getFirstPage());
    }

    /**
     * Stores the current search key and hands it to each holder at bind time so matches can be
     * highlighted.
     */
    public static class CourseAQQuestionAdapter extends ViewHolderAdapter<CourseQA, CourseAQQuestionAdapter.CourseAQQuestionHolder> {
        String searchKey;

        public CourseAQQuestionAdapter(Context ctx, List<CourseQA> data) {
            super(ctx, data);
        }

        public void setSearchKey(String searchKey) {
            this.searchKey = searchKey;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_course_aq_detail_for_list;
        }

        @Override
        public CourseAQQuestionHolder onCreateViewHolder(View convertView, ViewGroup parent) {
            // List rows are always built with isDetail false, so their galleries get a fixed
            // height.
            return new CourseAQQuestionHolder(convertView, false);
        }

        @Override
        public void onBindViewHolder(CourseAQQuestionHolder holder, CourseQA item, int position) {
            holder.setSearchKey(searchKey);
            holder.onBindViewHolder(item, position);
        }

        /**
         * One list row made of a question part, an answer part, a date and counters.
         * onBindViewHolder resets every view first because rows are reused.
         */
        public static class CourseAQQuestionHolder extends CommonAdapter.ViewHolder {
            TextView date;
            TextView tv_readCount;
            TextView tv_praiseCount;
            TextView tv_number;
            View dividerLine;
            boolean isDetail;
            public CourseAQQuestionHolder(View itemView, boolean isDetail) {
                super(itemView);
                this.isDetail = isDetail;
                // Each holder creates its own formatter for the "yyyy-MM-dd" dates.
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+800"));
                dividerLine = findViewById(R.id.divider);
                date = (TextView) findViewById(R.id.tv_date);
                tv_readCount = (TextView) findViewById(R.id.tv_read_count);
                tv_praiseCount = (TextView) findViewById(R.id.tv_praise_count);
                tv_number = (TextView) findViewById(R.id.tv_answer_question_number);
                // The two-argument constructor styles this part as a question; the answer part
                // passes isQuestion false.
                questionHolder = new AQQuestionItemHolder(findViewById(R.id.item_question), isDetail);
                answerHolder = new AQQuestionItemHolder(findViewById(R.id.item_answer), false, isDetail);
                handleUrlListener = new HandleUrlListener();
                questionHolder.gallery.setHandleUrl(BaseApp.getUrlHandler());
                answerHolder.gallery.setHandleUrl(BaseApp.getUrlHandler());

                // Gallery width is the screen width minus 54 margins (12*2 plus 10*3). For
                // example, 1080 px with a 2 px margin gives 1080 - 108 = 972.
                int margin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_1);
                int screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels; //屏幕宽度;
                galleryWidth = screenWidth - margin * 12 * 2 - margin * 10 * 3;  //减去左右外边距和内边距之后的width
            }

            AQQuestionItemHolder questionHolder;
            AQQuestionItemHolder answerHolder;
            HandleUrlListener handleUrlListener;
            SimpleDateFormat sdf;
            String searchKey;
            int galleryWidth;

            public void setSearchKey(String searchKey) {
                this.searchKey = searchKey;
            }

            /**
             * Resets the answer part, icon, galleries, texts and counters so nothing from a
             * previously bound item remains.
             */
            public void onBindViewHolder(CourseQA item, int position) {
                answerHolder.mParent.setVisibility(View.GONE);
                questionHolder.iconLabel.setImageResource(R.drawable.ic_aq_q_red);

                questionHolder.gallery.setVisibility(View.GONE);
                questionHolder.content.setText("");
                answerHolder.gallery.setVisibility(View.GONE);
                answerHolder.content.setText("");
                tv_readCount.setText("0");
                tv_number.setText("");
                tv_praiseCount.setText("0");
                date.setVisibility(View.INVISIBLE);
                // A last value of 0 leaves the date invisible but keeps its space.
                if (item.getLast() != 0) {
                    date.setText(sdf.format(item.getLast()));
                    date.setVisibility(View.VISIBLE);
                }
                // Without a question the row shows only the date. Read and praise counts are "0",
                // content and number are empty.
                if (item.getAttrs() == null || item.getAttrs().getQuestion() == null) {
                    return;
                }
                CourseQA.AttrsBean.QuestionBean question = item.getAttrs().getQuestion();
                // Question text is shown plain when there is no search key and through
                // Tools.highLightString with the key otherwise.
                if (question.getContent() != null) {
                    if (TextUtils.isEmpty(searchKey)) {
                        questionHolder.content.setText(question.getContent().getText());
                    } else {
                        questionHolder.content.setText(Tools.highLightString(question.getContent().getText(), searchKey));
                    }
                }

                // The question gallery appears only when the item has question images and lays
                // them out in three columns within galleryWidth.
                if(!CommonUtil.isEmpty(item.getQuestionImgs())) {
                    questionHolder.gallery.setVisibility(View.VISIBLE);
                    questionHolder.gallery.setData(questionHolder.gallery.getContext(), item.getQuestionImgs(), galleryWidth);
                    questionHolder.gallery.setColumnCount(3);
                }

                // When the question has an answer, the icon changes from red to green and the
                // answer part is shown, highlighted the same way as the question.
                if (!question.isEmptyAnswer()) {
                    questionHolder.iconLabel.setImageResource(R.drawable.ic_aq_q_green);
                    answerHolder.mParent.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(searchKey)) {
                        answerHolder.content.setText(question.getAnswer().getText());
                    } else {
                        answerHolder.content.setText(Tools.highLightString(question.getAnswer().getText(), searchKey));
                    }
                    if(!CommonUtil.isEmpty(item.getAnswerImgs())) {
                        answerHolder.gallery.setVisibility(View.VISIBLE);
                        answerHolder.gallery.setData(answerHolder.gallery.getContext(), item.getAnswerImgs(), galleryWidth);
                        answerHolder.gallery.setColumnCount(3);
                    }
                }
                // Number, praise and read counts are filled only for items that have a question.
                tv_number.setText("问答编号：" + question.getNum());
                tv_praiseCount.setText(question.getLikeCount() + "");
                tv_readCount.setText("" + question.getReadcount());
            }

            /**
             * Negative counts show as zero: -3 displays "0", and 5 displays "5".
             */
            public void setPraiseCountView(int count) {
                tv_praiseCount.setText(String.valueOf(count < 0 ? 0 : count));
            }
        }

        /**
         * Holds one question or answer part: an icon, a label, text and an image gallery.
         */
        public static class AQQuestionItemHolder extends CommonAdapter.ViewHolder {
            ImageView iconLabel;
            View answerLabel;
            TextView content;
            CGridGalleryView gallery;
            boolean isDetail;

            public AQQuestionItemHolder(View itemView, boolean isDetail) {
                // Defaults to question styling.
                this(itemView, true, isDetail);
            }

            public AQQuestionItemHolder(View itemView, boolean isQuestion, boolean isDetail) {
                super(itemView);
                iconLabel = (ImageView) findViewById(R.id.iv_question);
                answerLabel = findViewById(R.id.tv_answer_label);
                content = (TextView) findViewById(R.id.tv_content);
                gallery = (CGridGalleryView) findViewById(R.id.gallery);

                // Uses the same gallery width formula as the row holder.
                int margin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_1);
                int screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels; //屏幕宽度;
                int galleryWidth = screenWidth - margin * 12 * 2 - margin * 10 * 3;  //减去左右外边距和内边距之后的width

                // Outside detail view the gallery height is fixed at a third of the gallery width,
                // for example 972 / 3 = 324 px. Detail view lets it wrap its content.
                if(!isDetail) {
                    ViewGroup.LayoutParams params = gallery.getLayoutParams();
                    params.height = galleryWidth/3;
                    gallery.setLayoutParams(params);

                    ViewGroup.LayoutParams tParams = gallery.getLayoutParams();
                    tParams.height = galleryWidth/3;
                    gallery.setLayoutParams(tParams);
                }else{
                    ViewGroup.LayoutParams params = gallery.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    gallery.setLayoutParams(params);

                    ViewGroup.LayoutParams tParams = gallery.getLayoutParams();
                    tParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    gallery.setLayoutParams(tParams);
                }

                // Questions use 16sp bold text over at most 2 lines in a darker grey with a green
                // icon. Answers use 14sp normal text over at most 3 lines in a lighter grey with a
                // grey answer icon.
                if (isQuestion) {
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    content.setMaxLines(2);
                    content.setTypeface(Typeface.DEFAULT_BOLD);
                    content.setTextColor(itemView.getResources().getColor(R.color.grey_800));
                    iconLabel.setImageResource(R.drawable.ic_aq_q_green);
                } else {
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    content.setMaxLines(3);
                    content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    content.setTextColor(itemView.getResources().getColor(R.color.grey_600));
                    iconLabel.setImageResource(R.drawable.ic_aq_a_grey);
                }
            }
        }
    }
}
