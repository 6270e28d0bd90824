/*
 * Shows course categories as a RecyclerView of titled groups, each group holding a grid of
 * checkable tags. Row 0 of mList stands for the top-level category grid, and the rows after it are
 * second-level groups: CategoryTwo beans from the model or RefsBean results from
 * SelectTabHelper.searchTab. When isHideTopCategory is set, the positions are shifted by one so
 * that row 0 is never shown. Checking a tag updates its bean and mSelectTabMap, which maps a group
 * name to its chosen tag names joined by "|". The adapter then either reloads the category's full
 * groups or runs a search, whose results come back through MSearchTabListener into
 * setTabAssociated. Choosing a top-level tag goes through categoryOneRadio and reLoadChildTab into
 * refresh.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.Category;
import com.dy.rcp.bean.SearchTabBean;
import com.dy.rcp.util.SelectTabHelper;
import com.dy.rcp.view.fragment.FragmentSelectCourse;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择课程分类的适配器
 */
public class SelectCourseClassAdapter extends RecyclerView.Adapter<SelectCourseClassAdapter.GVH> {
    /**
     * Title of the top-level row. Its check boxes carry this same String object as their tag, and
     * OnCheckListener compares against it with == to tell top-level clicks apart from group
     * clicks.
     */
    public static final String TOP_LEVEL_CLASS = "类目";
    /**
     * Last category passed to refresh.
     */
    private Category.CategoryOne mBackupBean;
    /**
     * Rows in display order. Index 0 is always the first CategoryOne, added by the constructor and
     * kept by every clearing loop, which all start at 1. Later entries are CategoryTwo or RefsBean
     * groups.
     */
    private List<Object> mList = new ArrayList<>();
    private List<Category.CategoryOne> mCategoryOneList; //课程一级目录
    private Context mContext;
    private List<Category.CategoryOne.CategoryTwo> mTs;
    /**
     * Lets childToG replay the check of a preselected top-level tag only once in the adapter's
     * lifetime.
     */
    private boolean mIsFirst = true;
    /**
     * Makes refresh start a tag search only on its first call.
     */
    private boolean isFirst = true;
    private boolean isHideTopCategory; //是否隐藏一级目录
    /**
     * Index into mCategoryOneList of the checked top-level category, or -1 when none is checked.
     */
    private int previousPosition = -1; //一级目录选中当前item索引
    /**
     * Group name mapped to its checked tag names joined by "|", for example "a|b". A group with
     * nothing checked has no key.
     */
    public HashMap<String, String> mSelectTabMap = new HashMap<>(); //记录选择后的课程分类
    /**
     * Pool of detached tag check boxes. clearAllChildView fills it and newChildView takes from it,
     * and every row shares it.
     */
    private List<View> mListV = new ArrayList<>();
    /**
     * Names of groups the user expanded, so that their state is carried over to new group beans
     * after a refresh or a search.
     */
    private List<String> mExpandList = new ArrayList<>();//记录是否扩展全部过
    /**
     * Currently chosen top-level category, used as the search scope in OnCheckListener.
     */
    private Category.CategoryOne mOneClass;
    /**
     * Optional callback. It is only set by the second constructor.
     */
    private OnSelectTagListener mOnSelectTagListener;

    /**
     * 加载九宫格标签机构
     */
    public void refresh(Category.CategoryOne obj, String selectTwoTab, String selectThreeTab) {
        // A null category or null tag list leaves the rows and the selection untouched.
        if (obj == null || obj.getTags() == null) {
            return;
        }
        //保存当前一级分类数据
        this.mBackupBean = obj;
        // Removes every row except the placeholder at index 0. i is not advanced, because each
        // removal shifts the next row into slot i.
        for (int i = 1; i < mList.size(); ) {
            mList.remove(i);
        }
        // Clearing the map before setCheckTab means that only the two names passed in can be
        // selected afterwards.
        mSelectTabMap.clear();
        List<Category.CategoryOne.CategoryTwo> ts = setCheckTab(obj, selectTwoTab, selectThreeTab);
        // Only the first refresh also asks for associated groups, using the initial selection.
        if (isFirst) {
            SelectTabHelper.searchTab(obj.getName(), mSelectTabMap, new MSearchTabListener());
            isFirst = false;
        }
        mTs = ts;
        // For names listed in mExpandList, passing false calls shList on the new beans.
        resetExpandStatus(ts, false);
        mList.addAll(ts);
        // An empty tag list shows the listener's empty state, while the placeholder row stays.
        if (ts.size() <= 0 && null != mOnSelectTagListener) {
            mOnSelectTagListener.showEmpty();
        }
        notifyDataSetChanged();
    }

    /**
     * 重置所有列表的展示状态
     *
     * @param ts
     */
    private void resetExpandStatus(List<Category.CategoryOne.CategoryTwo> ts, boolean isExpand) {
        if (ts != null) {
            for (int i = 0; i < ts.size(); i++) {
                Category.CategoryOne.CategoryTwo t = ts.get(i);
                String tabName = t.getName();
                if (tabName != null) {
                    boolean isExists = mExpandList.contains(tabName);
                    if (isExists) {
                        if (isExpand) {
                            t.expandList();
                        } else {
                            t.shList();
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置选中的标签
     *
     * @param obj
     * @param selectTwoTab
     * @param selectThreeTab
     */
    private List<Category.CategoryOne.CategoryTwo> setCheckTab(Category.CategoryOne obj, String selectTwoTab, String selectThreeTab) {
        // The returned list is the category's own tag list, so the check flags set here stay on
        // the model.
        List<Category.CategoryOne.CategoryTwo> ts = obj.getTags();
        // Both names non-empty: one map entry is stored, and only the first matching tag in the
        // first matching group is checked.
        if (selectTwoTab != null
                && selectThreeTab != null
                && !TextUtils.isEmpty(selectTwoTab)
                && !TextUtils.isEmpty(selectThreeTab)) {
            mSelectTabMap.put(selectTwoTab, selectThreeTab);
            for (int i = 0; i < ts.size(); i++) {
                Category.CategoryOne.CategoryTwo t = ts.get(i);
                if (t.getName().equals(selectTwoTab)) {
                    List<Category.CategoryOne.CategoryTwo.CategoryThree> threeTabs = t.getTags();
                    for (int j = 0; j < threeTabs.size(); j++) {
                        Category.CategoryOne.CategoryTwo.CategoryThree threeTab = threeTabs.get(j);
                        if (threeTab.getName().equals(selectThreeTab)) {
                            threeTab.setCheck(true);
                            break;
                        }
                    }
                    break;
                }
            }
        } else if (selectTwoTab != null
                && !TextUtils.isEmpty(selectTwoTab)
                && (selectThreeTab == null
                || TextUtils.isEmpty(selectThreeTab))) {
            for (int i = 0; i < ts.size(); i++) {
                Category.CategoryOne.CategoryTwo t = ts.get(i);
                if (t.getName().equals(selectTwoTab)) {
                    List<Category.CategoryOne.CategoryTwo.CategoryThree> threeTabs = t.getTags();
                    // With only a second-level name given, every third-level tag of that group is
                    // checked and the value becomes all names joined; tags a, b, c give "a|b|c".
                    // A group without tags adds no entry.
                    if (!threeTabs.isEmpty())
                        mSelectTabMap.put(selectTwoTab, threeTabs.get(0).getName());
                    for (int j = 0; j < threeTabs.size(); j++) {
                        if (j > 0) {
                            String tab = mSelectTabMap.get(selectTwoTab);
                            tab = tab + "|" + threeTabs.get(j).getName();
                            mSelectTabMap.put(selectTwoTab, tab);
                        }
                        Category.CategoryOne.CategoryTwo.CategoryThree threeTab = threeTabs.get(j);
                        threeTab.setCheck(true);
                    }
                }
            }
        }
        // Calls with empty names, such as those from reLoadChildTab, check nothing and leave the
        // map empty.
        return ts;
    }

    /**
     * Receives search results. Groups with no checked tag are dropped first, then the results are
     * appended, their expansion is restored from mExpandList, and their tags are checked from
     * mSelectTabMap.
     */
    public void setTabAssociated(List<SearchTabBean.DataBean.RefsBean> list) {
        updateList(); //移除掉之前的联想标签
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                SearchTabBean.DataBean.RefsBean t = list.get(i);
                String tabName = t.getName();
                if (tabName != null) {
                    boolean isExists = mExpandList.contains(tabName);
                    if (isExists) {
                        t.expandList();
                    }
                }
            }
            resetSelectStatus(list); //刷新选中的标签
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * <p>移除分类视图中没有选中三级标签的二级分类</p>
     */
    private void updateList() {
        // Keeps a row when any tag in getTags or getShTags is checked, and removes it otherwise. i
        // only advances on a keep, so a removal is followed by testing the row that slid into slot
        // i.
        for (int i = 1; i < mList.size(); ) {
            Object obj = mList.get(i);
            if (obj instanceof Category.CategoryOne.CategoryTwo) {//如果是原始的分类二级标签
                Category.CategoryOne.CategoryTwo two = (Category.CategoryOne.CategoryTwo) obj;
                // A group with no tags is removed at once. continue re-tests the same index.
                if (two.getTags().isEmpty()) {
                    mList.remove(i);
                    continue;
                }
                // The removal branch only runs when j reaches the last tag with nothing checked,
                // so one unchecked tag never removes the row by itself.
                for (int j = 0; j < two.getTags().size(); j++) {
                    if (two.getTags().get(j).isCheck()) {
                        i++;//如果三级标签有被选中，则保留该二级分类标签，并跳出该循环
                        break;
                    } else { //如果三级标签没有被遍历至最后一个，或者三级标签被遍历到最后一个也没有被选中
                        if (j == two.getTags().size() - 1) {
                            // With no extra tags to consult, an all-unchecked group is removed
                            // here.
                            if (two.getShTags() == null || two.getShTags().size() == 0) {
                                mList.remove(i);
                            } else {
                                for (int k = 0; k < two.getShTags().size(); k++) {
                                    if (two.getShTags().get(k).isCheck()) {
                                        i++;
                                        break;
                                    } else if (k == two.getShTags().size() - 1) {
                                        mList.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (obj instanceof SearchTabBean.DataBean.RefsBean) {//如果是后台关联的分类二级标签
                // Same keep-or-remove rule as above, applied to search-result groups.
                SearchTabBean.DataBean.RefsBean bean = (SearchTabBean.DataBean.RefsBean) obj;
                if (bean.getTags().isEmpty()) {
                    mList.remove(i);
                    continue;
                }
                for (int j = 0; j < bean.getTags().size(); j++) {
                    if (bean.getTags().get(j).isCheck()) {
                        i++;
                        break;
                    } else { //如果三级标签没有被遍历至最后一个，或者三级标签被遍历到最后一个也没有被选中
                        if (j == bean.getTags().size() - 1) {
                            if (bean.getShTags() == null || bean.getShTags().size() == 0) {
                                mList.remove(i);
                            } else {
                                for (int k = 0; k < bean.getShTags().size(); k++) {
                                    if (bean.getShTags().get(k).isCheck()) {
                                        i++;
                                        break;
                                    } else if (k == bean.getShTags().size() - 1) {
                                        mList.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新选中的标签
     */
    private void resetSelectStatus(List<SearchTabBean.DataBean.RefsBean> list) {
        // Marks each tag whose name is listed under its group's key in mSelectTabMap. Groups
        // without a key stay unchecked.
        for (int i = 0; i < list.size(); i++) {
            SearchTabBean.DataBean.RefsBean bean = list.get(i);
            String twoTabName = bean.getName();
            boolean isExists = mSelectTabMap.containsKey(twoTabName);
            if (isExists) {
                String tabs = mSelectTabMap.get(twoTabName);
                List<SearchTabBean.DataBean.RefsBean.TagsBean> listTabs = bean.getTags();
                if (bean.getTags() != null) {
                    for (int j = 0; j < listTabs.size(); j++) {
                        SearchTabBean.DataBean.RefsBean.TagsBean t = listTabs.get(j);
                        String twoT = t.getTag();
                        // Matching is by whole name within the pipe-joined value.
                        if (("|" + tabs + "|").indexOf("|" + twoT + "|") != -1)
                            t.setCheck(true);
                    }
                }
            }
        }
    }

    /**
     * 恢复到最初状态
     */
    public void reset() {
        // The map is cleared first. Both branches then end in reLoadChildTab, which also clears
        // every tag check.
        mSelectTabMap.clear();
        // With the top level shown, every category is unchecked and all group rows are removed.
        // With it hidden, the current category is kept and its groups are rebuilt unchecked.
        if (!isHideTopCategory) {
            //一级目录全部不选中
            previousPosition = -1;
            if (mCategoryOneList != null) {
                for (int i = 0; i < mCategoryOneList.size(); i++) {
                    mCategoryOneList.get(i).setCheck(false);
                }
            }
            //清空选中的一级分类并移除二级分类标签
            mOneClass = null;
            // mOneClass and previousPosition are already cleared here, so reLoadChildTab does not
            // re-check any category.
            reLoadChildTab(null);
        } else {
            //重置选中状态后刷新二级分类标签
            reLoadChildTab(mOneClass);

        }
    }

    /**
     * Expects a non-empty list: element 0 becomes the placeholder row. No listener and no
     * preselected category are set here.
     */
    public SelectCourseClassAdapter(Context context, FragmentSelectCourse fragmentSelectCourse, List<Category.CategoryOne> categoryOneList, boolean isHideCategory) {
        mContext = context;
        mCategoryOneList = categoryOneList;
        isHideTopCategory = isHideCategory;
        mList.add(mCategoryOneList.get(0));
    }

    /**
     * Also takes a listener and an optional preselected category. The category is matched by name,
     * checked in the list, and its index is stored in previousPosition.
     */
    public SelectCourseClassAdapter(Context context, OnSelectTagListener onSelectTagListener, List<Category.CategoryOne> categoryOneList,Category.CategoryOne categoryOne ,boolean isHideTopCategory) {
        mOnSelectTagListener = onSelectTagListener;
        mContext = context;
        mCategoryOneList = categoryOneList;
        int oneCount = mCategoryOneList.size();
        this.isHideTopCategory = isHideTopCategory;
        // Placeholder for the top-level row. The hidden-top mode skips it by offsetting positions.
        mList.add(mCategoryOneList.get(0));
        if (categoryOne != null){
            this.mOneClass = categoryOne;
            //初始化当前列表数据,选中一级分类列表中的当前分类
            for (int i = 0; i < oneCount; i++) {
                // On duplicate names every match is checked, and previousPosition ends on the last
                // match.
                if (categoryOneList.get(i).getName().equals(categoryOne.getName())) {
                    categoryOneList.get(i).setCheck(true);
                    previousPosition = i;
                }
            }
        }
    }

    @Override
    public GVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // One group layout per row: a title bar with an arrow and a GridLayout of tags.
        View content = View.inflate(mContext, R.layout.item_select_course_group, null);
        return new GVH(content);
    }

    @Override
    public void onBindViewHolder(GVH holder, int position) {
        // Adapter positions map to mList indices, shifted by one when the top row is hidden:
        // position 0 shows mList[1].
        Object obj;
        if (isHideTopCategory)
            obj = mList.get(position+1);
        else
            obj = mList.get(position);
        if (obj instanceof Category.CategoryOne.CategoryTwo) {
            Category.CategoryOne.CategoryTwo bean = (Category.CategoryOne.CategoryTwo) obj;
            holder.tvClassName.setText(bean.getName() == null ? "" : bean.getName());
        } else if (obj instanceof SearchTabBean.DataBean.RefsBean) {
            SearchTabBean.DataBean.RefsBean bean = (SearchTabBean.DataBean.RefsBean) obj;
            holder.tvClassName.setText(bean.getName());
        } else if (obj instanceof Category.CategoryOne) {
            holder.tvClassName.setText(TOP_LEVEL_CLASS);
        }
        childToG(holder, obj, position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever rows are removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // Leaves out the placeholder row when the top level is hidden.
        return isHideTopCategory ? mList.size()-1 : mList.size();
    }

    /**
     * Fills one row's grid. Old check boxes go to the pool, then one check box is built per tag,
     * with its checked state set without firing listeners, and its tag holds either the top-level
     * marker or the row's mList index for OnCheckListener.
     */
    private void childToG(GVH vh, Object cBean, int positon) {
        List lists = null;
        String twoTabName = "";
        // The title click handler is bound to whatever bean this row shows now.
        vh.onClickExpand.setData(cBean);
        boolean isMore = false;
        boolean isSh = false;
        if (cBean instanceof Category.CategoryOne.CategoryTwo) {
            Category.CategoryOne.CategoryTwo t = (Category.CategoryOne.CategoryTwo) cBean;
            lists = t.getTags();
            twoTabName = t.getName();
            // Re-applies the bean's current shList or expandList state before its tags are read,
            // so the grid matches the arrow.
            isSh = t.isSh();
            if (isSh)
                t.shList();
            else
                t.expandList();
            if (!(t.getShTags() == null || t.getShTags().isEmpty())) {
                isMore = true;
            }
        } else if (cBean instanceof SearchTabBean.DataBean.RefsBean) {
            SearchTabBean.DataBean.RefsBean bean = (SearchTabBean.DataBean.RefsBean) cBean;
            lists = bean.getTags();
            twoTabName = bean.getName();
            isSh = bean.isSh();
            if (isSh)
                bean.shList();
            else
                bean.expandList();
            if (!(bean.getShTags() == null || bean.getShTags().isEmpty())) {
                isMore = true;
            }
        } else if (cBean instanceof Category.CategoryOne) {
            if (mCategoryOneList != null)
                lists = mCategoryOneList;
            twoTabName = TOP_LEVEL_CLASS;
        }
        // The arrow is rotated 90 for the shList state and -90 otherwise.
        if (isSh)
            vh.imgArrow.setRotation(90);
        else
            vh.imgArrow.setRotation(-90);
        // A row with no tags hides its grid and arrow and skips building check boxes.
        if (lists == null || lists.isEmpty()) {
            vh.gridLayout.setVisibility(View.GONE);
            vh.imgArrow.setVisibility(View.INVISIBLE);
            return;
        }
        // The arrow is only shown when there is something to toggle: more than 6 tags, or a
        // non-empty getShTags. For example, 4 tags and no extra tags give no arrow.
        if (lists.size()<=6 && !isMore){
            vh.imgArrow.setVisibility(View.INVISIBLE);
        }else {
            vh.imgArrow.setVisibility(View.VISIBLE);
        }
        // Must run before adding, so that the current check boxes return to the pool for reuse
        // below.
        clearAllChildView(vh);
        vh.gridLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < lists.size(); i++) {
            String threeTabName = "";
            Object obj = lists.get(i);
            boolean isCheck = false;
            if (obj instanceof Category.CategoryOne.CategoryTwo.CategoryThree) {
                Category.CategoryOne.CategoryTwo.CategoryThree twoBean = (Category.CategoryOne.CategoryTwo.CategoryThree) obj;
                threeTabName = twoBean.getName();
                isCheck = twoBean.isCheck();
            } else if (obj instanceof SearchTabBean.DataBean.RefsBean.TagsBean) {
                SearchTabBean.DataBean.RefsBean.TagsBean refsBean = (SearchTabBean.DataBean.RefsBean.TagsBean) obj;
                threeTabName = refsBean.getTag();
                isCheck = refsBean.isCheck();
            } else if (obj instanceof Category.CategoryOne) {
                Category.CategoryOne categoryOne = (Category.CategoryOne) obj;
                threeTabName = categoryOne.getName();
                isCheck = categoryOne.isCheck();
            }
            // newChildView stores a fresh OnCheckListener in the check box's tag, which is read
            // back on the next line before the tag is overwritten.
            View childView = newChildView();
            final CheckBox cb = (CheckBox) childView;
            final OnCheckListener chL = (OnCheckListener) cb.getTag();
            // The top-level row tags its boxes with the constant itself, so == in OnCheckListener
            // matches. Group rows store the mList index, adding 1 when the top row is hidden so
            // that it matches mList, not the adapter position.
            if (twoTabName.equals(TOP_LEVEL_CLASS))
                cb.setTag(twoTabName);
            else{
                if (isHideTopCategory)
                    cb.setTag(positon+1);
                else
                    cb.setTag(positon);
            }
            // The listener is detached while the state is set, so binding does not count as a user
            // check and does not change the map or trigger a search.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(isCheck);
            cb.setOnCheckedChangeListener(chL);
            chL.setData(twoTabName, threeTabName);
            cb.setText(threeTabName);
            vh.gridLayout.addView(childView);
            // For a preselected top-level tag, a check event is replayed once, after 200 ms,
            // through the same listener. This loads that category's groups as if the user had
            // tapped it.
            if (obj instanceof Category.CategoryOne && isCheck && mIsFirst) {//如果是一级分类，该分类默认首次显示，该分类被选中并且是首次才会被选中一次
                mIsFirst = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chL.onCheckedChanged(cb,true);
                    }
                }, 200);
            }
        }
        Log.e("viewCount", "" + vh.gridLayout.getChildCount());
    }

    /**
     * 一级分类标签点击事件的处理
     * @param buttonView
     * @param isChecked
     */
    private void categoryOneRadio(CompoundButton buttonView, boolean isChecked) {
        // Handles a top-level tag change. The child index in the grid equals the index in
        // mCategoryOneList, because childToG adds the boxes in list order.
        GridLayout gridLayout = (GridLayout) buttonView.getParent();
        if (isChecked) {
            // Checking one category unchecks the others in the model. Their boxes catch up on the
            // next rebind, which reLoadChildTab causes through notifyDataSetChanged.
            previousPosition = gridLayout.indexOfChild(buttonView);
            int size = gridLayout.getChildCount();
            for (int i = 0; previousPosition != -1 && i < size; i++) {
                CheckBox childAt = (CheckBox) gridLayout.getChildAt(i);
                if (i != previousPosition) {//设置之前的一级分类为非选中状态
                    mCategoryOneList.get(i).setCheck(false);
                }
            }
            //重新加载当前分类的所有标签
            reLoadChildTab(mCategoryOneList.get(previousPosition));
            // Set after the reload, so refresh receives the category as an argument rather than
            // reading this field.
            mOneClass = mCategoryOneList.get(previousPosition);
        } else {
            // Unchecking only clears the selection when it is the selected category. Any other box
            // being unchecked is ignored.
            if (previousPosition == gridLayout.indexOfChild(buttonView)) {
                mCategoryOneList.get(previousPosition).setCheck(false);
                previousPosition = -1;
                reLoadChildTab(null);
                mOneClass = null;
            }
        }
    }

    /**
     * 刷新当前分类二级和三级标签
     *
     */
    public void reLoadChildTab(Category.CategoryOne one) {
        // Clears every tag check, including the extra tags, on all current group rows. Those beans
        // are shared with the model, so stale checks would otherwise show up again when the
        // category is refreshed.
        for (int i = 1; i < mList.size(); i++) {
            Object obj = mList.get(i);
            int j;
            if (obj instanceof Category.CategoryOne.CategoryTwo) {
                Category.CategoryOne.CategoryTwo bean = (Category.CategoryOne.CategoryTwo) obj;
                for (j = 0; j < bean.getTags().size(); j++) {
                    bean.getTags().get(j).setCheck(false);
                }
                if (!(bean.getShTags() == null || bean.getShTags().size() == 0)) {
                    for (j = 0; j < bean.getShTags().size(); j++) {
                        bean.getShTags().get(j).setCheck(false);
                    }
                }
            } else if (obj instanceof SearchTabBean.DataBean.RefsBean) {
                SearchTabBean.DataBean.RefsBean bean = (SearchTabBean.DataBean.RefsBean) obj;
                for (j = 0; j < bean.getTags().size(); j++) {
                    bean.getTags().get(j).setCheck(false);
                }
                if (!(bean.getShTags() == null || bean.getShTags().size() == 0)) {
                    for (j = 0; j < bean.getShTags().size(); j++) {
                        bean.getShTags().get(j).setCheck(false);
                    }
                }
            }
        }
        // With no category, every group row is dropped. Otherwise refresh rebuilds the rows from
        // the category's tags, with nothing selected.
        if (one == null) { //如果选中的一级分类为空，则移除二级分类并刷新预览分类列表
            for (int i = 1; i < mList.size(); ) {
                mList.remove(i);
            }
            mSelectTabMap.clear();
            notifyDataSetChanged();
        } else { //如果选中的一级分类不为空，则重新加载该分类的标签并刷新预览分类列表
            refresh(one, "", "");
        }
        // Re-asserts the chosen category's check flag after the reload.
        if (previousPosition != -1) {
            mCategoryOneList.get(previousPosition).setCheck(true);
        }
    }


    public HashMap<String, String> getSelectTabMap() {
        return mSelectTabMap;
    }

    /**
     * Listener shared by all tag check boxes. setData gives it the group and tag names, and the
     * button's tag tells it which row it belongs to.
     */
    class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        private String twoTagName, threeTabName;

        public void setData(String twoTabName, String threeTabName) {
            this.twoTagName = twoTabName;
            this.threeTabName = threeTabName;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reference comparison with the constant the top-level boxes are tagged with.
            if (buttonView.getTag() == TOP_LEVEL_CLASS) {
                categoryOneRadio(buttonView, isChecked);
            } else {
                GridLayout gridLayout = (GridLayout) buttonView.getParent();
                // The box's index in its grid is the index of its tag in the bean's getTags list,
                // because the grid was built in that order.
                int positon = gridLayout.indexOfChild(buttonView);
                // The tag holds an mList index. Indices past the end, for example after rows were
                // removed, leave the model and the map unchanged but still run the reload below.
                if (mList.size() > (int) buttonView.getTag()) {
                    Object obj = mList.get((int) buttonView.getTag());
                    if (isChecked) {
                        if (obj instanceof Category.CategoryOne.CategoryTwo) {
                            Category.CategoryOne.CategoryTwo bean = (Category.CategoryOne.CategoryTwo) obj;
                            bean.getTags().get(positon).setCheck(true);
                        } else if (obj instanceof SearchTabBean.DataBean.RefsBean) {
                            SearchTabBean.DataBean.RefsBean bean = (SearchTabBean.DataBean.RefsBean) obj;
                            bean.getTags().get(positon).setCheck(true);
                        }
                        // Adding a name appends it unless it is already present as a whole entry.
                        // For example, "a|b" plus "c" gives "a|b|c", and "a|b" plus "b" stays
                        // "a|b".
                        if (mSelectTabMap.containsKey(twoTagName)) {
                            String tab = mSelectTabMap.get(twoTagName);
                            if (!tab.startsWith(threeTabName + "|") && tab.indexOf("|" + threeTabName + "|") == -1 && !tab.endsWith("|" + threeTabName)) {
                                tab = tab + "|" + threeTabName;
                            }
                            mSelectTabMap.put(twoTagName, tab);
                        } else {
                            mSelectTabMap.put(twoTagName, threeTabName);
                        }
                    } else {
                        if (obj instanceof Category.CategoryOne.CategoryTwo) {
                            Category.CategoryOne.CategoryTwo bean = (Category.CategoryOne.CategoryTwo) obj;
                            bean.getTags().get(positon).setCheck(false);
                        } else if (obj instanceof SearchTabBean.DataBean.RefsBean) {
                            SearchTabBean.DataBean.RefsBean bean = (SearchTabBean.DataBean.RefsBean) obj;
                            bean.getTags().get(positon).setCheck(false);
                        }
                        // Removing a name cuts it out of the middle, the start or the end. For
                        // example, from "a|b|c": removing b gives "a|c", a gives "b|c", and c
                        // gives "a|b".
                        String tab = mSelectTabMap.get(twoTagName);
                        if (tab != null) {
                            if (tab.indexOf("|" + threeTabName + "|") != -1) {
                                tab = tab.replace("|" + threeTabName + "|", "|");
                            } else if (tab.startsWith(threeTabName + "|")) {
                                tab = tab.substring((threeTabName + "|").length());
                            } else if (tab.endsWith("|" + threeTabName)) {
                                tab = tab.substring(0, tab.length() - ("|" + threeTabName).length());
                            }
                            // A value made of only the removed name means the group has no checks
                            // left, so its key is deleted.
                            if (tab.equals(threeTabName))
                                tab = null;
                            if (tab != null && !tab.isEmpty()) {
                                mSelectTabMap.put(twoTagName, tab);
                            } else {
                                mSelectTabMap.remove(twoTagName);
                            }
                        }
                    }
                }
                //重新加载标签分类列表
                if (mSelectTabMap.size() == 0) {
                    // With no tags selected, the full group list of the chosen category is
                    // rebuilt. Otherwise a search scoped to mOneClass is started, and its results
                    // replace the unchecked groups. Both need a chosen top-level category.
                    reLoadChildTab(mCategoryOneList.get(previousPosition));
                } else {
                    SelectTabHelper.searchTab(mOneClass.getName(), mSelectTabMap, new MSearchTabListener());
                }
            }
            //调用客户设置的标签监听
            if (null != mOnSelectTagListener)
                mOnSelectTagListener.checkedTab();
        }
    }

    /**
     * Takes a pooled check box if one exists and detaches it from its old grid. Otherwise it
     * inflates a new one sized 80x45 dp, with 10 dp left and bottom margins. In both cases a fresh
     * listener is attached and also stored as the view's tag.
     */
    private View newChildView() {
        View childView;
        if (mListV.isEmpty()) {
            CheckBox checkBox = (CheckBox) View.inflate(mContext, R.layout.item_select_course_child_tv, null);
            GridLayout.LayoutParams par = new GridLayout.LayoutParams();
            par.width = dpToPx(80);
            par.height = dpToPx(45);
            //设置按钮之间的间距
            par.setMargins(dpToPx(10), 0, 0, dpToPx(10));
            checkBox.setLayoutParams(par);
            childView = checkBox;
            final OnCheckListener lis = new OnCheckListener();
            checkBox.setOnCheckedChangeListener(lis);
            checkBox.setTag(lis);
        } else {
            childView = mListV.get(0);
            mListV.remove(childView);
            // Pooled views can still be attached, because clearAllChildView pools them before
            // removeAllViews. A view must have no parent before it can be added to another grid.
            ViewParent parent = childView.getParent();
            if (parent != null) {
                try {
                    ((ViewGroup) parent).removeView(childView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A new listener per use keeps each box's names separate from the row it was last bound
        // to.
        final OnCheckListener lis = new OnCheckListener();
        CheckBox checkBox = (CheckBox) childView;
        checkBox.setOnCheckedChangeListener(lis);
        checkBox.setTag(lis);
        childView = checkBox;
        return childView;
    }

    private int dpToPx(int dp) {
        return ScreenUtil.dip2px(mContext, dp);
    }

    /**
     * Moves all of a row's check boxes into the shared pool, then empties the grid.
     */
    private void clearAllChildView(GVH vh) {
        if (vh.gridLayout.getChildCount() != 0) {
            for (int i = 0; i < vh.gridLayout.getChildCount(); i++) {
                mListV.add(vh.gridLayout.getChildAt(i));
            }
            vh.gridLayout.removeAllViews();
        }
    }

    /**
     * Holds one row's views. The whole title bar is the expand/collapse target.
     */
    public class GVH extends RecyclerView.ViewHolder {
        private View titleLayout;
        private TextView tvClassName;
        private ImageView imgArrow;
        private GridLayout gridLayout;
        OnClickExpand onClickExpand;

        public GVH(View convertView) {
            super(convertView);
            titleLayout = convertView.findViewById(R.id.titleLayout);
            tvClassName = (TextView) convertView.findViewById(R.id.tvClassName);
            imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            gridLayout = (GridLayout) convertView.findViewById(R.id.gridLayout);
            onClickExpand = new OnClickExpand();
            titleLayout.setOnClickListener(onClickExpand);
        }
    }

    /**
     * Toggles a group between the shList and expandList states, records the choice by name in
     * mExpandList so that it survives rebuilt beans, and redraws.
     */
    class OnClickExpand implements View.OnClickListener {
        private Object obj;

        public void setData(Object obj) {
            this.obj = obj;
        }

        @Override
        public void onClick(View v) {
            if (obj instanceof Category.CategoryOne.CategoryTwo) {
                Category.CategoryOne.CategoryTwo t = (Category.CategoryOne.CategoryTwo) obj;
                if (t.isSh()) {
                    t.expandList();
                    // Expanded names are added, and collapsed names are removed.
                    mExpandList.add(t.getName());
                } else {
                    t.shList();
                    mExpandList.remove(t.getName());
                }
            } else if (obj instanceof SearchTabBean.DataBean.RefsBean) {
                SearchTabBean.DataBean.RefsBean rBean = (SearchTabBean.DataBean.RefsBean) obj;
                if (rBean.isSh()) {
                    rBean.expandList();
                    mExpandList.add(rBean.getName());
                } else {
                    rBean.shList();
                    mExpandList.remove(rBean.getName());
                }
            }
            // A full redraw makes childToG re-apply the new state and the arrow rotation.
            notifyDataSetChanged();
        }
    }

    /**
     * Hands search results to setTabAssociated, which replaces the unchecked group rows with them.
     */
    class MSearchTabListener implements SelectTabHelper.OnSearchCall {

        @Override
        public void onCall(List<SearchTabBean.DataBean.RefsBean> list) {
            setTabAssociated(list);
        }
    }

    /**
     * Index of the selected top-level category, or -1 when none is selected.
     */
    public int getTopLevelClassPosition() {
        return previousPosition;
    }

    /**
     * checkedTab runs after every tag change, and showEmpty runs when a refreshed category has no
     * groups.
     */
    public interface OnSelectTagListener {
        void checkedTab();

        void showEmpty();
    }

}
