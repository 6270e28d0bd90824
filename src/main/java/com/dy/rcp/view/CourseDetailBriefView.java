/*
 * Shows the brief block of a course detail page: a suitable-audience row, a class-hour row and a
 * start-time list, each hidden when its data is empty. setData feeds the three parts in turn
 * through setSuitable, setPeriod and setStartTime, and each of these can also be called alone
 * because each decides its own visibility. The start-time part is handed to a nested
 * CourseDetailStartTimeView, which builds one row per entry.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseDetailBriefView extends LinearLayout {
    /**
     * The inflated layout; it is the only child this view adds, and every other view field points
     * into it.
     */
    View rootView;
    private TextView tv_suitable;
    private TextView tv_suitable_des;
    private View tv_suiable_layout;

    private TextView tv_period;
    private TextView tv_period_des;
    private View tv_period_Layout;

    private CourseDetailStartTimeView courseDetailStartTimeView;


    public CourseDetailBriefView(Context context) {
        this(context, null);
    }

    public CourseDetailBriefView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseDetailBriefView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated with a null parent, so the layout root's own layout attributes are not applied;
        // addView below attaches it with default parameters.
        rootView = View.inflate(getContext(), R.layout.fit_person_layout, null);

        tv_suitable = (TextView) rootView.findViewById(R.id.tv_title);
        tv_suitable_des = (TextView) rootView.findViewById(R.id.tvTitleDes);
        tv_suiable_layout = rootView.findViewById(R.id.tvTitleLayout);

        tv_period = (TextView) rootView.findViewById(R.id.tv_fit);
        tv_period_des = (TextView) rootView.findViewById(R.id.tvFitDes);
        tv_period_Layout = rootView.findViewById(R.id.tvFitLayout);

        courseDetailStartTimeView = (CourseDetailStartTimeView) rootView.findViewById(R.id.courseStartTimeView);

        addView(rootView);
    }

    /**
     * 设置课程详情简介
     *
     * @param suitable
     * @param period
     * @param hashMap
     */
    public void setData(List<String> suitable, double period, HashMap<String, NewlyCourseDetailBean.Recent> hashMap) {
        viewEnable(suitable, period, hashMap);
    }

    private void viewEnable(List<String> suitable, double period, HashMap<String, NewlyCourseDetailBean.Recent> hashMap) {
        //适合人群
        setSuitable(suitable);
        //学时
        setPeriod(period);
        //开课时间
        setStartTime(hashMap);
    }

    /**
     * 设置适合人群
     *
     * @param suitable
     */
    public void setSuitable(List<String> suitable) {
        // Entries are trimmed and blank ones dropped only to decide whether any audience text
        // exists; for example [" ", ""] hides the row, while ["学生", ""] shows it.
        List<String> list = new ArrayList<String>();
        if (suitable != null) {
            for (int i = 0; i < suitable.size(); i++) {
                String str = suitable.get(i);
                str = str.trim();
                if (!str.equals("")) {
                    list.add(str);
                }
            }
        }
        if (list == null || list.isEmpty()) {
            tv_suiable_layout.setVisibility(View.GONE);
        } else {
            tv_suiable_layout.setVisibility(View.VISIBLE);
            // The original list is passed on, not the trimmed one, so the joined text keeps each
            // entry as given.
            setSuitablePerson(suitable);
        }
    }

    /**
     * 设置学时
     *
     * @param period
     */
    public void setPeriod(double period) {
        // Only an exact zero hides the row; any other value, negative included, shows it.
        if (period == 0) {
            tv_period_Layout.setVisibility(View.GONE);
        } else {
            tv_period_Layout.setVisibility(View.VISIBLE);
            tv_period.setText(getContext().getString(R.string.classHour));
            // The cast drops the fraction, so 2.9 is shown as "2学时".
            tv_period_des.setText((int) period + "学时");
        }
    }

    /**
     * 设置开课时间
     *
     * @param startTime
     */
    public void setStartTime(HashMap<String, NewlyCourseDetailBean.Recent> startTime) {
        // Only the entry for the first key in HashMap iteration order is checked. If its id is
        // null, the whole row hides even when other entries have ids. A shown row gets the map.
        if (startTime == null || startTime.isEmpty() ||
                startTime.get(startTime.keySet().iterator().next()).get_id() == null) {
            // The nested view keeps whatever rows it already had; they are only hidden, not
            // cleared.
            courseDetailStartTimeView.setVisibility(GONE);
        } else {
            courseDetailStartTimeView.setVisibility(VISIBLE);
            courseDetailStartTimeView.setData(startTime);
        }
    }

    /**
     * 适合人群
     *
     * @param suitable
     */
    private void setSuitablePerson(List<String> suitable) {
        // Stays null for a null or empty list, and then neither text view is touched, so any
        // earlier text remains.
        StringBuffer str = null;
        if (suitable == null || suitable.isEmpty()) {

        } else {
            str = new StringBuffer();
            for (int i = 0; i < suitable.size(); i++) {
                if (suitable.get(i).equals("")) {

                } else {
                    // The separator goes only between kept entries, so ["学生", "", "教师"] becomes
                    // "学生、教师".
                    if (str.length() > 0) {
                        str.append("、");
                    }
                    str.append(suitable.get(i));
                }
            }
        }
        if (str != null) {
            tv_suitable_des.setText(str.toString());
            tv_suitable.setText(getContext().getString(R.string.suitableFor));
        }
    }

}
