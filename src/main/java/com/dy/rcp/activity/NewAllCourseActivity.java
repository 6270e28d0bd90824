/*
 * Shows a course category browser. It fetches the category tree from Config.getAllCourseURL()
 * through H.doGet and parses it with Category.convertFromNewCategoryJson. First-level names fill
 * an optional left-hand FragmentRecentSearch list. The chosen first-level category's second-level
 * entries become the groups of an ExpandableListView, and each group holds one child row with a
 * grid of third-level names. Picking a left item swaps the adapter's category and refreshes a
 * header image from that category's icon. Tapping a group title or a grid cell opens
 * SearchActivity. categoryOneList, adapter and headerView are shared by the load path, the
 * left-list callback and the adapters.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.Category;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.aldeza.view.FlowLayout;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.fragment.FragmentRecentSearch;
import com.dy.sso.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全部课程页面
 *
 */
public class NewAllCourseActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Stays null until the first parsed response; loadDataAndSetAdapter checks for null so the
     * header is inflated and added to the list once.
     */
    private org.cny.awf.view.ImageView headerView;
    private Logger mlogger = LoggerFactory.getLogger(getClass());
    private LayoutInflater mLayoutInflater;
    private ExpandableListView expandListView;
    private MyExpandableAdapter adapter;
    private AnimationDrawable animationDrawable;
    private ImageView animationLoading;
    private View noInternetView;
    /**
     * First-level categories from the last parsed response, with a trailing "more" entry removed.
     * Positions match the left list because setLeftCateDatas builds the names in the same order.
     */
    private List<Category.CategoryOne> categoryOneList;
    /**
     * title goes to the title bar; clickText is the first-level name to select first, matched by
     * getInitSelectPos.
     */
    private String title, clickText;
    private boolean isShowLeftCate;//是否显示左侧属性目录

    private FragmentRecentSearch fragmentCateOne;
    private FrameLayout frameLayout;
    private FlowLayout flowLayout;
    /**
     * One third of the list's measured width, set in initHearView.
     */
    private int headerHeight;

    /**
     * The three extra keys must match those read in extraIntent.
     */
    public static Intent getStartIntent(Activity activity, String centerTitle, String initSelOne,
                                        boolean isShowLeftCateOne) {
        Intent intent = new Intent(activity, NewAllCourseActivity.class);
        intent.putExtra("Title", centerTitle);
        intent.putExtra("ClickText", initSelOne);
        intent.putExtra("IsShowLeftCate", isShowLeftCateOne);
        return intent;
    }


    private void extraIntent() {
        title = getIntent().getStringExtra("Title");
        clickText = getIntent().getStringExtra("ClickText");
        // A missing extra counts as true, so the left pane is shown by default.
        isShowLeftCate = getIntent().getBooleanExtra("IsShowLeftCate", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // extraIntent must run first because the title, clickText and isShowLeftCate are used by
        // the later steps. initView must come before bindEvent and getAllCourseList, which use the
        // views and the animation it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_course);
        extraIntent();
        initTitleBar();
        initView();
        bindEvent();
        getAllCourseList();
        initLeftCatalogOne();
    }

    private void initTitleBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_text);
        tvTitle.setText(title);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    private void initView() {
        animationLoading = (ImageView) findViewById(R.id.loading_animation);
        // The cast requires the loading ImageView's drawable to be an AnimationDrawable.
        // getAllCourseList starts it, and both callback outcomes stop it.
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        noInternetView = findViewById(R.id.fragment_course_main_no_internet);
        mLayoutInflater = LayoutInflater.from(this);

        frameLayout = (FrameLayout) findViewById(R.id.frame_category_one);
        expandListView = (ExpandableListView) findViewById(R.id.expandable_listview);
    }

    /**
     * This runs on the first successful parse, which is after layout. Before the list is measured,
     * getMeasuredWidth returns 0 and the header would get zero height.
     */
    private void initHearView() {
        View headerRootView = mLayoutInflater.inflate(R.layout.item_all_course_img, null);
        headerView = (org.cny.awf.view.ImageView) headerRootView.findViewById(R.id.iv_top);
        // Example: a measured width of 1080 gives a 360-pixel-high header, a 3:1 strip.
        headerHeight = expandListView.getMeasuredWidth() / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(params);
        // Adding a header shifts the list's flat positions by one; the caller's null check keeps
        // it from being added twice.
        expandListView.addHeaderView(headerRootView);

    }

    private void updateHeaderView(String url) {

        // A null or blank URL sets the header to GONE, so the list starts at the first group.
        if (!Tools.isStringNull(url)) {
            headerView.setUrl(url);
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    private void bindEvent() {
        noInternetView.setOnClickListener(this);
        // Returning true consumes the tap, so a group cannot be collapsed by touch. Together with
        // expandGroup in setRightListDatas, every group stays open.
        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //点击一级标题监听
                return true;
            }
        });
        // Consumed here as well; navigation comes from the grid items inside the child row and
        // from the group title's own listener.
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //点击二级标题监听
                return true;
            }
        });
    }

    /**
     * 左侧类目一
     */
    private void initLeftCatalogOne() {
        if (isShowLeftCate) {
            // Built only when the left pane is shown; otherwise fragmentCateOne stays null, which
            // setLeftCateDatas guards against.
            fragmentCateOne = FragmentRecentSearch.getStartFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_category_one, fragmentCateOne)
                    .show(fragmentCateOne).commit();
            fragmentCateOne.setNewInit(R.color.all_course_sort1_bg_color, R.color.color_white, 17);
            // The position refers to categoryOneList because the left list holds the same names in
            // the same order.
            fragmentCateOne.setClickItemCallBack(new FragmentRecentSearch.ClickRecSeaItemInterface() {
                @Override
                public void clickRecentSearchText(List<String> historyList, String text, int position) {
                    String url = setRightListDatas(categoryOneList, position);
                    updateHeaderView(url);
                }
            });
        } else {
            // With the pane hidden, dealChildDatas gives the grids three columns instead of two.
            frameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.fragment_course_main_no_internet) {
            if (InternetUtil.hasInternet(H.CTX)) {
                // Both branches show the spinner and hide the retry view before refetching, so the
                // two are never visible together.
                animationLoading.setVisibility(View.VISIBLE);
                noInternetView.setVisibility(View.GONE);
                getAllCourseList();
            } else {
                animationLoading.setVisibility(View.VISIBLE);
                noInternetView.setVisibility(View.GONE);
                getAllCourseList();
            }
        }
    }

    private void getAllCourseList() {
        // The spinner is stopped in onSuccess and onError, whichever fires.
        animationDrawable.start();
        animationLoading.setVisibility(View.VISIBLE);
        H.doGet(Config.getAllCourseURL(), allCourseCallBack);
    }

    /**
     * onSuccess receives the network body, and onCache defers to the superclass. onError may still
     * carry a body; it is parsed with isFromCache set to true, which suppresses the failure toast.
     */
    protected HCallback.HCacheCallback allCourseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase base, org.cny.awf.net.http.HResp response,
                              String data) throws Exception {
            animationDrawable.stop();
            animationLoading.setVisibility(View.GONE);
            mlogger.info("全部课程onSuccess---" + data);
            // A null body leaves the current list and header as they are; only the spinner is
            // hidden.
            if (data != null) {
                loadDataAndSetAdapter(data, false);
            }
        }

        @Override
        public void onCache(CBase base, org.cny.awf.net.http.HResp response,
                            String data) throws Exception {
            super.onCache(base, response, data);
        }

        @Override
        public void onError(CBase base, String data, Throwable err)
                throws Exception {
            animationDrawable.stop();
            animationLoading.setVisibility(View.GONE);
            // A non-empty body on error is still shown, without a toast.
            if (data != null && !data.equals("")) {
                loadDataAndSetAdapter(data, true);
            } else {
                // With no usable body, the retry view is shown. Tapping it fetches again, with or
                // without a connection.
                noInternetView.setVisibility(View.VISIBLE);
                CToastUtil.toastShort(H.CTX, "当前网络不可用，请检查");
            }
        }
    };

    /**
     * Steps in order: drop the trailing "more", give the names to the left list, pick the first
     * index, create the header if needed, then fill the right list and header. A parse exception
     * or missing tags shows a toast only for network data.
     */
    private void loadDataAndSetAdapter(String data, boolean isFromCache) {
        try {
            Category category = Category.convertFromNewCategoryJson(data);
            if (category != null
                    && category.getTags() != null) {

                categoryOneList = category.getTags();
                // Must run before setLeftCateDatas and getInitSelectPos so that left-list
                // positions and categoryOneList indices agree.
                removeLastData(categoryOneList);
                setLeftCateDatas(categoryOneList);
                int position = getInitSelectPos(categoryOneList);
                // Runs once, on the first successful parse, when the list has already been
                // measured; later reloads reuse the same header.
                if (headerView == null) {
                    initHearView();
                }
                String url = setRightListDatas(categoryOneList, position);
                updateHeaderView(url);
            } else {
                if (!isFromCache) {
                    CToastUtil.toastShort(H.CTX, "加载失败");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!isFromCache) {
                CToastUtil.toastShort(H.CTX, "加载失败");
            }
        }
    }


    /**
     * Removes only the last element, and only when its type is "more"; an earlier "more" stays.
     * Example: [A, B, more] becomes [A, B], while [more, A] is unchanged. A null or empty list is
     * a no-op, and a null type does not match.
     */
    private void removeLastData(List<Category.CategoryOne> categoryOneList) {
        if (categoryOneList != null && categoryOneList.size() > 0) {
            final int size = categoryOneList.size();
            Category.CategoryOne categoryOne = categoryOneList.get(size - 1);
            final String type = categoryOne.getType();
            if ("more".equals(type)) {
                categoryOneList.remove(size - 1);
            }
        }
    }

    /**
     * Returns the index of the first exact name match. A null or empty clickText, a null list or
     * no match gives 0. Example: clickText "B" with [A, B, C] gives 1.
     */
    private int getInitSelectPos(List<Category.CategoryOne> categoryOneList) {
        int pos = 0;
        if (!Tools.isStringNull(clickText) && categoryOneList != null) {
            for (int i = 0; i < categoryOneList.size(); i++) {
                if (clickText.equals(categoryOneList.get(i).getName())) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    private void setLeftCateDatas(List<Category.CategoryOne> listOne) {
        ArrayList<String> strList = new ArrayList<String>();
        // A null list yields an empty name list.
        for (int i = 0; listOne != null && i < listOne.size(); i++) {
            String next = listOne.get(i).getName();
            strList.add(next);
        }
        // Guarded because fragmentCateOne exists only when the left pane is shown.
        if (isShowLeftCate)
            fragmentCateOne.setRecentSearchList(strList);
    }


    /**
     * 根据分类一添加分类二
     *
     * @param itemIndex
     */
    private String
    setRightListDatas(List<Category.CategoryOne> categoryOneList, int itemIndex) {
        // Returns the chosen category's icon URL, or null. An index out of range or another
        // exception is caught; it returns null and leaves the right list as it was. One adapter is
        // created on the first call and reused after that.
        String url = null;
        try {
            if (categoryOneList != null && categoryOneList.get(itemIndex) != null) {
                Category.CategoryOne categoryOne = categoryOneList.get(itemIndex);
                url = categoryOne.getIcon();
                if (adapter == null) {
                    adapter = new MyExpandableAdapter();
                    adapter.setCategoryOne(categoryOne);
                    expandListView.setAdapter(adapter);
                } else {
                    adapter.setCategoryOne(categoryOne);
                    adapter.notifyDataSetChanged();
                }

                // Scrolls back to the top, then expands every group of the new category.
                expandListView.smoothScrollToPosition(0);
                // 展开全部分组
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    expandListView.expandGroup(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 自定义gridviewadapter
     */
    class MyGridView extends BaseAdapter {
        /**
         * Adapter for one grid of third-level names; the row's TextView is kept as the view tag
         * for reuse.
         */
        private List<Category.CategoryOne.CategoryTwo.CategoryThree> list;

        MyGridView(List<Category.CategoryOne.CategoryTwo.CategoryThree> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The tag is the TextView itself, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_allcourse_gridview, null);
                TextView textView = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(textView);
            }
            TextView tv = (TextView) convertView.getTag();
            tv.setText(list.get(position).getName());
            return convertView;
        }

    }

    /**
     * expandableListView 分类二和分类三adpter
     */
    public class MyExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Replaced only when setCategoryOne gets a non-null category. A null argument clears
         * categoryOne but keeps the previous second-level list.
         */
        private List<Category.CategoryOne.CategoryTwo> cateTwoList;
        private Category.CategoryOne categoryOne;

        public void setCategoryOne(Category.CategoryOne categoryOne) {
            this.categoryOne = categoryOne;
            if (categoryOne != null) {
                cateTwoList = categoryOne.getTags();
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the group's whole third-level list for any childPosition, which fits
            // getChildrenCount returning 1.
            return cateTwoList.get(groupPosition).getTags();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder = null;
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_all_course_sort2, null);
                childHolder.gridView = (GridView) convertView.findViewById(R.id.gridview);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // Runs on every bind, including recycled rows, so the grid's adapter and click
            // listener always match the current groupPosition.
            dealChildDatas(childHolder, groupPosition);
            return convertView;
        }

        private void dealChildDatas(ChildHolder childHolder, final int groupPosition) {
            // Two columns leave room for the left pane; three fill the full width.
            if (isShowLeftCate)
                childHolder.gridView.setNumColumns(2);
            else childHolder.gridView.setNumColumns(3);
            childHolder.gridView.setAdapter(new MyGridView(cateTwoList.get(groupPosition).getTags()));
            childHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Reads the lists at click time; an exception from a stale position or
                        // missing tags is caught and the tap does nothing.
                        Category.CategoryOne.CategoryTwo co = cateTwoList.get(groupPosition);
                        String categoryTwoName = co.getName();
                        Category.CategoryOne.CategoryTwo.CategoryThree three = co.getTags().get(position);
                        String categoryThreeName = three.getName();
                        // SearchActivity receives the full first-level list, the current
                        // first-level category and the chosen second- and third-level names.
                        startActivity(SearchActivity.getStartIntent(NewAllCourseActivity.this, categoryOneList, categoryOne, categoryTwoName, categoryThreeName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        class ChildHolder {
            private TextView tv_child;
            private GridView gridView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has exactly one child row: the grid of its third-level names.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return cateTwoList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return cateTwoList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_all_course_sort1, null);
                groupHolder = new GroupHolder();
                groupHolder.tv_group = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.tv_group.setText(cateTwoList.get(groupPosition).getName());
            // Set again on every bind so a recycled title opens the search for the group it now
            // shows, passing "" as the third-level name.
            groupHolder.tv_group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(SearchActivity.getStartIntent(NewAllCourseActivity.this, categoryOneList, categoryOne, cateTwoList.get(groupPosition).getName(), ""));
                }
            });
            return convertView;
        }

        class GroupHolder {
            private TextView tv_group;

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

}
