/*
 * Adapts a course directory of chapters and their sections to an expandable list in the course
 * content screen, and filters it by a search key. setResultlist turns the flat item list of
 * CourseDirectoryData into CourseSection groups with child sections, opens the first group and
 * keeps a snapshot in oldList. searchAction rebuilds resultList from that snapshot and prunes it.
 * Group and child rows are drawn from flags on each CourseSection. Their click handlers change
 * those flags, call the hosting CourseContentActivity to expand, collapse or jump to a chapter,
 * and refresh the list. Positions recorded while binding selected rows let setLastSelected clear
 * the old selection first.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.bean.CourseDirectoryData;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseDirectoryPopExpAdapter extends BaseExpandableListAdapter {

    /**
     * The list currently displayed; searchAction replaces it with a filtered one.
     */
    private List<CourseSection> resultList;
    /**
     * Snapshot taken at the end of setResultlist; every search starts from it.
     */
    private List<CourseSection> oldList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Updated while binding: the group position of the last selected group or child row drawn,
     * read by setLastSelected.
     */
    private int lastGroupPosition;
    /**
     * Child index of the last selected child row drawn. It is not reset when a group is selected,
     * and setLastSelected checks it against the group's current child count.
     */
    private int lastChildPosition;
    /**
     * Read only in setResultlist; nothing in this class assigns it, so it keeps its default 0.
     */
    private int currentExpandGroup;
    private String inputKey;
    /**
     * Returns a new empty list rather than null before any data is set.
     */
    public List<CourseSection> getResultlist() {
        return resultList!=null?resultList:new ArrayList<CourseSection>();
    }

    
   /**
    * Clears and refills resultList in place, so the list object stays the same across calls; a
    * null courseData throws at getItems.
    */
   public void setResultlist(CourseDirectoryData courseData){
        if(resultList!=null){
            resultList.clear();
        }else{
            resultList = new ArrayList<CourseSection>();
        }

        CourseSection group = new CourseSection();
        List<CourseDirectoryData.CourseItem> itemList  = courseData.getItems();
        // With no items the method returns right after the clear, leaving resultList empty and
        // oldList as it was.
        if(itemList == null || itemList.size() < 1){
            return;
        }
        // Items form a flat sequence where T1 opens a chapter and each T2 is a section of the
        // latest chapter. A group is added when a chapter is directly followed by another chapter,
        // when a run of sections ends, or at the last item. For T1 a, T2 b, T2 c, T1 d: i=2 adds a
        // with b and c because the next item is T1, and i=3 adds d as the last item.
        for (int i=0;i<itemList.size();i++) {
            CourseDirectoryData.CourseItem courseItem = itemList.get(i);
            if("T1".equals(courseItem.getT())){
                group = new CourseSection(); //为每一个父节点创建一个实例
                group.tid = courseItem.getI();
                group.name = (courseItem.getC().getTitle()==null)?"":courseItem.getC().getTitle();
                group.ischapter = true;
            } else if("T2".equals(courseItem.getT())){
                // Sections seen before any T1 go into the group created before the loop, which is
                // added when their run ends.
                CourseSection child = new CourseSection();
                child.tid = courseItem.getI();
                child.name = (courseItem.getC().getTitle()==null)?"":courseItem.getC().getTitle();
                child.ischapter = false;
                group.childsection.add(child);
            }
            
            if(i < itemList.size()-1){
                if ("T1".equals(itemList.get(i).getT()) && itemList.get(i).getT().equals(itemList.get(i+1).getT()) ) {
                    resultList.add(group);
                }else if ("T2".equals(itemList.get(i).getT()) && !itemList.get(i).getT().equals(itemList.get(i+1).getT())) {
                    resultList.add(group);
                }
            }else if(i == itemList.size()-1){
                resultList.add(group);
            }
        }
        
        // The loop always adds the group current at the last item, so entry 0 exists here. The
        // first group is opened and its first section selected before the snapshot, so every
        // search starts with that state.
        if(currentExpandGroup == 0){
            resultList.get(0).isOpen = true;
           if(resultList.get(0).childsection !=null&&resultList.get(0).childsection.size()>0){
               resultList.get(0).childsection.get(0).isSelected = true;
           }
           
       }
       oldList = Tools.deepCopyList(resultList);
    }
    
    /**
     * With a null courseData nothing is set, leaving context, inflater and resultList null;
     * getGroupCount then reports 0.
     */
    public CourseDirectoryPopExpAdapter(Context context,CourseDirectoryData courseData) {
        super();
        if(courseData !=null){
            this.context = context;
            inflater = LayoutInflater.from(context);
            setResultlist(courseData);
        }
    }

    
    /**
     * Returns true only when a non-empty key leaves no groups; an empty or null key restores the
     * full directory and returns false. Matching is a case-sensitive String.contains on names.
     */
    public boolean searchAction(String key)
    {
        boolean ifNoMatch = false;
        inputKey = key;
        // Rebuilding from oldList drops the previous filter and any selection made since
        // setResultlist.
        this.resultList = Tools.deepCopyList(oldList);

        if (TextUtils.isEmpty(inputKey)) {
            notifyDataSetChanged();
        } else {
            List<CourseSection> groups = new ArrayList<CourseSection>();

            // Groups to drop are collected in groups and children to drop in childs, and removed
            // only after the scan, so no list is changed while it is being indexed.
            for (int i = 0; i < this.resultList.size(); i++) {
                CourseSection section = this.resultList.get(i);
                if (section != null && section.childsection != null) {
                    // Every group that is scanned is opened, so the sections left in it after
                    // filtering are visible.
                    section.isOpen = true;
                    boolean isAllChapterNoMatch = true;

                    List<CourseSection> childs = new ArrayList<CourseSection>();

                    for (int y = 0; y < section.childsection.size(); y++) {
                        CourseSection chapter = section.childsection.get(y);
                        // A null chapter, or one whose name lacks the key, goes into childs for
                        // removal.
                        if (chapter != null && chapter.name.contains(key)) {
                            isAllChapterNoMatch = false;
                        } else {
                            childs.add(chapter);
                        }
                    }

                    // If no section matches, the group keeps no children and stays only when its
                    // own name contains the key. With key "2": a group "Ch1" with "1.1" and "1.2"
                    // keeps only "1.2", a group "Ch2" with "a" and "b" stays with no sections, and
                    // a group "Ch3" with "a" is removed.
                    if (isAllChapterNoMatch) {
                        section.childsection.clear();
                        if (!section.name.contains(key)) {
                           groups.add(section);
                        }
                    } else {
                        for (int x = 0; x < childs.size(); x++) {
                            section.childsection.removeAll(childs);
                        }
                    }
                } else {
                    // A null group, or one whose child list is null, is dropped whenever a key is
                    // given.
                    groups.add(section);
                }
            }

            for (int j = 0; j < groups.size(); j++) {
                this.resultList.removeAll(groups);
            }
            notifyDataSetChanged();

            if (this.resultList.size() < 1) {
                ifNoMatch = true;
            }
        }

        return ifNoMatch;
    }

   @Override
    public int getGroupCount() {
        return resultList ==null?0:resultList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes resultList has been set; unlike getGroupCount there is no null check.
        return resultList.get(groupPosition).childsection.size();
    }

    @Override
    public CourseSection getGroup(int groupPosition) {
        return resultList ==null?null: resultList.get(groupPosition);
    }

    @Override
    public CourseSection getChild(int groupPosition, int childPosition) {
        return resultList!=null&&resultList.get(groupPosition).childsection != null ? resultList.get(groupPosition).childsection.get(childPosition) : null;
    }

    /**
     * IDs are plain positions, which shift after filtering, and hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return resultList ==null ? 0 : groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return resultList ==null ? 0 : childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;

        // A new group row is inflated with no parent and its views cached in a GroupHolder tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_left_course_content_chapter, null);
            holder = new GroupHolder();
            holder.lin_directory_group = (LinearLayout) convertView.findViewById(R.id.lin_directory_group);
            holder.iv_group_left_type = (ImageView) convertView.findViewById(R.id.iv_group_left_type);
            holder.tv_group_content = (TextView) convertView.findViewById(R.id.chapter_section);
            holder.iv_group_more = (ImageView) convertView.findViewById(R.id.more_ico);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // 处理数据
        dealGroupDatas(holder, groupPosition);
        // 绑定事件
        bindGroupEvent(holder, groupPosition, isExpanded);

        return convertView;
    }

    // 处理组界面数据
    private void dealGroupDatas(GroupHolder holder, int groupPosition) {
        CourseSection groupSection = resultList.get(groupPosition);
        // The name "defaultContent" is shown as the fixed label 引言; other names are trimmed, and a
        // blank or null name gets a placeholder label.
        if ("defaultContent".equals(groupSection.name)) {
            holder.tv_group_content.setText("引言");
        } else {
            String name = (groupSection.name==null)?"":groupSection.name;
            name=name.trim();
            name= TextUtils.isEmpty(name)?"暂未添加章名称":name;
            holder.tv_group_content.setText(name);
        }

         // The expand icon is INVISIBLE rather than GONE for chapters without sections, so it
         // still takes its space in the row.
         if (Tools.isNotEmpty(groupSection.childsection)) {
           holder.iv_group_more.setVisibility(View.VISIBLE);
         } else {
           holder.iv_group_more.setVisibility(View.INVISIBLE);
         }

        // Binding a selected group records its position so the next click can clear it through
        // setLastSelected.
        if (groupSection.isSelected) {
            lastGroupPosition = groupPosition;
            holder.iv_group_left_type.setImageResource(R.drawable.img_round_blue_bg);
            holder.tv_group_content.setTextColor(context.getResources().getColor(R.color.color_theme));
        } else {
            holder.iv_group_left_type.setImageResource(R.drawable.rcp_chapter);
             holder.tv_group_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_text_default));
        }

        // An open group asks the hosting activity to expand it on every bind; context must be a
        // CourseContentActivity, or the cast throws ClassCastException.
        if (groupSection.isOpen) {
            ((CourseContentActivity) context).expandOrCloseGroupItem(groupPosition, true);
            holder.iv_group_more.setImageResource(R.drawable.more_charp_up);
        } else {
            holder.iv_group_more.setImageResource(R.drawable.more_charp);

            // A closed group is also highlighted when one of its sections is selected, so the
            // selection stays visible while collapsed; this overrides the colours set above.
            if (groupSection.isSelected || isChildSelect(groupSection.childsection)) {
                holder.iv_group_left_type.setImageResource(R.drawable.img_round_blue_bg);
                holder.tv_group_content.setTextColor(context.getResources().getColor(R.color.color_theme));
            } else {
                holder.iv_group_left_type.setImageResource(R.drawable.rcp_chapter);
                holder.tv_group_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_text_default));
            }

        }
    }

    // 绑定组事件
    private void bindGroupEvent(GroupHolder holder, final int groupPosition, final boolean isExpanded) {
        final int position = groupPosition;

        holder.iv_group_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips isOpen on the data, expands or collapses according to isExpanded as it was
                // when this row was bound, then redraws so dealGroupDatas shows the new icon.
                final CourseSection cs = resultList.get(position);
                cs.isOpen = !cs.isOpen;

                if (isExpanded) {
                    ((CourseContentActivity) context).expandOrCloseGroupItem(groupPosition, false);
                } else {
                    ((CourseContentActivity) context).expandOrCloseGroupItem(groupPosition, true);
                }
                notifyDataSetChanged();
            }

        });
      
       //点击切换选中目录
        holder.tv_group_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previously selected group and child before selecting this group,
                // keeping one selection; the activity is then asked to jump to the chapter by its
                // tid.
                setLastSelected();
                resultList.get(groupPosition).isSelected = true;
                ((CourseContentActivity) context).locateCurrentChapter(resultList.get(position).tid);
                notifyDataSetChanged();
                // Set directly on the clicked row's title after the refresh request, using the
                // theme colour from ThemeUtil rather than the colour resource used in
                // dealGroupDatas.
                holder.tv_group_content.setTextColor(ThemeUtil.getThemeColor(context));
            }
        });

    }

    // 判断是否其子节点里面有选中的课程
    private boolean isChildSelect(List<CourseSection> childs) {
        boolean isChildSelect = false;
        // A null or empty list gives false.
        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                if (childs.get(i).isSelected == true) {
                    isChildSelect = true;
                    break;
                }
            }
        }
        return isChildSelect;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        // Child rows are inflated with no parent and cache their views in a ChildHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_left_course_content, null);
            childHolder = new ChildHolder();
            childHolder.lin_directory_child = (LinearLayout) convertView.findViewById(R.id.lin_directory_child);
            childHolder.iv_directory_child = (ImageView) convertView.findViewById(R.id.iv_directory_child);
            childHolder.tv_child_content = (TextView) convertView.findViewById(R.id.chapter_section);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        dealChildDatas(groupPosition, childPosition, childHolder);
        bindChildEvent(groupPosition, childPosition, childHolder);

        return convertView;
    }
    // 处理子界面数据

    private void dealChildDatas(int groupPosition, int childPosition, final ChildHolder childHolder) {
        CourseSection childSection = resultList.get(groupPosition).childsection.get(childPosition);
        // Blank or null section names are shown as a placeholder label.
        String name= (childSection.name==null)?"":childSection.name;
        name=name.trim();
        name=TextUtils.isEmpty(name)?"暂未添加节名称":name;
        childHolder.tv_child_content.setText(name);
        // A selected child records both its group and child index, so setLastSelected can later
        // clear exactly this section.
        if (childSection.isSelected) {
            childHolder.iv_directory_child.setImageResource(R.drawable.img_round_blue_bg);
            childHolder.tv_child_content.setTextColor(context.getResources().getColor(R.color.color_theme));
            lastGroupPosition = groupPosition;
            lastChildPosition = childPosition;
        } else {
            childHolder.iv_directory_child.setImageResource(R.drawable.img_round_child_defult);
            childHolder.tv_child_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_child_text_color));
        }
    }

    // 绑定子界面事件
    private void bindChildEvent(final int groupPosition, final int childPosition, final ChildHolder childHolder) {

        childHolder.lin_directory_child.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The previous selection is cleared first; the new flag is set on the data so the
                // redraw shows it, and the chapter is then located by the child's tid.
                setLastSelected();

                resultList.get(groupPosition).childsection.get(childPosition).isSelected = true;

                notifyDataSetChanged();

                 ((CourseContentActivity) context).locateCurrentChapter(getChild(groupPosition, childPosition).tid);
            }
        });

    }

    /**
     * Nothing is cleared when lastGroupPosition is outside the current resultList. The child index
     * is range-checked as well.
     */
    private void setLastSelected() {
        if (lastGroupPosition >= resultList.size()) {
            return;
        }
        CourseSection lastSelectSection = resultList.get(lastGroupPosition);

        // The group flag is cleared even when the last selection was a child, since binding a
        // selected child records its group position as well.
        lastSelectSection.isSelected = false;
        // 搜索后子节点数量可能变少，需先检查下标
        if(lastSelectSection.childsection!=null && lastSelectSection.childsection.size()>0 && lastChildPosition < lastSelectSection.childsection.size()){
            lastSelectSection.childsection.get(lastChildPosition).isSelected = false;
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every section row can be selected, so the list view delivers child clicks.
        return true;
    }

    class ChildHolder {
        private LinearLayout lin_directory_child;
        private ImageView iv_directory_child;
        private TextView tv_child_content;
    }

    class GroupHolder {
        private LinearLayout lin_directory_group;
        private ImageView iv_group_left_type;
        private TextView tv_group_content;
        private ImageView iv_group_more;
    }


    /**
     * One node type for both levels: chapters have ischapter true and hold their sections in
     * childsection, while sections have ischapter false and no children. isOpen and isSelected
     * carry the display state that the adapter reads and flips.
     */
    public static class CourseSection  implements Serializable{
        public String name;
        public String tid;
        public String url;
        public boolean isOpen;
        public boolean isSelected;
        public boolean ischapter;
        /**
         * Starts as an empty list, so setResultlist can add sections without a null check.
         */
        public List<CourseSection> childsection = new ArrayList<CourseSection>();
    }
}
