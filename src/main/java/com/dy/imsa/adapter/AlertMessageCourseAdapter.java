/*
 * Shows a single-choice list of courses in a RecyclerView, built from a map of course beans with
 * an extra "allCourse" row put first. The constructor and refresh both run setData, which copies
 * the map's values into crsList and then sets the check flags from the course id given to the
 * constructor. Binding colours the checked row with the theme colour and hands each row's bean to
 * that row's click handler. A click on an unchecked row moves the check to it, tells the listener
 * and redraws every row.
 */
package com.dy.imsa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.AlertListBean;
import com.dy.imsa.view.dialog.AlertSelectCourseDialog;
import com.dy.sdk.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlertMessageCourseAdapter extends RecyclerView.Adapter<AlertMessageCourseAdapter.AlertMessageCourseViewHolder> {
    private List<AlertListBean.CrsBean> crsList;
    private Context context;
    private Map<String, AlertListBean.CrsBean> crsMap;
    private AlertListBean.CrsBean currentSelectCrs;
    /**
     * Id given to the constructor. refresh reuses it, so a refresh puts the check back on this
     * course, or on the all-course row if the course is gone, and drops any selection made by
     * clicking.
     */
    private String selectCrsId;

    public AlertMessageCourseAdapter(Context context, Map<String, AlertListBean.CrsBean> crsMap, String selectCrsId) {
        this.context = context;
        this.crsMap = crsMap == null ? new HashMap<>() : crsMap;
        this.selectCrsId = selectCrsId;
        setData(this.crsMap);
    }

    private void setData(Map<String, AlertListBean.CrsBean> crsMap) {
        mapToList(crsMap == null ? new HashMap<>() : crsMap);
        initData();
    }

    /**
     * Runs after mapToList and inserts a new bean with id "allCourse" at index 0 on every call.
     * Example: selectCrsId "c2" with courses c1 and c2 gives [allCourse, c1, c2] with only c2
     * checked. An id that matches no row, or a null, empty or "allCourse" id, checks only the
     * all-course row.
     */
    private void initData() {
        AlertListBean.CrsBean crsBean = new AlertListBean.CrsBean();
        crsBean.set_id("allCourse");
        crsList.add(0, crsBean);
        if (selectCrsId != null && !selectCrsId.isEmpty() && !selectCrsId.equals("allCourse")) {
            boolean isSet = false;
            for (AlertListBean.CrsBean crs : crsList) {
                if (crs.get_id().equals(selectCrsId)) {
                    isSet = true;
                    crs.setCheck(true);
                }else crs.setCheck(false);
            }
            if (!isSet) {
                crsBean.setCheck(true);
            }
        } else {
            for (AlertListBean.CrsBean crs : crsList) {
                crs.setCheck(false);
            }
            crsBean.setCheck(true);
        }
    }

    /**
     * Copies the keys first and then looks up each value, so rows follow the map's key iteration
     * order. Null values are skipped, and crsList is reused rather than replaced.
     */
    private void mapToList(Map<String, AlertListBean.CrsBean> crsMap) {
        Set<String> set = crsMap.keySet();
        Iterator<String> iterator = set.iterator();
        List<String> listKey = new ArrayList<>();
        while (iterator.hasNext()) {
            listKey.add(iterator.next());
        }
        if (crsList == null) {
            crsList = new ArrayList<>();
        }
        crsList.clear();
        for (String key : listKey) {
            AlertListBean.CrsBean crsBean = crsMap.get(key);
            if (crsBean != null) {
                crsList.add(crsBean);
            }
        }
    }

    /**
     * Rebuilds the rows from a new map and redraws all of them; a null map gives just the
     * all-course row.
     */
    public void refresh(Map<String, AlertListBean.CrsBean> crsMap) {
        setData(crsMap);
        notifyDataSetChanged();
    }

    @Override
    public AlertMessageCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_alert_message_course, null);
        AlertMessageCourseViewHolder vh = new AlertMessageCourseViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(AlertMessageCourseViewHolder vh, int position) {
        AlertListBean.CrsBean currentCrs = crsList.get(position);
        // The all-course row has no title of its own, so its label comes from a string resource.
        if (currentCrs.get_id().equals("allCourse")) {
            vh.tv.setText(context.getString(R.string.allCourse));
        } else {
            vh.tv.setText(currentCrs.getTitle());
        }
        // Each bind records the row index on the bean and points the holder's click handler at
        // this bean, since a holder is reused for different rows.
        currentCrs.setPosition(position);
        vh.onClickCourse.crsBean=currentCrs;
        // currentSelectCrs is set when the checked row is bound or clicked. The click handler
        // clears the check of every other row.
        if (currentCrs.getCheck()){
            currentSelectCrs=currentCrs;
            vh.contentView.setBackgroundColor(ThemeUtil.getThemeColor(context));
            vh.tv.setEnabled(true);
        }else {
            vh.contentView.setBackgroundColor(0xFFFFFFFF);
            vh.tv.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return crsList.size();
    }

    class AlertMessageCourseViewHolder extends RecyclerView.ViewHolder{
        private View contentView;
        private TextView tv;
        private OnClickCourse onClickCourse;

        public AlertMessageCourseViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            tv = (TextView) itemView.findViewById(R.id.tvCourseName);
            onClickCourse = new OnClickCourse();
            contentView.setOnClickListener(onClickCourse);
        }
    }

    class OnClickCourse implements View.OnClickListener{
        AlertListBean.CrsBean crsBean;

        @Override
        public void onClick(View v) {
            // A click on the row that is already checked does nothing, so the listener only hears
            // of a real change. The loop clears every other row, and notifyDataSetChanged repaints
            // all the backgrounds.
            if (!crsBean.getCheck()){
                if (currentSelectCrs != null) {
                    currentSelectCrs.setCheck(false);
                }
                for (AlertListBean.CrsBean crs : crsList) {
                    crs.setCheck(false);
                }
                crsBean.setCheck(true);
                currentSelectCrs = crsBean;
                if (onSelectCourseListener != null) {
                    onSelectCourseListener.select(crsBean);
                }
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Optional. When it is null, clicks still move the check but no one is told.
     */
    AlertSelectCourseDialog.OnSelectCourseListener onSelectCourseListener;
    public void setOnSelectCourseListener(AlertSelectCourseDialog.OnSelectCourseListener onSelectCourseListener) {
        this.onSelectCourseListener = onSelectCourseListener;
    }
}
