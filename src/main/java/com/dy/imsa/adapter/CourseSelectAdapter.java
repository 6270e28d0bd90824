/*
 * Drives a checkable list of either classes (type 2, GsBean) or courses (type 1, CsBean) for a
 * select fragment. Selection lives in two lists: listSelect holds plainly checked items, and
 * tempSaveGsStatus holds courses that carry their own class sub-list. Checkbox changes,
 * select-all, addToCs and resetStatus update these lists. The displayed list can be swapped to
 * show only selected items and then restored. After the selection changes, the fragment's
 * setCheckAll is called, and the fragment also supplies the search key used for highlighting.
 */
package com.dy.imsa.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.activity.CourseSelectActivity;
import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.imsa.ui.fragment.SelectCourseFragment;

import java.util.ArrayList;
import java.util.List;

public class CourseSelectAdapter extends RecyclerView.Adapter<CourseSelectAdapter.VH> {
    private Context context;
    /**
     * 1 means rows hold CsBean courses and 2 means rows hold GsBean classes; binding and click
     * handling cast by this value.
     */
    private int type;
    private List<Object> list;
    /**
     * Keeps the normal display list while showIsCheckData shows only the selection.
     */
    private List<Object> tempSaveList;
    /**
     * True while the display shows selected items instead of the normal list.
     */
    private boolean isShowIsCheck;

    public List<Object> getList() {
        return list;
    }

    /**
     * Returns false at the first displayed course or class whose id is not in listSelect, and true
     * when every one matches or the list is empty. For example, displayed [A, B] with listSelect
     * [A] returns false at B. Courses held only in tempSaveGsStatus do not count as matched.
     */
    public  boolean isAll(){
        for (int i = 0 ; i < list.size();i++){
            boolean isCheck = false;
            Object obj = list.get(i);
            UserCourseClassBean.DataBean.GsBean gsBean = null;
            UserCourseClassBean.DataBean.CsBean csBean = null;

            if (obj instanceof UserCourseClassBean.DataBean.GsBean){
                gsBean = (UserCourseClassBean.DataBean.GsBean) obj;
            }else if (obj instanceof UserCourseClassBean.DataBean.CsBean){
                csBean = (UserCourseClassBean.DataBean.CsBean) obj;
            }else {
                continue;
            }
            for (int j = 0 ; j < listSelect.size();j++){
                Object o = listSelect.get(j);
                String eqId,id;
                if (gsBean != null){
                    UserCourseClassBean.DataBean.GsBean g = (UserCourseClassBean.DataBean.GsBean) o;
                    eqId = gsBean.getGid();
                    id = g.getGid();
                }else if (csBean != null){
                    UserCourseClassBean.DataBean.CsBean c = (UserCourseClassBean.DataBean.CsBean) o;
                    eqId = csBean.get_id();
                    id = c.get_id();
                }else {
                    continue;
                }
                if (id.equals(eqId)){
                    isCheck = true;
                    break;
                }
            }
            if (!isCheck){
                Log.e("isAll","false");
                return false;
            }
        }
        Log.e("isAll","true");
        return true;
    }

    public CourseSelectAdapter(Context context, int type,SelectCourseFragment f) {
        this.fragment = f;
        this.type = type;
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * The display is emptied even for a null list, and setCheckAll still runs so the fragment's
     * select-all state follows the new rows. Saved course state is merged into the new beans
     * before they are shown.
     */
    public void refresh(List<Object> list1){
        list.clear();
        oldStatusReset(list1);
        if (list1 != null){
            list.addAll(list1);
        }
       fragment.setCheckAll();
        notifyDataSetChanged();
    }

    /**
     * Selected items come first, followed by customized courses; both are filtered by the same
     * key.
     */
    public List<Object> getSearchKeyList(String key){
        List<Object> newList = new ArrayList<>();
        newList.addAll(getKeyList(listSelect,key));
        newList.addAll(getKeyList(tempSaveGsStatus,key));

        return newList;
    }

    /**
     * Plain case-sensitive substring match on a class name or course title. An empty key returns
     * the given list object itself, not a copy.
     */
    private List<Object> getKeyList(List<Object> list1,String key){
        if (!TextUtils.isEmpty(key)){
            List<Object> newList = new ArrayList<>();
            for (int i = 0 ; i < list1.size();i++){
                Object obj = list1.get(i);
                String compareText = "";
                if (obj instanceof UserCourseClassBean.DataBean.GsBean){
                    UserCourseClassBean.DataBean.GsBean gsBean = (UserCourseClassBean.DataBean.GsBean) obj;
                     compareText = gsBean.getName();
                }else if(obj instanceof UserCourseClassBean.DataBean.CsBean){
                    UserCourseClassBean.DataBean.CsBean csBean = (UserCourseClassBean.DataBean.CsBean) obj;
                    compareText = csBean.getTitle();
                }
                if (compareText != null && compareText.contains(key)){
                    newList.add(obj);
                }
            }
            return newList;
        }
        return list1;
    }

    /**
     * Null or empty pages are ignored, so there is no select-all update and no redraw.
     */
    public void next(List<Object> list1){
        if (list1 != null && !list1.isEmpty()){
            oldStatusReset(list1);
            list.addAll(list1);
            fragment.setCheckAll();
            notifyDataSetChanged();
        }
    }

    /**
     * 恢复旧状态
     */
    private void oldStatusReset(List<Object> newList){
        if (newList != null && !newList.isEmpty()){
            if (tempSaveGsStatus != null && !tempSaveGsStatus.isEmpty()){
                List<UserCourseClassBean.DataBean.CsBean> removeGsList = null;
                for (int i = 0 ; i < newList.size();i++){
                    UserCourseClassBean.DataBean.CsBean newBean = (UserCourseClassBean.DataBean.CsBean) newList.get(i);
                    for (int i1 = 0; i1< tempSaveGsStatus.size();i1++){
                        Object obj = tempSaveGsStatus.get(i1);
                        if (obj instanceof UserCourseClassBean.DataBean.CsBean){
                            UserCourseClassBean.DataBean.CsBean oldBean = (UserCourseClassBean.DataBean.CsBean) obj;
                            if (oldBean.get_id().equals(newBean.get_id())){
                                if (removeGsList == null)
                                    removeGsList = new ArrayList<>();
                                newBean.setListGs(oldBean.getListGs());
                                removeGsList.add(oldBean);
                                tempSaveGsStatus.set(i1, newBean);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * The guard stops a second call from overwriting the saved normal list with the selection
     * view. The display becomes listSelect followed by tempSaveGsStatus.
     */
    public void showIsCheckData(){
        if (!isShowIsCheck){
            if (tempSaveList == null){
                tempSaveList = new ArrayList<>();
            }
            tempSaveList.clear();
            tempSaveList.addAll(list);
            list.clear();
            list.addAll(listSelect);
            list.addAll(tempSaveGsStatus);
            isShowIsCheck = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Restores the list saved by showIsCheckData; it does nothing unless that view is active.
     */
    public void hideNotCheckData(){
        if (isShowIsCheck){
                list.clear();
                list.addAll(tempSaveList);
                tempSaveList.clear();
                isShowIsCheck = false;
                notifyDataSetChanged();
        }
    }
    private SelectCourseFragment fragment;
    @Override
    public CourseSelectAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.item_course_select, null);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(CourseSelectAdapter.VH holder, int position) {
        Object obj = list.get(position);
        String id = "";
        String name = null;

        // Holders are recycled, so both listeners are pointed at this row's object on every bind.
        holder.ckListener.setData(obj);
        holder.onClickItem.setData(obj,holder);
        if (type == 2){
            UserCourseClassBean.DataBean.GsBean gsBean = (UserCourseClassBean.DataBean.GsBean) obj;
            long time  =gsBean.getV_time();
            id = gsBean.getGid();
            name = gsBean.getName();
            // A v_time of 0 or one not yet passed shows the archived label only when status is
            // "END"; a null status shows nothing. A past v_time shows the expired label whatever
            // the status is.
            if (time == 0 ||  time >= System.currentTimeMillis()){
                if (gsBean.getStatus() != null && gsBean.getStatus().equals("END")){
                    holder.tvEnd.setText("已归档");
                    holder.tvEnd.setVisibility(View.VISIBLE);
                }else {
                    holder.tvEnd.setVisibility(View.GONE);
                }
            }else {
                holder.tvEnd.setText("已过期");
                holder.tvEnd.setVisibility(View.VISIBLE);
            }
        }else if (type == 1){

            UserCourseClassBean.DataBean.CsBean csBean = (UserCourseClassBean.DataBean.CsBean) obj;
            id = csBean.get_id();
            name = csBean.getTitle();
            setMarkText(holder,csBean);
        }
        boolean isCheck = isCheck(id);
        // The listener is detached while the box is set from the selection state. Otherwise the
        // programmatic change would add or remove the item in listSelect and call setCheckAll.
        holder.ck.setOnCheckedChangeListener(null);
        holder.ck.setChecked(isCheck);
        holder.ck.setOnCheckedChangeListener(holder.ckListener);
        holder.tvName.setText(getTextStyleTxt(name));
    }
    /**
     * Colours the first occurrence of the fragment's search key red. For example, the name "Math
     * 101" with key "th" is coloured from index 2 to 4. A null or empty name becomes "".
     */
    private CharSequence getTextStyleTxt(String allStr){
        CharSequence txt = allStr;
        if (!TextUtils.isEmpty(allStr)){
            String key = fragment.getSearchKey();
            if (!TextUtils.isEmpty(key)){
                SpannableStringBuilder style=new SpannableStringBuilder(allStr);
                int startIndex = allStr.indexOf(key);
                if (startIndex != -1){
                    int endIndex = startIndex+key.length();
                    style.setSpan(new ForegroundColorSpan(Color.RED),startIndex,endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt = style;
                }
            }
        }else {
            txt = "";
        }
        return txt;
    }

    /**
     * A course with no class sub-list gets the R.string.def label in black; one with classes gets
     * R.string.cus in the top-bar blue.
     */
    private void setMarkText(VH vh,UserCourseClassBean.DataBean.CsBean csBean){
        if (csBean.getListGs()== null || csBean.getListGs().isEmpty()){
            vh.tvMark.setText(context.getString(R.string.def));
            vh.tvName.setTextColor(context.getResources().getColor(R.color.color_font_black));
        }else {
            vh.tvMark.setText(context.getString(R.string.cus));
            vh.tvName.setTextColor(context.getResources().getColor(R.color.color_blue_topBar));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Takes a course id and its chosen classes, where a null list becomes an empty one. It drops
     * the first plain selection entry for that course, then puts the class list on the displayed
     * course with that id and adds it to tempSaveGsStatus once. A course that is not displayed is
     * only removed from listSelect. It redraws in every case.
     */
    public void addToCs(String id , List<UserCourseClassBean.DataBean.GsBean> temp){
        if (temp == null)
            temp = new ArrayList<>();

        //从勾选的列表删除,因为要移到标记列表
        for ( int i = 0 ; i < listSelect.size();i++){
            Object obj = listSelect.get(i);
            if (obj instanceof UserCourseClassBean.DataBean.CsBean){
                UserCourseClassBean.DataBean.CsBean csBean = (UserCourseClassBean.DataBean.CsBean) obj;
                if (csBean.get_id().equals(id)){
                    listSelect.remove(obj);
                    break;
                }
            }
        }

        for (Object object : list){
            if (!(object instanceof UserCourseClassBean.DataBean.CsBean)){
                continue;
            }
            UserCourseClassBean.DataBean.CsBean csBean = (UserCourseClassBean.DataBean.CsBean)object;
            if (csBean.get_id() != null && csBean.get_id().equals(id)){
                csBean.setListGs(temp);
                if (temp == null){
                    tempSaveGsStatus.remove(object);
                }else if (!tempSaveGsStatus.contains(object)){
                    tempSaveGsStatus.add(object);
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Row views plus one reusable checkbox listener and one reusable click listener per holder.
     */
    class VH extends RecyclerView.ViewHolder{
        private View imgArrow;
        private CheckBox ck;
        private TextView tvEnd;
        private TextView tvName;
        private TextView tvMark;
        private CKListener ckListener;
        private View ckLayout;
        private OnClickItem onClickItem;

        public VH(View itemView) {
            super(itemView);
            imgArrow = itemView.findViewById(R.id.imgArrow);
            ck = (CheckBox) itemView.findViewById(R.id.ck);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvMark = (TextView) itemView.findViewById(R.id.tvMark);
            tvEnd = (TextView) itemView.findViewById(R.id.tvEnd);

            ckListener = new CKListener();
            ck.setOnCheckedChangeListener(ckListener);
            ckLayout = itemView.findViewById(R.id.ckLayout);
            onClickItem = new OnClickItem();
            itemView.setOnClickListener(onClickItem);
            // Tapping the checkbox area toggles the box, which fires CKListener just like a direct
            // tap.
            ckLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ck.setChecked(!ck.isChecked());
                }
            });

            // Class rows never open a sub-list, so the arrow and mark are hidden while keeping
            // their space.
            if (type == 2){
                imgArrow.setVisibility(View.INVISIBLE);
                tvMark.setVisibility(View.INVISIBLE);
            }
        }
    }

    class OnClickItem implements View.OnClickListener{
        private CourseSelectAdapter.VH vh;
        private Object obj;
        public void setData(Object obj,CourseSelectAdapter.VH vh){
            this.vh = vh;
            this.obj = obj;
        }

        /**
         * For a class row, a tap toggles the checkbox. For a course row, it opens the class picker
         * for that course and passes its id and current classes, with request code 1111. The
         * context must be an Activity for the cast.
         */
        @Override
        public void onClick(View v) {
            if (type == 2){
                if (vh.ck.isChecked()){
                    vh.ck.setChecked(false);
                }else
                vh.ck.setChecked(true);
            }else if (type == 1){
             UserCourseClassBean.DataBean.CsBean csBean   = (UserCourseClassBean.DataBean.CsBean) this.obj;
                ((Activity)context).startActivityForResult(CourseSelectActivity.getJumpIntent(context,csBean.get_id(),(ArrayList) csBean.getListGs()),1111);
            }
        }
    }


    /**
     * Plainly checked classes or courses, matched by id rather than by object identity in most
     * checks.
     */
    private ArrayList<Object> listSelect = new ArrayList<>();
    /**
     * Courses that carry a non-empty class sub-list; isCheck ignores them, so their checkbox shows
     * unchecked.
     */
    private List<Object> tempSaveGsStatus = new ArrayList<>();

    public ArrayList<Object> getListSelect() {
        return listSelect;
    }

    /**
     * Sorts preselected items by appending to the existing lists without clearing them: courses
     * with classes go to tempSaveGsStatus, and other courses and all classes go to listSelect.
     */
    public void resetStatus(List<Object> list1){
        if (list1 != null){
            for (Object obj : list1){
                if (obj instanceof UserCourseClassBean.DataBean.CsBean){
                    UserCourseClassBean.DataBean.CsBean crs = (UserCourseClassBean.DataBean.CsBean)obj;
                    if (crs.getListGs() != null && !crs.getListGs().isEmpty()){
                        tempSaveGsStatus.add(crs);
                    }else {
                        listSelect.add(crs);
                    }
                }else if (obj instanceof UserCourseClassBean.DataBean.GsBean){
                    listSelect.add(obj);
                }
            }
        }
    }

    /**
     * Linear search of listSelect by course _id or class gid.
     */
    private boolean isCheck(String id){
        for (int i = 0 ; i < listSelect.size(); i++){
            Object obj = listSelect.get(i);
            String thisId = "";
            if (obj instanceof UserCourseClassBean.DataBean.CsBean){
                UserCourseClassBean.DataBean.CsBean csBean = (UserCourseClassBean.DataBean.CsBean) obj;
                thisId = csBean.get_id();
            }else if (obj instanceof UserCourseClassBean.DataBean.GsBean){
                UserCourseClassBean.DataBean.GsBean gsBean = (UserCourseClassBean.DataBean.GsBean)obj;
                thisId = gsBean.getGid();
            }
            if (id.equals(thisId))
                return true;
        }
        return false;
    }

    /**
     * false 取消全选 true全选
     * @param isCheckAll 是否勾选
     */
    public void checkAll(boolean isCheckAll){
        if (isCheckAll){
            List<Object> temp  = null;
            for (int i = 0 ; i < list.size();i++){
                Object obj = list.get(i);
                String eqId = "",id = "";
                for (int j = 0 ; j < listSelect.size();j++){
                    Object eqB = listSelect.get(j);
                    if (eqB instanceof UserCourseClassBean.DataBean.CsBean){
                        UserCourseClassBean.DataBean.CsBean csBean = (UserCourseClassBean.DataBean.CsBean)eqB;
                        UserCourseClassBean.DataBean.CsBean o = (UserCourseClassBean.DataBean.CsBean)obj;
                         eqId = csBean.get_id();
                          id = o.get_id();
                    }else if (eqB instanceof UserCourseClassBean.DataBean.GsBean) {
                        UserCourseClassBean.DataBean.GsBean gsBean = (UserCourseClassBean.DataBean.GsBean) eqB;
                        UserCourseClassBean.DataBean.GsBean o = (UserCourseClassBean.DataBean.GsBean)obj;
                         eqId = gsBean.getGid();
                         id = o.getGid();
                    }
                    boolean ck = eqId.equals(id);
                    if (ck){
                        if (temp == null)
                            temp = new ArrayList<>();
                        temp.add(obj);
                    }
                }
            }
            if (temp != null)
            listSelect.removeAll(temp);
            listSelect.addAll(list);
            tempSaveGsStatus.clear();
        }else {
            listSelect.clear();
            tempSaveGsStatus.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with a matching id and reports whether one was found.
     */
    private boolean removeFromId(String id){
        for (int i = 0 ; i < listSelect.size(); i++){
            Object o = listSelect.get(i);
            String thisId = "";
            if (o instanceof UserCourseClassBean.DataBean.CsBean){
                UserCourseClassBean.DataBean.CsBean csBean = (UserCourseClassBean.DataBean.CsBean) o;
                thisId = csBean.get_id();
            }else if (o instanceof UserCourseClassBean.DataBean.GsBean){
                UserCourseClassBean.DataBean.GsBean gsBean = (UserCourseClassBean.DataBean.GsBean)o;
                thisId = gsBean.getGid();
            }
            if (thisId.equals(id)){
                listSelect.remove(o);
                return true;
            }
        }
        return false;
    }

    class CKListener implements CompoundButton.OnCheckedChangeListener{
        private Object obj;
        public void setData(Object obj){
            this.obj = obj;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
             if (obj != null){
                if (isChecked){
                    listSelect.add(0,obj);
                }else {
                    String thisId = "";

                    if (obj instanceof UserCourseClassBean.DataBean.CsBean){
                        UserCourseClassBean.DataBean.CsBean cs = (UserCourseClassBean.DataBean.CsBean)obj;
                        thisId = cs.get_id();
                    }else if (obj instanceof UserCourseClassBean.DataBean.GsBean){
                        UserCourseClassBean.DataBean.GsBean gs = (UserCourseClassBean.DataBean.GsBean)obj;
                        thisId = gs.getGid();
                    }
                    removeFromId(thisId);
                }

                fragment.setCheckAll();
            }
        }
    }
}
