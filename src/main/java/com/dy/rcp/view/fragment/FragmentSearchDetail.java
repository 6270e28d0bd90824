/*
 * A Fragment that shows one page at a time of course search results for a keyword, with optional
 * category, attribute and sort filters. A getInstance factory stores the inputs as arguments.
 * onCreateView then runs initView, which turns them into the mSelectTab filter map and wires the
 * views, and then getCourseList, which starts the first request. Every request goes through
 * getSearchUrl and H.doGet into courseListCallBack. The callback hands the JSON to parseData,
 * which fills courseList for the adapter and decides whether load-more stays enabled. The sort
 * popups, the category view and the host's setTab calls change mSorts, co or mSelectTab, then call
 * reLoadCourse to fetch page 1 again.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.Category;
import com.dy.rcp.bean.CourseSearchResult;
import com.dy.rcp.bean.SearchTabBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.CourseCategoryView2;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseSearchResultAdapter;
import com.dy.rcpsdk.R;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.SingleSelectPopupWindow;
import com.dy.sso.util.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
 * The fragment is its own listener for the filter bar clicks, course item clicks, pull-down
 * refresh and load-more events.
 */
public class FragmentSearchDetail extends Fragment implements View.OnClickListener, Pull2RefreshListView.OnRefreshListener,
        AdapterView.OnItemClickListener, Pull2RefreshListView.OnLoadMoreListener {
    /**
     * Stored in currentLoadState so the callbacks know which list gesture to complete: the
     * load-more footer for this value, the pull-down refresh for REFRESH_DATA_FINISH.
     */
    private static final int LOAD_DATA_FINISH = 1;
    private static final int REFRESH_DATA_FINISH = 2;
    private static final String TAG = "NewSearchDetailActivity";

    private static Logger L = LoggerFactory.getLogger(FragmentSearchDetail.class);

    /**
     * Passed as the sort argument of Config.searchTag. getSearchUrl and reset send "all" in its
     * place when it is empty, except on the attrsBean path.
     */
    private String mSorts = "-time,price";
    /**
     * One-based page number. Every fresh load sets it back to 1, loadMoreCourseData increments it,
     * and parseData clears the list only when it is 1.
     */
    private int currentPage = 1;
    /**
     * Sent as the page size and also used in parseData as the smallest list size that keeps
     * load-more enabled.
     */
    private final int currentPageSize = 10;
    /**
     * Starts at 0, which matches neither constant, so the callback for the first load from
     * asynLoadCourse completes no gesture.
     */
    private int currentLoadState;
    /**
     * Maps a second-level category name to its selected third-level names, joined with "|", and is
     * sent as the tab filter. setTab swaps in the caller's map object, which reset later clears.
     */
    private HashMap<String, String> mSelectTab = new HashMap<>();
    private String actualCategoryTwoName;
    private String categoryThreeName;
    private String categoryAll;

    private View rootView;
    private Animation positiveNowAnimation;
    private Animation antiNowAnimation;
    private Animation antiPriceAnimation;

    private Animation positivePriceAnimation;

    private Pull2RefreshListView courseListView;
    private Context context;

    private CourseSearchResultAdapter courseAdapter;
    public ArrayList<CourseSearchResult> courseList;
    // 数据加载动画 image
    private org.cny.awf.view.ImageView loadingImage;
    // 数据加载动画 drawable
    private AnimationDrawable loadingAnimation;
    // 加载没有结果的情况
    private View notResultTextView;

    private TextView tvNow, tvPrice, tvSelectFilter;
    private View layoutOne, layoutTwo, layoutThree, selectLayout;
    private ImageView imgArrowOne, imgArrowTwo;

    public Category.CategoryOne co;

    private Category.CategoryNew.Attrs attrsBean;
    private CourseCategoryView2 courseCategoryView2;
    private OnClickSlid onClickSlid;
    /**
     * Compared with the size of courseList in onError; when the two are equal, load-more is turned
     * off.
     */
    private int courseTotal = 100;// 总数，默认一个值
    private SingleSelectPopupWindow selectNow, selectPrice;
    private LinearLayout resultLayout;
    private LinearLayout topLayout;
    /**
     * Like counts merged by itemParse; the adapter receives this same map object when it is built.
     */
    HashMap<String, String> hash = new HashMap<>();
    private View noInternetView;
    private View oldView;
    private String topTitle;
    private boolean isHideSearchFilter;

    // 唯一的构造方法
    public FragmentSearchDetail() {

    }

    /**
     * Stores only the optional values that are non-null. initView reads "categoryOne" first, and
     * with it the two name keys, so this variant takes precedence over the attrs variant.
     */
    public static FragmentSearchDetail getInstance(String key, Category.CategoryOne co, String actualCategoryTwoName, String categoryThreeName) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        if (co != null) {
            bundle.putSerializable("categoryOne", co);
        }
        if (actualCategoryTwoName != null) {
            bundle.putString("actualCategoryTwoName", actualCategoryTwoName);
        }
        if (categoryThreeName != null) {
            bundle.putString("categoryThreeName", categoryThreeName);
        }
        FragmentSearchDetail fragment = new FragmentSearchDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * initView uses the "Attrs" argument only when no "categoryOne" argument is present, taking
     * its group and tags as the single mSelectTab entry.
     */
    public static FragmentSearchDetail getInstance(String key, Category.CategoryNew.Attrs attrsBean) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putSerializable("Attrs", attrsBean);
        FragmentSearchDetail fragment = new FragmentSearchDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without a category the filter bar is hidden when the flag is true; getBoolean yields false
     * when the key is absent.
     */
    public static FragmentSearchDetail getInstance(String key, boolean isHideSearchFilter) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putBoolean("isHideSearchFilter", isHideSearchFilter);
        FragmentSearchDetail fragment = new FragmentSearchDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context must be set before initView, and initView must run before getCourseList, which
        // needs the views it finds.
        rootView = inflater.inflate(R.layout.fragment_course_search_detail, null);
        context = getActivity();
        initView(rootView);
        getCourseList();
        return rootView;
    }

    /**
     * Sets co before setTab(hash) because reLoadCourse builds the URL from co. The filter label
     * turns to the theme colour when a category is given and grey when it is null.
     */
    public void setTab(Category.CategoryOne hoseTab, HashMap<String, String> hash) {
        co = hoseTab;
        setTab(hash);
        if (hoseTab != null) {
            tvSelectFilter.setTextColor(getContext().getResources().getColor(com.dy.sdk.R.color.color_theme));
        } else {
            tvSelectFilter.setTextColor(getContext().getResources().getColor(com.dy.sdk.R.color.color_font_grey));
        }
    }

    /**
     * Keeps the given map itself as the filter and immediately reloads page 1 with the current
     * sort.
     */
    public void setTab(HashMap<String, String> hash) {
        mSelectTab = hash;
        reLoadCourse();
    }

    /**
     * Clears every tab filter and fetches page 1 with the loading spinner. It builds the URL from
     * co directly, even when attrsBean is set, and leaves currentLoadState as it was.
     */
    public void reset() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingAnimation.start();
        mSelectTab.clear();
        currentPage = 1;
        H.doGet(Config.searchTag(co, topTitle, mSelectTab, mSorts.equals("") ? "all" : mSorts, currentPage, currentPageSize), courseListCallBack);
    }

    /**
     * Reads the arguments into filter state, finds and wires the views, then sets up the category
     * view; it needs getArguments to be non-null.
     */
    @SuppressWarnings("static-access")
    private void initView(View v) {
        noInternetView = v.findViewById(R.id.activity_course_list_hasinternet);
        Bundle bundle = getArguments();
        // A key set through setKey before the view is created wins over the "key" argument.
        if (topTitle == null) {
            topTitle = bundle.getString("key");
        }
        isHideSearchFilter = bundle.getBoolean("isHideSearchFilter");

        attrsBean = (Category.CategoryNew.Attrs) bundle.getSerializable("Attrs");
        Serializable obj = bundle.getSerializable("categoryOne");
        // The category argument takes priority. When it is present, the attrsBean read above still
        // affects only getSearchUrl.
        if (obj != null && obj instanceof Category.CategoryOne) {
            co = (Category.CategoryOne) obj;
            actualCategoryTwoName = bundle.getString("actualCategoryTwoName", "");
            categoryThreeName = bundle.getString("categoryThreeName", "");
            if (actualCategoryTwoName != null && !"".equals(actualCategoryTwoName)) {
                List<Category.CategoryOne.CategoryTwo> ts = co.getTags();
                // An explicit third-level name becomes the only value. Otherwise every third-level
                // tag under the matching second-level tab is joined and marked checked. For
                // example, tab "A" with tags x, y and z gives {"A": "x|y|z"}. The matching tab
                // needs at least one third-level tag, because the first is read without a check.
                if (categoryThreeName != null && !categoryThreeName.equals("")) {
                    mSelectTab.put(actualCategoryTwoName, categoryThreeName);
                } else {
                    for (int i = 0; i < ts.size(); i++) {
                        Category.CategoryOne.CategoryTwo t = ts.get(i);

                        if (t.getName().equals(actualCategoryTwoName)) {
                            List<Category.CategoryOne.CategoryTwo.CategoryThree> threeTabs = t.getTags();
                            mSelectTab.put(actualCategoryTwoName, threeTabs.get(0).getName());
                            // Starts at 0 so that every tag is marked checked; only tags after the
                            // first are appended, because the first was stored above.
                            for (int j = 0; j < threeTabs.size(); j++) {
                                if (j > 0) {
                                    String tab = mSelectTab.get(actualCategoryTwoName);
                                    tab += "|" + threeTabs.get(j).getName();
                                    mSelectTab.put(actualCategoryTwoName, tab);
                                }
                                threeTabs.get(j).setCheck(true);
                            }
                        }
                    }
                }

            }
            categoryAll = co.getActualName();
        } else if (attrsBean != null) {
            actualCategoryTwoName = attrsBean.getGroup();
            // A null tags value becomes "", and the entry is added only when the group is not null
            // or empty according to Tools.isStringNull.
            categoryThreeName=attrsBean.getTags()==null?"":attrsBean.getTags();
            if (!Tools.isStringNull(actualCategoryTwoName)) {
                mSelectTab.put(actualCategoryTwoName, categoryThreeName);
            }
        }

        if (topTitle == null) {
            topTitle = "";
        }
        tvNow = (TextView) v.findViewById(R.id.tvNow);
        tvPrice = (TextView) v.findViewById(R.id.tvPrice);
        imgArrowOne = (ImageView) v.findViewById(R.id.imgArrowOne);
        imgArrowTwo = (ImageView) v.findViewById(R.id.imgArrowTwo);
        selectLayout = v.findViewById(R.id.selectLayout);
        layoutOne = v.findViewById(R.id.layoutOne);
        layoutTwo = v.findViewById(R.id.layoutTwo);
        layoutThree = v.findViewById(R.id.layoutThree);
        tvSelectFilter = ((TextView) v.findViewById(R.id.tvSelect));
        resultLayout = (LinearLayout) v.findViewById(R.id.activity_course_list_linear);
        topLayout = (LinearLayout) v.findViewById(R.id.activity_course_list_contentlinear);
        loadingImage = (org.cny.awf.view.ImageView) v.findViewById(R.id.activity_course_list_anim_loading);
        // The layout's image drawable must be an AnimationDrawable for this cast to succeed.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        notResultTextView = v.findViewById(R.id.activity_course_list_no_result);
        courseListView = (Pull2RefreshListView) v.findViewById(R.id.activity_course_list_pull2refresh);
        courseListView.setOnLoadListener(this);
        courseListView.setOnItemClickListener(this);
        courseListView.setOnRefreshListener(this);
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        // Touching the list while a category is set asks the category view to show its result
        // state. Returning false lets the list still handle the touch for scrolling and clicks.
        courseListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (co != null) {
                    if (courseCategoryView2 != null) {
                        courseCategoryView2.showCategoryResult();
                    }
                }
                return false;
            }
        });

        // Without a category argument the filter label is highlighted only when attrsBean has a
        // non-empty type; with a category it is always highlighted.
        if (obj == null) {
            if (isHideSearchFilter) {
                selectLayout.setVisibility(View.GONE);
            }
            if (attrsBean != null && !TextUtils.isEmpty(attrsBean.getType())) {
                tvSelectFilter.setTextColor(getContext().getResources().getColor(com.dy.sdk.R.color.color_theme));
            }
        } else {
            tvSelectFilter.setTextColor(getContext().getResources().getColor(com.dy.sdk.R.color.color_theme));
        }

        // Must come after resultLayout is found, because the no-category branch edits its margins.
        courseCategoryView2 = (CourseCategoryView2) v.findViewById(R.id.course_search_category_2);

        setCateGaryView(courseCategoryView2);
    }

    // 子分类标签控制
    private void setCateGaryView(CourseCategoryView2 cateGaryView) {
        if (co != null) {
            cateGaryView.setCategoryOne(co);
            cateGaryView.setCategoryTwoName(categoryThreeName);
            cateGaryView.init();
            cateGaryView.setOnCategorySelectedListener(new CourseCategoryView2.OnCategorySelectedListener() {

                @Override
                public void onCategorySelected(String tag, int position) {
                    L.debug("category select : {}", tag);
                    // A new tag triggers a reload. Picking "全部" sets both category names to "all";
                    // any other tag is used as the third-level name.
                    if (tag != null && !tag.equals(categoryThreeName)) {
                        if ("全部".equals(tag)) {
                            categoryThreeName = "all";
                        } else {
                            categoryThreeName = tag;
                        }
                        if ("全部".equals(tag)) {
                            actualCategoryTwoName = "all";
                        } else {
                            // The tag position is shifted by 6 to index co.getTags(), so position
                            // 8 reads tag 2. If that lookup throws, for example on an out-of-range
                            // index, the tag text itself becomes the second-level name.
                            int index = position - 6;
                            try {
                                actualCategoryTwoName = co.getTags().get(index).getActualName();
                            } catch (Exception e) {
                                e.printStackTrace();
                                actualCategoryTwoName = tag;
                            }
                        }
                        reLoadCourse();
                        courseCategoryView2.showCategoryResult();
                    }else {
                        courseCategoryView2.getTextViewList().get(position).setTextColor(getResources().getColor(R.color.font_green));
                        courseCategoryView2.showCategoryResult();
                    }

                }

                @Override
                public void onSortSelected(String sort, int position) {
                    // Works like the tag branch: a different sort string replaces mSorts and
                    // reloads, and the same one only recolours the item at that position.
                    if (sort != null && !sort.equals(mSorts)) {
                        mSorts = sort;
                        reLoadCourse();
                        courseCategoryView2.showCategoryResult();
                    }else {
                        courseCategoryView2.getTextViewList().get(position).setTextColor(getResources().getColor(R.color.font_green));
                        courseCategoryView2.showCategoryResult();
                    }
                }
            });
        } else {
            cateGaryView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)resultLayout.getLayoutParams();
            lp.setMargins(0,0,0,0);
            resultLayout.setLayoutParams(lp);
        }
    }

    /**
     * Built once on first use from R.array.nowList and cached in selectNow. SingleSelectListener
     * updates tvNow, and DialogDismissListener(true) rotates arrow one back.
     */
    private SingleSelectPopupWindow getSelectNowDialog() {
        if (selectNow == null) {
            String[] arr = getResources().getStringArray(R.array.nowList);
            List<String> list = new ArrayList<String>();
            Collections.addAll(list, arr);
            selectNow = new SingleSelectPopupWindow(getActivity());
            selectNow.setData(list);
            selectNow.setOnSelectItemListener(new SingleSelectListener(tvNow, selectNow));
            selectNow.setOnDismissListener(new DialogDismissListener(true));
            selectNow.setIsAutoSelect(false);
        }
        return selectNow;
    }

    /**
     * The price popup is built the same way from R.array.priceList, bound to tvPrice and to arrow
     * two.
     */
    private SingleSelectPopupWindow getSelectPriceDialog() {
        if (selectPrice == null) {
            String[] arr = getResources().getStringArray(R.array.priceList);
            List<String> list = new ArrayList<String>();
            Collections.addAll(list, arr);
            selectPrice = new SingleSelectPopupWindow(getActivity());
            selectPrice.setData(list);
            selectPrice.setOnSelectItemListener(new SingleSelectListener(tvPrice, selectPrice));
            selectPrice.setOnDismissListener(new DialogDismissListener(false));
            selectPrice.setIsAutoSelect(false);

        }
        return selectPrice;
    }

    /**
     * Plays the reverse flip on the arrow of the popup that closed: arrow one when isNow is true,
     * otherwise arrow two. Each animation is loaded once, and fillAfter keeps the final rotation.
     */
    class DialogDismissListener implements PopupWindow.OnDismissListener {
        private boolean isNow;

        public DialogDismissListener(boolean is) {
            this.isNow = is;
        }

        @Override
        public void onDismiss() {
            if (isNow) {
                if (antiNowAnimation == null) {
                    antiNowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anti_flip);
                    antiNowAnimation.setFillAfter(true);
                }
                imgArrowOne.startAnimation(antiNowAnimation);
            } else {
                if (antiPriceAnimation == null) {
                    antiPriceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anti_flip);
                    antiPriceAnimation.setFillAfter(true);
                }
                imgArrowTwo.startAnimation(antiPriceAnimation);
            }
        }
    }

    /**
     * 点击单选框的监听
     */
    class SingleSelectListener implements SingleSelectPopupWindow.OnSelectItemListener {
        private TextView tv;
        private PopupWindow window;
        private boolean isNow;

        public SingleSelectListener(TextView tv, PopupWindow window) {
            this.tv = tv;
            this.window = window;
        }

        /**
         * Writes the chosen text into the bound label and highlights it. It then maps the text to
         * a sort key, refreshes the other popup's option list, reloads if the sort changed, and
         * closes the popup.
         */
        @Override
        public void onSelect(String s) {
            String newSort = "";
            tv.setText(s);
            // Read after setText, so when this listener belongs to tvNow, nowStr equals s and the
            // time label gets the highlight.
            String nowStr = tvNow.getText().toString();
            String priceStr = tvPrice.getText().toString();
            // Both popups must exist because the branches below call setData on the popup that was
            // not used.
            if (selectPrice == null) {
                getSelectPriceDialog();
            }
            if (selectNow == null) {
                getSelectNowDialog();
            }

            if (s.equals(nowStr)) {
                tvNow.setTextColor(getContext().getResources().getColor(com.dy.sdk.R.color.color_theme));
                tvPrice.setTextColor(getContext().getResources().getColor(com.dy.sdk.R.color.color_font_grey));
            } else {
                tvPrice.setTextColor(getContext().getResources().getColor(com.dy.sdk.R.color.color_theme));
                tvNow.setTextColor(getContext().getResources().getColor(com.dy.sdk.R.color.color_font_grey));
            }
            // The text maps to a key: "按最新" to "-time", "按热度" to "-join", "按开课时间" to "-o_time",
            // "价格由低到高" to "price" and "价格由高到低" to "-price". Any other text leaves newSort as "",
            // which getSearchUrl sends as "all" on the category path.
            if (s.equals("按最新")) {

                newSort = "-time";
                String[] arr = getResources().getStringArray(R.array.priceList);
                List<String> list = new ArrayList<String>();
                Collections.addAll(list, arr);
                selectPrice.setData(list);
            } else if (s.equals("按热度")) {
                newSort = "-join";
                String[] arr = getResources().getStringArray(R.array.priceList);
                List<String> list = new ArrayList<String>();
                Collections.addAll(list, arr);
                selectPrice.setData(list);

            } else if (s.equals("按开课时间")) {
                newSort = "-o_time";
                String[] arr = getResources().getStringArray(R.array.priceList);
                List<String> list = new ArrayList<String>();
                Collections.addAll(list, arr);
                selectPrice.setData(list);

            } else if (s.equals("价格由低到高")) {

                newSort = "price";
                String[] arr = getResources().getStringArray(R.array.nowList);
                List<String> list = new ArrayList<String>();
                Collections.addAll(list, arr);
                selectNow.setData(list);
            } else if (s.equals("价格由高到低")) {

                newSort = "-price";
                String[] arr = getResources().getStringArray(R.array.nowList);
                List<String> list = new ArrayList<String>();
                Collections.addAll(list, arr);
                selectNow.setData(list);
            }

            // Only a change of sort triggers a network request.
            if (!mSorts.equals(newSort)) {
                mSorts = newSort;
                reLoadCourse();
            }


            window.dismiss();
        }


    }

    /**
     * Rotates arrow one forward and drops the popup below the filter bar; its dismiss listener
     * turns the arrow back.
     */
    private void shoeNowDialog() {
        if (positiveNowAnimation == null) {
            positiveNowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_positive_flip);
            positiveNowAnimation.setFillAfter(true);
        }
        imgArrowOne.startAnimation(positiveNowAnimation);
        getSelectNowDialog().showAsDropDown(selectLayout);
    }

    private void showPriceDialog() {
        if (positivePriceAnimation == null) {
            positivePriceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_positive_flip);
            positivePriceAnimation.setFillAfter(true);
        }
        imgArrowTwo.startAnimation(positivePriceAnimation);
        getSelectPriceDialog().showAsDropDown(selectLayout);
    }

    /**
     * Returns null without a category. Otherwise it gives the category name followed by ",value"
     * for each mSelectTab entry in HashMap iteration order; keys are left out. For example, name
     * "C" with {"A": "x|y"} gives "C,x|y".
     */
    public String getCurrentTag() {
        if (co == null) {
            return null;
        }
        StringBuilder tag = new StringBuilder();
        if (co.getName() != null) {
            tag.append(co.getName());
        }
        if (!TextUtils.isEmpty(co.getName()) && mSelectTab != null) {
            for (String key : mSelectTab.keySet()) {
                tag.append(",");
                tag.append(mSelectTab.get(key));
            }
        }
        return tag.toString();
    }


    /**
     * Only the three filter layouts are registered with this listener in initView. The third hands
     * the tap to the host through onClickSlid, and nothing happens when no host listener is set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.returnBtn) {
            getActivity().finish();
        } else if (id == R.id.layoutOne) {
            shoeNowDialog();
        } else if (id == R.id.layoutTwo) {
            showPriceDialog();
        } else if (id == R.id.layoutThree) {
            if (onClickSlid != null) {
                onClickSlid.onClickSlid();
            }
        }
    }

    /**
     * Implemented by the host. onClickSlid handles the third filter button. onLoadRefData receives
     * the refs parsed from each successful response when no category is set, and they may be null.
     */
    public interface OnClickSlid {
        void onClickSlid();

        void onLoadRefData(List<SearchTabBean.DataBean.RefsBean> refsBeans);
    }

    public void setOnClickSlid(OnClickSlid onClickSlid) {
        this.onClickSlid = onClickSlid;
    }

    /**
     * Replaces only the field; it does not register this fragment as the view's click listener.
     */
    public void setLayoutOne(View layoutOne) {
        this.layoutOne = layoutOne;
    }

    /**
     * Used by the next URL that is built, and by initView when it is called before the view is
     * created.
     */
    public void setKey(String key) {
        topTitle = key;
    }

    /**
     * Does nothing until initView has found noInternetView. Each call makes a new list and
     * adapter, dropping earlier results, then loads page 1 with the spinner.
     */
    public void getCourseList() {
        if (noInternetView != null) {
            noInternetView.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            courseList = new ArrayList<CourseSearchResult>();
            courseAdapter = new CourseSearchResultAdapter(hash, context, courseList);
            courseAdapter.setKey(topTitle);
            courseListView.setAdapter(courseAdapter);
            courseListView.setCanLoadMore(true);
            courseListView.setCanRefresh(true);
            courseListView.setAutoLoadMore(true);
            courseListView.setMoveToFirstItemAfterRefresh(true);
            asynLoadCourse();
        }
    }

    /**
     * With co null, getSearchUrl stops sending mSelectTab, parseData passes refs to the host, and
     * the list's touch hook does nothing.
     */
    public void resetSearchStatus() {
        co = null;
    }

    /**
     * The position is shifted down by one to index courseList, so position 1 opens the first
     * course. The transition cast relies on context being the hosting Activity.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        CourseSearchResult courseSearchResult = courseList.get(position - 1);
        Intent intent = NewlyCourseDetailActivity.getIntent(getActivity(), courseSearchResult.getTitle(), courseSearchResult.getId());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onLoadMore() {
        loadMoreCourseData();
    }

    /**
     * Turns load-more back on before the page-1 reload, since parseData may have turned it off.
     */
    @Override
    public void onRefresh() {
        courseListView.setCanLoadMore(true);
        reLoadCourse();
    }

    /**
     * attrsBean takes precedence and passes mSorts unchanged. The category path sends "all" for an
     * empty sort and sends no tab map when co is null.
     */
    private String getSearchUrl() {
        String url;
        if (attrsBean != null) {
            url = Config.searchTag(attrsBean.getTop(), topTitle, mSelectTab, mSorts, currentPage, currentPageSize);
        } else {
            url = Config.searchTag(co, topTitle, (co == null ? null : mSelectTab), mSorts.equals("") ? "all" : mSorts, currentPage, currentPageSize);
        }
        return url;
    }

    /**
     * The initial load is the only path that shows the spinner together with Config.sendAddSearch.
     * It does not set currentLoadState.
     */
    private void asynLoadCourse() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingAnimation.start();
        currentPage = 1;
        Config.sendAddSearch(topTitle);
        H.doGet(getSearchUrl(), courseListCallBack);
    }

    /**
     * Fetches page 1 in the background without the spinner. REFRESH_DATA_FINISH makes the callback
     * end the pull-down refresh.
     */
    private void reLoadCourse() {
        noInternetView.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        currentPage = 1;
        currentLoadState = REFRESH_DATA_FINISH;
        H.doGet(getSearchUrl(), courseListCallBack);
    }

    private void refreshPullToRefreshStatus() {
        courseListView.onLoadMoreComplete();// 完成刷新
        courseListView.onRefreshComplete();// 完成刷新
    }

    /**
     * The page is incremented before the URL is built. On error, onReload steps it back first, so
     * a failed page 2 is requested again as page 2 rather than page 3.
     */
    private void loadMoreCourseData() {
        noInternetView.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        currentPage++;
        currentLoadState = LOAD_DATA_FINISH;
        H.doGet(getSearchUrl(), courseListCallBack);
    }

    /**
     * Empty text on either the cache or the network path goes to recoveryView. Cached text is
     * parsed only while on page 1, where parseData clears the list first; later pages are appended
     * only from onSuccess.
     */
    protected HCallback.HCacheCallback courseListCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase opt, HResp resp, String text) throws Exception {
            if (text != null && !"".equals(text)) {
                parseData(text);
            } else {
                recoveryView();
            }
        }

        @Override
        public void onCache(CBase opt, HResp resp, String text) throws Exception {
            if (text != null && !"".equals(text)) {
                if (currentPage == 1) {
                    parseData(text);
                }
            } else {
                recoveryView();
            }
        }

        @Override
        public void onError(CBase opt, String msg, final Throwable t) throws Exception {

            // Ends whichever gesture is pending, swaps the list for the no-internet view, and
            // registers a retry that runs through NetTools.
            if (currentLoadState == LOAD_DATA_FINISH) {
                courseListView.onLoadMoreComplete();
            }
            if (currentLoadState == REFRESH_DATA_FINISH) {
                courseListView.onRefreshComplete();
            }
            if (courseList.size() == courseTotal) {
                courseListView.setCanLoadMore(false);
            }
            noInternetView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            NetTools.createInstance().onReload(new NetRecoverListener() {

                @Override
                public void onReload() {
                    L.info("onReload" + currentPage);
                    // Retries only when InternetUtil reports a connection, and otherwise shows a
                    // toast. Load-more retries the same page; every other state reloads page 1.
                    if (InternetUtil.hasInternet(getActivity())) {
                        if (currentLoadState == LOAD_DATA_FINISH) {
                            if (FragmentSearchDetail.this.currentPage != 1) {
                                currentPage -= 1;
                            }
                            loadMoreCourseData();
                        } else if (currentLoadState == REFRESH_DATA_FINISH) {
                            reLoadCourse();
                        } else {
                            reLoadCourse();
                        }
                    } else {
                        ToastUtil.toastShort("当前网络不可用，请检查");
                    }

                }
            }, noInternetView);

        }
    };

    /**
     * Acts only on a "code" of 0. Any other code, or a parse exception, leaves the list unchanged,
     * but the adapter is still notified, the gesture is completed and the spinner is stopped.
     */
    public void parseData(String json) {
        if (json != null) {
            try {
                JSONObject jObject = new JSONObject(json);
                if (jObject.getInt("code") == 0) {
                    if (co == null) {
                        // Refs are reported to the host even when parsing fails or the data is
                        // missing, in which case the host receives null.
                        List<SearchTabBean.DataBean.RefsBean> refsBeans = null;
                        try {
                            SearchTabBean searchTabBean = GsonUtil.fromJson(json, SearchTabBean.class);
                            if (searchTabBean.getData() != null) {
                                refsBeans = searchTabBean.getData().getRefs();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (onClickSlid != null) {
                            onClickSlid.onLoadRefData(refsBeans);
                        }
                    }
                    ArrayList<CourseSearchResult> courseSearchResults = CourseSearchResult.parseCourseResult(jObject, currentPage);
                    if (currentPage == 1) {
                        courseList.clear();
                    }

                    courseList.addAll(courseSearchResults);
                    // With fewer than two courses, auto load, jump-to-first after refresh and
                    // refresh-on-UI-change are turned off. The other branch turns auto load back
                    // on but not the last two. The empty view shows only for zero courses.
                    if (courseList.size() < 2) {
                        courseListView.setCanLoadMore(false);
                        courseListView.setAutoLoadMore(false);
                        courseListView.setMoveToFirstItemAfterRefresh(false);
                        courseListView.setDoRefreshOnUIChanged(false);
                        if (courseList.size() == 0) {
                            notResultTextView.setVisibility(View.VISIBLE);
                        } else {
                            notResultTextView.setVisibility(View.GONE);
                        }
                    } else {
                        notResultTextView.setVisibility(View.GONE);
                        courseListView.setCanLoadMore(true);
                        courseListView.setAutoLoadMore(true);
                    }
                    // This check overrides the load-more setting above. Load-more stays on only
                    // when the list holds at least 10 courses and either this page added courses
                    // or it is page 1. Page 1 with 10 courses keeps it on; page 1 with 7 or page 3
                    // with 0 turns it off.
                    if (courseList.size() >= currentPageSize && (courseSearchResults.size() != 0 || 1 == currentPage)) {
                        courseListView.setCanLoadMore(true);
                    } else {
                        courseListView.setCanLoadMore(false);
                    }

                }
            } catch (Exception e) {
                Log.e("parseData", e.toString());
                e.printStackTrace();
            }
            // Runs after the try block, so the adapter is refreshed and the loading state is
            // cleared even when parsing failed.
            if (courseList != null) {
                courseAdapter.setKey(topTitle);
            }
            courseAdapter.notifyDataSetChanged();
            if (currentLoadState == LOAD_DATA_FINISH) {
                courseListView.onLoadMoreComplete();
            }
            if (currentLoadState == REFRESH_DATA_FINISH) {
                courseListView.onRefreshComplete();
            }
            loadingAnimation.stop();
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "appraise" string, parses its "count" member as a map of strings and merges it
     * into hash, which the adapter shares. JSONException is only logged.
     */
    private void itemParse(String item) {

        try {
            if (item != null && !item.equals("")) {
                JSONObject jsonObject = new JSONObject(item);
                String appraiseStr = jsonObject.getString("appraise");
                if (appraiseStr != null && !appraiseStr.equals("")) {
                    JSONObject jsonObject2 = new JSONObject(appraiseStr);
                    String countStr = jsonObject2.getString("count");
                    Gson gson = new Gson();
                    HashMap<String, String> h = gson.fromJson(countStr, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    if (h != null) {
                        hash.putAll(h);
                    }
                }
            }
        } catch (JSONException e1) {
            Log.e("fragmentSeachDetail:", "likeNull");
        }
    }

    /**
     * Handles an empty response. It ends the pending gesture, turns load-more off, hides the
     * spinner and shows an error toast.
     */
    public void recoveryView() {
        if (currentLoadState == LOAD_DATA_FINISH) {
            courseListView.onLoadMoreComplete();
        }
        if (currentLoadState == REFRESH_DATA_FINISH) {
            courseListView.onRefreshComplete();
        }
        courseListView.setCanLoadMore(false);
        loadingAnimation.stop();
        loadingImage.setVisibility(View.GONE);
        ToastUtil.toastShort("请求异常");
    }

    public CourseCategoryView2 getCourseCategoryView() {
        return courseCategoryView2;
    }

    public void setCo(Category.CategoryOne co) {
        this.co = co;
    }
}
