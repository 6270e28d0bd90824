/*
 * Drives an ExpandableListView of checkboxes in three sections, courses (type 3), groups (type 2)
 * and classes (type 1), built from a ClassSelectBean, and keeps the checked items in mListCrs,
 * mListGroup and mListClass. refresh must run first: it indexes groups and classes by id, maps
 * each period's group id to its class ids, clears the selections and lays the sections out as
 * course, group, class. Checking a course rebuilds the group and class sections from the checked
 * courses' periods, and checking a group rebuilds the class section from the classes under the
 * checked groups.
 */
package com.dy.imsa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.ClassSelectBean;
import com.dy.imsa.bean.SelectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassSelectAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<SelectBean> mList;
    private ExpandableListView mListView;
    /**
     * Section titles from resources. Besides being shown, they are how removeClass and
     * resetClassGroup find a section in mList, so two sections sharing a title would be confused.
     */
    private String STR_CLASS;
    private String STR_CRS;
    private String STR_GROUP;
    /**
     * Id lookups filled by toMap; each refresh adds entries and none are ever removed.
     */
    private HashMap<String, ClassSelectBean.S> mClassMap = new HashMap<>();
    private HashMap<String, ClassSelectBean.S> mGroupMap = new HashMap<>();
    private ClassSelectBean mBean;
    public ClassSelectAdapter(Context context,ExpandableListView listView) {
        mContext = context;
        mList = new ArrayList<>();
        mListView = listView;
        STR_CLASS = mContext.getString(R.string.classGroup);
        STR_CRS = mContext.getString(R.string.course);
        STR_GROUP = mContext.getString(R.string.group);
    }

    /**
     * A null bean or null data leaves the sections as they were, though mBean is still replaced.
     * Otherwise every selection is cleared and the three sections are rebuilt. expandGroup runs
     * after notifyDataSetChanged so that the list already knows the three new groups.
     */
    public void refresh(ClassSelectBean bean){
        this.mBean = bean;
        if (bean!=null){
            ClassSelectBean.Data data = bean.getData();
            if (data!=null){
                toMap(bean);
                mList.clear();
                resetAllStatus();
                List<ClassSelectBean.S> group = data.getGroup();
                List<ClassSelectBean.S> classGroup = data.getClassGroup();
                List<ClassSelectBean.Idx> idx = data.getIdx();
                SelectBean groupBean = new SelectBean(2,STR_GROUP,group);
                SelectBean classBean = new SelectBean(1,STR_CLASS,classGroup);
                // The type codes 1 class, 2 group and 3 course are what getChildView and
                // OnCheckChild switch on.
                SelectBean idxBean = new SelectBean(3,STR_CRS,idx);
                mList.add(idxBean);
                mList.add(groupBean);
                mList.add(classBean);
                notifyDataSetChanged();
                for (int i =0;i<mList.size();i++){
                    mListView.expandGroup(i);
                }
            }
        }
    }
    /**
     * The current selections, in the order they were checked.
     */
    private List<ClassSelectBean.Idx> mListCrs = new ArrayList<>();
    private List<ClassSelectBean.S> mListClass = new ArrayList<>();
    private List<ClassSelectBean.S> mListGroup = new ArrayList<>();
    /**
     * Unchecks only the beans held in the selection lists before emptying them, so a bean checked
     * by any other route keeps its flag.
     */
    private void resetAllStatus() {
        for (ClassSelectBean.S s:mListClass){
            s.setCheck(false);
        }
        for (ClassSelectBean.S s:mListGroup){
            s.setCheck(false);
        }
        for (ClassSelectBean.Idx idx:mListCrs){
            idx.setCheck(false);
        }
        mListClass.clear();
        mListGroup.clear();
        mListCrs.clear();

    }

    /**
     * Drops all selections by rebuilding from the last bean given to refresh.
     */
    public void reset(){
        refresh(mBean);
    }

    /**
     * Maps a group id to the ids of its classes, taken from the course periods. A later period
     * with the same group id replaces the earlier list, and periods with no class ids are skipped.
     */
    private HashMap<String,List<String>> mGroupBelowClassId = new HashMap<>();
    private void toMap(ClassSelectBean bean) {
        List<ClassSelectBean.S> classG = bean.getData().getClassGroup();
        List<ClassSelectBean.S> group = bean.getData().getGroup();
        List<ClassSelectBean.Idx> idxs = bean.getData().getIdx();

        if (classG !=null) {
            for (ClassSelectBean.S s :classG) {
                mClassMap.put(s.get_id(),s);
            }
        }
        if (group !=null) {
            for (ClassSelectBean.S s :group) {
                mGroupMap.put(s.get_id(),s);
            }
        }

        if (idxs !=null) {
            for (ClassSelectBean.Idx idx:idxs) {
                List<ClassSelectBean.Idx.PeriodBean> ps = idx.getPeriod();
                if (ps!=null) {
                    for (ClassSelectBean.Idx.PeriodBean p:ps) {
                        List<String> classIds = p.getClsids();
                        String gid = p.getGid();
                        if (classIds!=null) {
                            mGroupBelowClassId.put(gid,classIds);
                        }

                    }
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        SelectBean bean = mList.get(groupPosition);
        List<Object> objs = bean.getObj();
        // A section with a null list shows as empty.
        return objs == null ? 0:objs.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getObj().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupVH vh;
        if (convertView == null) {
            vh = new GroupVH();
            convertView = View.inflate(mContext, R.layout.item_class_select_group, null);
            convertView.setTag(vh);
            vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
            vh.imgAway = (ImageView) convertView.findViewById(R.id.imgAway);
            vh.topLine = convertView.findViewById(R.id.topLine);
            vh.onClickAway = new OnClickAway();
            vh.imgAway.setOnClickListener(vh.onClickAway);
        } else {
            vh = (GroupVH) convertView.getTag();
        }
        SelectBean groupBean = mList.get(groupPosition);

        // The divider above a section is hidden only for the first section.
        if (groupPosition == 0) {
            vh.topLine.setVisibility(View.GONE);
        } else {
            vh.topLine.setVisibility(View.VISIBLE);
        }
        // The arrow appears only on sections with three or more items, and its icon follows the
        // section's expand flag.
        if (groupBean.getObj() != null && groupBean.getObj().size() >= 3) {
            vh.imgAway.setVisibility(View.VISIBLE);
            vh.imgAway.setImageResource(groupBean.isExpand() ? R.drawable.im_arrow_top : R.drawable.im_arrow_bottom);
        } else {
            vh.imgAway.setVisibility(View.GONE);
        }

        // The holder's click handler is pointed at this section on every bind, because convertView
        // may have shown a different one.
        vh.onClickAway.setData(groupBean, vh);
        vh.tvName.setText(groupBean.getName());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildVH vh;
        if (convertView == null) {
            vh = new ChildVH();
            convertView = View.inflate(mContext, R.layout.item_class_select_child, null);
            convertView.setTag(vh);
            vh.tvName = (CheckBox) convertView.findViewById(R.id.tvName);
            vh.onClickChild = new OnCheckChild();
            vh.tvName.setOnCheckedChangeListener(vh.onClickChild);
        } else {
            vh = (ChildVH) convertView.getTag();
        }
        SelectBean groupBean = mList.get(groupPosition);
        // Sections of type 1 and 2 hold ClassSelectBean.S items and type 3 holds Idx items; the
        // casts below depend on that.
        Object childBean = groupBean.getObj().get(childPosition);
        int type = groupBean.getType();
        String title = "";
        boolean isCheck = false;
        // The shared listener is pointed at this row before the row's checked state is restored
        // below.
        vh.onClickChild.setData(groupPosition, groupBean, childBean);
        switch (type) {
            case 1://classGroup
            case 2://group
                ClassSelectBean.S s = (ClassSelectBean.S) childBean;
                title = s.getName();
                isCheck = s.isCheck();
                break;
            case 3://index
                ClassSelectBean.Idx idx = (ClassSelectBean.Idx) childBean;
                title = idx.getTitle();
                isCheck = idx.isCheck();
                break;
        }
        // detach the listener so restoring the state does not count as a user check
        vh.tvName.setOnCheckedChangeListener(null);
        vh.tvName.setChecked(isCheck);
        vh.tvName.setOnCheckedChangeListener(vh.onClickChild);
        vh.tvName.setText(title==null? "":title);
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as list items; checking happens only through each CheckBox's own
        // listener.
        return false;
    }

    /**
     * Removes from the selected classes each class listed under the group's id, without clearing
     * their check flags. A group with no entry in mGroupBelowClassId changes nothing.
     */
    private void resetClassStatus(ClassSelectBean.S groupS){
        String groupId = groupS.get_id();
        List<String> list = mGroupBelowClassId.get(groupId);
        if (list!=null) {
            List<ClassSelectBean.S> removes = new ArrayList<>();
            for (ClassSelectBean.S s:mListClass) {
                String classId = s.get_id();
                for (String id:list) {
                    if (id.equals(classId)){
                        removes.add(s);
                        break;
                    }
                }
            }
            mListClass.removeAll(removes);
        }
    }

    /**
     * Requires refresh to have run with a non-null bean and data. With no group checked, the class
     * section follows the checked courses, or with no course checked goes back to the full class
     * list and every class selection is cleared. Otherwise it lists the classes under each checked
     * group, so a class under two groups appears twice, and selected classes outside it are dropped.
     */
    private void resetGroup() {
        if (mListGroup.isEmpty() && !mListCrs.isEmpty()) {
            resetClassGroup();
        } else if (mListGroup.isEmpty()) {
            List<ClassSelectBean.S> l = mBean.getData().getClassGroup();
            SelectBean selectBean = new SelectBean(1, STR_CLASS, l);
            // removeClass followed by add puts the class section back at the end of mList, after
            // the course and group sections.
            removeClass();
            mList.add(selectBean);
            for (ClassSelectBean.S s:mListClass) {
                s.setCheck(false);
            }
            mListClass.clear();
            notifyDataSetChanged();
        }else {
            // Example: checked groups g1 with classes c1 and c2, and g2 with c2, give [c1, c2,
            // c2], and a selected class c3 is unchecked and dropped. Ids with no bean in mClassMap
            // are skipped.
            List<ClassSelectBean.S> listClass = new ArrayList<>();
            for (ClassSelectBean.S s : mListGroup) {
                String groupId = s.get_id();
                List<String> list = mGroupBelowClassId.get(groupId);
                if (list!=null) {
                    for (String classId:list) {
                        ClassSelectBean.S c = mClassMap.get(classId);
                        if (c!=null) {
                            listClass.add(c);
                        }
                    }
                }
            }
            List<ClassSelectBean.S> removeS = new ArrayList<>();
            for (ClassSelectBean.S c : mListClass) {
                if (!listClass.contains(c)) {
                    c.setCheck(false);
                    removeS.add(c);
                }
            }
            mListClass.removeAll(removeS);
            SelectBean bean = new SelectBean(1, STR_CLASS, listClass);
            removeClass();
            mList.add(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first section titled as the class section, if there is one.
     */
    private void removeClass() {
        SelectBean classBean = null;
        for (SelectBean b :mList) {
            if (b.getName().equals(STR_CLASS)) {
                classBean = b;
                break;
            }
        }
        if (classBean!=null) {
            mList.remove(classBean);
        }
    }


    /**
     * With no course checked this falls back to refresh, which also clears every group and class
     * selection. Otherwise the group and class sections become the groups and classes named in the
     * checked courses' periods, in that order and with repeats when courses share them. The class
     * section is not narrowed by any checked groups.
     */
    private void resetClassGroup() {
        if (mListCrs.isEmpty()) {
            refresh(mBean);
        }else {
            List<String> classIds = new ArrayList<>();
            List<String> groupIds = new ArrayList<>();
            List<ClassSelectBean.S> listGroup = new ArrayList<>();
            List<ClassSelectBean.S> listClass = new ArrayList<>();
            for (ClassSelectBean.Idx idx : mListCrs) {
                List<ClassSelectBean.Idx.PeriodBean> groups = idx.getPeriod();
                if (groups != null) {
                    for (ClassSelectBean.Idx.PeriodBean periodBean : groups) {
                        String groupId = periodBean.getGid();
                        groupIds.add(groupId);
                        ClassSelectBean.S bean = mGroupMap.get(groupId);
                        if (bean != null) {
                            listGroup.add(bean);
                        }
                        List<String> listClassIds = periodBean.getClsids();
                        if (listClassIds != null) {
                            for (String classId : listClassIds) {
                                classIds.add(classId);
                                ClassSelectBean.S sBean = mClassMap.get(classId);
                                if (sBean != null) {
                                    listClass.add(sBean);
                                }
                            }
                        }
                    }
                }
            }
            // Both sections are found by title and replaced, then added back after the course
            // section, so the order stays course, group, class.
            List<SelectBean> removeS = new ArrayList<>();
            for (SelectBean bean:mList) {
                if (bean.getName().equals(STR_GROUP) || bean.getName().equals(STR_CLASS)) {
                    removeS.add(bean);
                }

            }
            mList.removeAll(removeS);
            SelectBean groupBean = new SelectBean(2, STR_GROUP, listGroup);
            SelectBean classBean = new SelectBean(1, STR_CLASS, listClass);
            // Selections outside the new sections are dropped; an empty new list leaves that
            // selection list untouched.
            resetGroupItemStatus(listGroup);
            resetClassItemStatus(listClass);
            mList.add(groupBean);
            mList.add(classBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Unchecks and removes the selected classes not found in listClass, with contains and
     * therefore equals on S deciding a match. Does nothing when listClass is null or empty.
     */
    private void resetClassItemStatus(List<ClassSelectBean.S> listClass) {
        if (listClass!=null && !listClass.isEmpty()) {
            List<ClassSelectBean.S> removeS = new ArrayList<>();
            for (ClassSelectBean.S s:mListClass) {
                boolean is = listClass.contains(s);
                if (!is) {
                    s.setCheck(false);
                    removeS.add(s);
                }
            }
            mListClass.removeAll(removeS);
        }
    }
    /**
     * Works like resetClassItemStatus, but also drops a selected group whose check flag is already
     * false.
     */
    private void resetGroupItemStatus(List<ClassSelectBean.S> listGroup) {
        if (listGroup!=null && !listGroup.isEmpty()) {
            List<ClassSelectBean.S> removeS = new ArrayList<>();
            for (ClassSelectBean.S s:mListGroup) {
                boolean is = listGroup.contains(s);
                if (!is || !s.isCheck()) {
                    removeS.add(s);
                    s.setCheck(false);
                }
            }
            mListGroup.removeAll(removeS);
        }
    }

    private void updateListData() {
    }

    /**
     * The getters return the adapter's live selection lists, so what callers hold changes with
     * later checks and refreshes.
     */
    public List<ClassSelectBean.Idx> getListCrs() {
        return mListCrs;
    }

    public List<ClassSelectBean.S> getListClass() {
        return mListClass;
    }

    public List<ClassSelectBean.S> getListGroup() {
        return mListGroup;
    }

    class GroupVH {
        private TextView tvName;
        private ImageView imgAway;
        private View topLine;
        private OnClickAway onClickAway;
    }

    class ChildVH {
        private CheckBox tvName;
        private OnCheckChild onClickChild;
    }

    /**
     * Switches a section between its two list forms through SelectBean, choosing by the expand
     * flag. It then sets the arrow icon on the held view and redraws the list.
     */
    class OnClickAway implements View.OnClickListener {
        SelectBean bean;
        ClassSelectAdapter.GroupVH vh;

        void setData(SelectBean bean, ClassSelectAdapter.GroupVH vh) {
            this.bean = bean;
            this.vh = vh;
        }

        @Override
        public void onClick(View v) {
            if (bean != null) {
                if (bean.isExpand()) {
                    bean.separateListData();
                    vh.imgAway.setImageResource(R.drawable.im_arrow_bottom);
                } else {
                    bean.mergeListData();
                    vh.imgAway.setImageResource(R.drawable.im_arrow_top);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * One instance per row holder, rebound in getChildView, so it acts on the bean last bound to
     * that checkbox.
     */
    class OnCheckChild implements CompoundButton.OnCheckedChangeListener{
        private int groupPosition;
        private SelectBean groupBean;
        private Object childObj;

        void setData(int groupPosition, SelectBean groupBean, Object childObj) {
            this.groupPosition = groupPosition;
            this.groupBean = groupBean;
            this.childObj = childObj;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (childObj != null && groupBean != null) {
                int type = groupBean.getType();
                // Checking a course rebuilds the group and class sections. Unchecking the last
                // course leads to refresh, which clears all selections.
                if (type == 3) {
                    ClassSelectBean.Idx crsIdx = (ClassSelectBean.Idx) childObj;
                    if (isChecked) {
                        mListCrs.add(crsIdx);
                    } else mListCrs.remove(crsIdx);
                    crsIdx.setCheck(isChecked);
                    resetClassGroup();
                } else if(type==1){
                    ClassSelectBean.S classS = (ClassSelectBean.S) childObj;
                    if (isChecked) {
                        // A class change touches only mListClass and the bean; no section is
                        // rebuilt.
                        mListClass.add(classS);
                    } else mListClass.remove(classS);
                    classS.setCheck(isChecked);
                }else if (type == 2){
                    ClassSelectBean.S groupS = (ClassSelectBean.S) childObj;
                    if (isChecked) {
                        mListGroup.add(groupS);
                    } else mListGroup.remove(groupS);
                    groupS.setCheck(isChecked);
                    // A group change rebuilds the class section through resetGroup.
                    resetGroup();
                }
                updateListData();
            }
        }
    }
}
