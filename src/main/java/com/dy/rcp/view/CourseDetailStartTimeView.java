/*
 * Lists course start times as a vertical stack of rows, one per map entry whose id is set. setData
 * clears the old rows and asks getEntityView for each value in the map's iteration order.
 * getEntityView inflates a row holding the entry name and a date range built by getTime.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CourseDetailStartTimeView extends LinearLayout {
    public CourseDetailStartTimeView(Context context) {
        this(context, null);
    }

    public CourseDetailStartTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseDetailStartTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);

    }

    public void setData(HashMap<String, NewlyCourseDetailBean.Recent> group) {
        // A null or empty map leaves existing rows in place, since removeAllViews is only reached
        // for a non-empty map.
        if (group != null && !group.isEmpty()) {
            removeAllViews();
            Set<String> set = group.keySet();
            Iterator<String> iterator = set.iterator();
            // Keys serve only to reach values; row order follows HashMap iteration, not key or
            // time order.
            List<NewlyCourseDetailBean.Recent> list = new ArrayList<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                list.add(group.get(key));
            }
            for (int i = 0; i < list.size(); i++) {
                View view = getEntityView(list.get(i));
                if (view != null) {
                    addView(view);
                }
            }
        }
    }

    private View getEntityView(NewlyCourseDetailBean.Recent recent) {
        View view = null;
        // Entries without an id produce no row, and setData skips the null result.
        if (recent.get_id() != null) {
            view = View.inflate(getContext(), R.layout.item_course_start_time_layout, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_title.setText(recent.getName());
            // The time span comes from the start and end values of the class object inside the
            // entry's ext.
            tv_time.setText(getTime(recent.getExt().getClassX().getStart_time(), recent.getExt().getClassX().getEnd_time()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A 5dp top margin, converted to pixels, spaces each row from the one above.
            params.setMargins(0, ScreenUtil.dip2px(getContext(), 5), 0, 0);
            view.setLayoutParams(params);
        }
        return view;
    }

    /**
     * Created on first use by getTime and reused for every later row.
     */
    SimpleDateFormat format;

    private String getTime(long start, long end) {
        if (format == null) {
            // Uses the default locale and time zone, so the same timestamps can print as different
            // days on devices in different zones.
            format = new SimpleDateFormat("yyyy-MM-dd");
        }
        // Both values are taken by Date as epoch milliseconds; the result reads "start ~ end",
        // each part as year-month-day.
        String time1 = format.format(new Date(start));
        String time2 = format.format(new Date(end));

        return time1 + " ~ " + time2;
    }
}
