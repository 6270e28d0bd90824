/*
 * Shows a full-screen popup with a translucent backdrop that lists courses, with a synthetic
 * all-courses row placed first, and reports the row the user taps to OnSelectCourseListener. The
 * first setData call builds the shared list and the adapter. Every later setData or replace call
 * refills that same list in place and re-checks the row whose id matches checkId. The outer class
 * and the nested adapter share both the list and checkId. A row tap checks only that row, stores
 * its id, dismisses the popup and redraws the rows, so the choice carries over to the next data.
 */
package com.dy.imsa.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.AlertListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlertSelectCourseDialog extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View rootView;
    private ListView listView;
    private SelectCourseAdapter adapter;
    private OnSelectCourseListener onSelectCourseListener;
    /**
     * Created once by the first setData call and handed to the adapter; replace clears and refills
     * this same instance, so reassigning it would leave the adapter showing stale rows.
     */
    private List<AlertListBean.CrsBean> list;

    private TextView tvDetail;

    /**
     * Id of the checked row: set to ALL_COURSE by the first setData, changed by a row tap, and
     * read by replace to carry the selection over to new data.
     */
    String checkId;
    /**
     * Id given to the synthetic first row; getView matches it to show the localized title instead
     * of the bean's own title.
     */
    public final static String ALL_COURSE = "allCourse";

    public AlertSelectCourseDialog(Context context) {
        super(context);
        this.context = context;
        rootView = View.inflate(context, R.layout.dialog_alert_select_course, null);
        setContentView(rootView);
        initView();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);            // 对话框的宽度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);           // 对话框的高度
        setAnimationStyle(R.style.SelectCourseDialogAnimation);   // 对话框的动画
        setFocusable(true);                                        // 按物理键的背景键盘，有反映
        ColorDrawable dw = new ColorDrawable(0x40000000);         // 背景空间为半透明
        setBackgroundDrawable(dw);
        // Taps that reach the root view rather than a row dismiss the popup without notifying the
        // listener.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.listView);
        tvDetail = (TextView) rootView.findViewById(R.id.tv_detail);
    }

    /**
     * A null map is ignored and the current rows stay as they are. Otherwise the map's values
     * become rows in the order its key set iterates, so a HashMap gives no fixed row order.
     */
    public void setData(Map<String, AlertListBean.CrsBean> crsMap) {
        if (crsMap != null) {
            List<AlertListBean.CrsBean> list = getCrsBeen(crsMap);
            setData(list);
        }
    }

    @NonNull
    private List<AlertListBean.CrsBean> getCrsBeen(Map<String, AlertListBean.CrsBean> crsMap) {
        Set<String> set = crsMap.keySet();
        Iterator<String> iterator = set.iterator();
        List<AlertListBean.CrsBean> list = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            AlertListBean.CrsBean entity = crsMap.get(key);
            list.add(entity);
        }
        return list;
    }

    /**
     * Only the first call builds the list and adapter and resets the selection to the all-courses
     * row; once this.list exists, the call goes to replace, which keeps the earlier selection.
     */
    public void setData(List<AlertListBean.CrsBean> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
            if (list == null) {
                list = new ArrayList<>();
            }
            this.list.clear();
            // 添加全部课程
            AlertListBean.CrsBean crsBean = new AlertListBean.CrsBean();
            crsBean.setTitle(context.getString(R.string.allCourse));
            crsBean.set_id(ALL_COURSE);
            // The all-courses row is inserted into the caller's own list before it is copied, so a
            // caller holding that list sees the extra first element.
            list.add(0, crsBean);
            crsBean.setCheck(true);
            this.list.addAll(list);
            checkId = ALL_COURSE;
            adapter = new SelectCourseAdapter(context, this.list);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            replace(list);
        }
    }

    public void replace(HashMap<String, AlertListBean.CrsBean> map) {
        List<AlertListBean.CrsBean> l = getCrsBeen(map);
        replace(l);
    }

    /**
     * A null list counts as empty, leaving only the all-courses row. Before the first setData the
     * adapter is null and the call falls back to setData; after that, the all-courses row is
     * prepended to the given list and the previous selection is restored.
     */
    public void replace(List<AlertListBean.CrsBean> list) {
        boolean isCheck = false;
        if (list == null) {
            list = new ArrayList<>();
        }
        if (adapter == null) {
            setData(list);
        } else {
            AlertListBean.CrsBean crsBean = new AlertListBean.CrsBean();
            crsBean.setTitle(context.getString(R.string.allCourse));
            crsBean.set_id(ALL_COURSE);
            list.add(0, crsBean);
            // 在新数据中恢复之前选中的课程
            for (AlertListBean.CrsBean bean : list) {
                if (bean.get_id().equals(checkId)) {
                    isCheck = true;
                    bean.setCheck(true);
                }
            }
            if (!isCheck)
                crsBean.setCheck(true);
            this.list.clear();
            this.list.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public OnSelectCourseListener getOnSelectCourseListener() {
        return onSelectCourseListener;
    }

    public void setOnSelectCourseListener(OnSelectCourseListener onSelectCourseListener) {
        this.onSelectCourseListener = onSelectCourseListener;
    }

    public interface OnSelectCourseListener {
        void select(AlertListBean.CrsBean item);
    }


    public void showContent() {
        listView.setVisibility(View.VISIBLE);
        tvDetail.setVisibility(View.GONE);
    }

    public void showNotData() {
        listView.setVisibility(View.GONE);
        tvDetail.setVisibility(View.VISIBLE);
    }

    // 课程列表的适配器
    class SelectCourseAdapter extends BaseAdapter {
        List<AlertListBean.CrsBean> list;
        Context context;

        public SelectCourseAdapter(Context context, List<AlertListBean.CrsBean> list1) {
            this.list = list1;
            this.context = context;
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

        /**
         * Row views are recycled: a new one gets its holder and click listener once, and a reused
         * one gets them back from its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_select_course, null);
                vh = new ViewHolder();
                vh.ckName = (TextView) convertView.findViewById(R.id.ck_name);
                vh.imgHook = (ImageView) convertView.findViewById(R.id.img_hook);
                vh.onClickCourse = new OnClickCourse();
                convertView.setOnClickListener(vh.onClickCourse);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            AlertListBean.CrsBean entity = list.get(position);
            // The row index is stored on the bean so that a tap can later scroll the list back to
            // it.
            entity.setPosition(position);
            // The row's single click listener is rebound to whichever bean the row now shows, so a
            // tap acts on the visible bean and not on the one first bound to the view.
            vh.onClickCourse.entity = entity;
            if (entity.getCheck()) {
                vh.imgHook.setVisibility(View.VISIBLE);
                vh.ckName.setEnabled(true);
            } else {
                vh.imgHook.setVisibility(View.GONE);
                vh.ckName.setEnabled(false);
            }
            if (entity.get_id().equals(ALL_COURSE)) {
                vh.ckName.setText(context.getString(R.string.allCourse));
            } else
                vh.ckName.setText(entity.getTitle() == null ? "" : entity.getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView ckName;
            ImageView imgHook;
            OnClickCourse onClickCourse;
        }

        class OnClickCourse implements View.OnClickListener {
            AlertListBean.CrsBean entity;

            @Override
            public void onClick(View v) {
                if (entity != null) {
                    if (getOnSelectCourseListener() != null) {
                        getOnSelectCourseListener().select(entity);
                    }
                    // The loop variable hides the field, so inside the loop this.entity is the
                    // tapped bean and entity is the bean being visited.
                    for (AlertListBean.CrsBean entity : list) {
                        if (this.entity != entity)
                            entity.setCheck(false);
                        else
                            entity.setCheck(true);
                    }
                    checkId = this.entity.get_id();
                    dismiss();
                    // Here entity is the field again, the tapped bean, and its stored position
                    // moves the list to that row.
                    listView.setSelection(entity.getPosition());
                    notifyDataSetChanged();
                }
            }
        }
    }
}
