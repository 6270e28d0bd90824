/*
 * Builds the "more filters" panel of a job list: an outer list of filter groups, each showing its
 * tags in a GridView. Selections live in selectValueMap, keyed by each group's alias and holding
 * the chosen tag strings. When a row is bound, dealListDatas marks tags selected from that map,
 * and tag clicks write back into it. oldSelectValueMap is a snapshot: setSelectValueMap fills both
 * maps, updateOldMap saves the current choice, and clearLastSelect rolls back to it. One grid
 * adapter per alias is cached in adapterMap and reused each time its row is rebound.
 */
package com.dy.sso.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.bean.BeanJobFilterMore;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职位列表筛选更多项adapter（最外层adapter）
 */
public class JobFilterMoreAdapter extends BaseAdapter {
    private Context context;
    private List<BeanJobFilterMore.FilterData> filterList; // ListView数据源
    /**
     * Keys are filter aliases, not displayed names; a key is removed when its last tag is
     * deselected, so click handling leaves no empty lists behind.
     */
    private Map<String, List<String>> selectValueMap;  // 用来保存所有筛选条件值的Map [String标题Key(tag), List内容值List]
    private Map<String, List<String>> oldSelectValueMap; // 用来保存旧的筛选条件值 [String标题Key(tag), List内容值List]
    private Map<String, JobTagGridAdapter> adapterMap = new HashMap<>(); // 用于存放所有Grid的Adapter；Key为标题，Value为JobTagGridAdapter对象

    public JobFilterMoreAdapter(Context context, List<BeanJobFilterMore.FilterData> filterList) {
        this.context = context;
        this.filterList = filterList;
        // The fields are always null at this point, so both maps are always created here.
        if (selectValueMap == null) {
            selectValueMap = new HashMap<>();
        }
        if (oldSelectValueMap == null) {
            oldSelectValueMap = new HashMap<>();
        }
    }

    /**
     * 设置筛选内容map
     *
     * @param valueList 筛选内容map
     */
    public void setSelectValueMap(Map<String, List<String>> valueList) {
        // Each map gets its own copies of the given lists, so later clicks change neither the
        // caller's map nor the snapshot.
        putAllMap(valueList, selectValueMap);
        putAllMap(valueList, oldSelectValueMap);
    }


    public Map<String, List<String>> getSelectValueMap() {
        return selectValueMap;
    }

    /**
     * 更新旧的筛选内容
     */
    public void updateOldMap() {
        putAllMap(selectValueMap, oldSelectValueMap);
    }

    /**
     * 返回上一次的搜索值
     */
    public void clearLastSelect() {
        // Copies the snapshot back and refreshes the outer list, so every grid rebuilds its
        // TagData from the restored selection.
        putAllMap(oldSelectValueMap, selectValueMap);
        notifyDataSetChanged();
    }

    /**
     * 拷贝map中的list数据到另一个map，避免共用同一个list
     *
     * @param oldMap 源Map
     * @param reqMap 目标Map
     * @return 目标Map
     */
    private Map<String, List<String>> putAllMap(Map<String, List<String>> oldMap, Map<String, List<String>> reqMap) {
        // The target is cleared first, so keys missing from the source disappear. Each value is
        // cloned as an ArrayList, a shallow copy of the strings, so the two maps never share a
        // list; every value must therefore be a non-null ArrayList.
        reqMap.clear();
        for (String key : oldMap.keySet()) {
            List<String> tmp = (ArrayList<String>) ((ArrayList<String>) oldMap.get(key)).clone();
            reqMap.put(key, tmp);
        }
        return reqMap;
    }

    @Override
    public int getCount() {
        return filterList != null ? filterList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position past the end.
        return (filterList != null && filterList.size() > position) ? filterList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder listHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_job_filter_more, null);
            listHolder = new ListViewHolder();
            listHolder.tv_filter_title = (TextView) convertView.findViewById(R.id.tv_filter_title);
            listHolder.gv_filter_tag = (GridView) convertView.findViewById(R.id.gv_filter_tag);

            convertView.setTag(listHolder);
        } else {
            listHolder = (ListViewHolder) convertView.getTag();
        }
        dealListDatas(listHolder, position);
        return convertView;
    }

    /**
     * 装配数据
     *
     * @param listHolder ListView的ViewHolder
     * @param position 真实的位置
     */
    private void dealListDatas(ListViewHolder listHolder, int position) {
        BeanJobFilterMore.FilterData filterData = filterList.get(position);
        listHolder.tv_filter_title.setText(filterData.getName());
        // The title text is set before this check; for a group without tags only the title is
        // hidden, and the row's GridView is left as it was.
        if (filterData.getTags() == null) {
            listHolder.tv_filter_title.setVisibility(View.GONE);
        } else {
            listHolder.tv_filter_title.setVisibility(View.VISIBLE);
            // A fresh TagData list is built on each bind; a tag counts as selected when its string
            // equals an entry stored under the group's alias. For example, tags A, B, C with the
            // alias mapped to [B] select only B.
            List<TagData> tagInnerList = new ArrayList<>();

            for (int j = 0; j < filterData.getTags().size(); j++) {
                String tag = (String) filterData.getTags().get(j);
                TagData tagData = new TagData(tag);
                // 判断是否是已选择项
                if (selectValueMap.get(filterData.getAlias()) != null) {
                    List<String> selectList = selectValueMap.get(filterData.getAlias());
                    for (int s = 0; s < selectList.size(); s++) {
                        if (tag.equals(selectList.get(s))) {
                            tagData.isSelect = true;
                            break;
                        }
                    }
                }
                tagInnerList.add(tagData);
            }

            JobTagGridAdapter jobTagGridAdapter;
            // 若Map中不存在该JobTagGridAdapter
            if (adapterMap.get(filterData.getAlias()) == null) {
                jobTagGridAdapter = new JobTagGridAdapter(context, filterData.getAlias(), tagInnerList);
                adapterMap.put(filterData.getAlias(), jobTagGridAdapter);
            } else {
                jobTagGridAdapter = adapterMap.get(filterData.getAlias());
                jobTagGridAdapter.setTagList(tagInnerList);
            }
            listHolder.gv_filter_tag.setAdapter(jobTagGridAdapter);

            // GridView.getVerticalSpacing exists only from API 16, so older devices pass a fixed
            // 5dp spacing to the 4-column height calculation instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Tools.setGridViewHeightBasedOnChildren(listHolder.gv_filter_tag, 4, listHolder.gv_filter_tag.getVerticalSpacing());
            } else {
                Tools.setGridViewHeightBasedOnChildren(listHolder.gv_filter_tag, 4, Tools.dip2px(context, 5.0F));
            }
        }
    }

    /**
     * 布局ListView里的每个item的ViewHolder
     */
    private class ListViewHolder {
        private TextView tv_filter_title;
        private GridView gv_filter_tag;
    }

    /**
     * ListView Item里GridView里的Item的View操作（第2级）
     */
    private class JobTagGridAdapter extends BaseAdapter {
        private Context context;
        private String tagTitleKey;
        private List<TagData> tagList;

        JobTagGridAdapter(Context context, String tagTitleKey, List<TagData> tagList) {
            this.context = context;
            this.tagTitleKey = tagTitleKey;
            this.tagList = tagList;
        }

        public List<TagData> getTagList() {
            return tagList;
        }

        /**
         * Replaces the reference without notifying; the caller must make the grid redraw.
         */
        public void setTagList(List<TagData> tagList) {
            this.tagList = tagList;
        }

        @Override
        public int getCount() {
            return tagList != null ? tagList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (tagList != null && tagList.size() > position) ? tagList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder gridHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_more_grid_tag, null);
                gridHolder = new GridViewHolder();
                gridHolder.tv_tagName = (TextView) convertView.findViewById(R.id.tv_job_filter_tag_name);
                convertView.setTag(gridHolder);
            } else {
                gridHolder = (GridViewHolder) convertView.getTag();
            }
            dealGridDatas(gridHolder, position);
            return convertView;
        }

        /**
         * 装配数据
         *
         * @param gridHolder GridView的ViewHolder
         * @param position 真实的位置
         */
        private void dealGridDatas(GridViewHolder gridHolder, int position) {
            TagData tagData = tagList.get(position);
            final String tagName = tagData.name;
            gridHolder.tv_tagName.setText(tagName);

            // Both branches are needed because grid cells are recycled: selected tags get the
            // theme background with white text, and unselected tags get the outlined shape with
            // dark grey text.
            if (tagData.isSelect) {
                gridHolder.tv_tagName.setBackgroundColor(ThemeUtil.getThemeColor(context.getApplicationContext()));
                gridHolder.tv_tagName.setTextColor(context.getResources().getColor(R.color.color_white));
            } else {
                gridHolder.tv_tagName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_square_with_outline));
                gridHolder.tv_tagName.setTextColor(context.getResources().getColor(R.color.color_font_black_grey));
            }

            // A new listener on each bind captures this position, so a recycled cell toggles the
            // tag it currently shows.
            gridHolder.tv_tagName.setOnClickListener(new GridTagClickListener(position));
        }

        class GridViewHolder {
            private TextView tv_tagName;
        }

        class GridTagClickListener implements View.OnClickListener {
            private int position;

            GridTagClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                TagData tagData = tagList.get(position);
                tagData.isSelect = !tagData.isSelect;
                if (tagData.isSelect) {
                    // 保存选中的标签
                    if (selectValueMap.containsKey(tagTitleKey)) {
                        List<String> selTagList = selectValueMap.get(tagTitleKey);
                        if (selTagList == null) {
                            selTagList = new ArrayList<>();
                        }
                        // 判断是否是点击了（不限）item，若是，则把集合清空，只保留不限
                        if (tagData.name != null && tagData.name.contains("不限")) {
                            selTagList.clear();
                        } else { // 若存在不限项，则把不限项移除
                            for (int sub = 0; sub < selTagList.size(); sub++) {
                                if (selTagList.get(sub).contains("不限")) {
                                    selTagList.remove(sub);
                                    break;
                                }
                            }
                        }
                        // Avoids a duplicate, then resets every tag's isSelect from the list, so
                        // tags dropped by the "不限" rule lose their highlight too.
                        if (!selTagList.contains(tagData.name)) {
                            selTagList.add(tagData.name);
                        }
                        for (TagData item : tagList) {
                            item.isSelect = selTagList.contains(item.name);
                        }
                    } else {
                        // The first selection in a group stores a new single-entry list; no "不限"
                        // handling is needed because nothing else is stored for that key.
                        List<String> selTagList = new ArrayList<>();
                        selTagList.add(tagData.name);
                        selectValueMap.put(tagTitleKey, selTagList);
                    }
                } else { // 取消选中的标签
                    // Deselecting removes the tag string, and a group left empty is dropped from
                    // the map.
                    List<String> selTagList = selectValueMap.get(tagTitleKey);
                    if (selTagList != null) {
                        selTagList.remove(tagData.name);
                        if (selTagList.size() < 1) {
                            selectValueMap.remove(tagTitleKey);
                        } else {
                            selectValueMap.put(tagTitleKey, selTagList);
                        }
                    }
                }
                // Only this grid is redrawn; the outer list and the other groups' grids are not
                // refreshed.
                notifyDataSetChanged(); // 刷新当前标签Grid
            }
        }
    }

    /**
     * One tag as shown in a grid cell, with its selection flag; these objects are rebuilt from
     * selectValueMap whenever the outer row is bound.
     */
    class TagData {
        String name;
        boolean isSelect;

        public TagData(String name) {
            this.name = name;
        }
    }
}
