/*
 * Shows each time-line entry, with its formatted time and its title, in a recycled row built from
 * the list the caller hands to SimpleAdapter.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.TimeLineBean;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Tools;

import java.util.List;

/**
 * Rows of a course's learning time line: when and what was learned.
 */
public class TimeLineAdapter extends SimpleAdapter<TimeLineBean.TimeLine> {

    public TimeLineAdapter(Context context, List<TimeLineBean.TimeLine> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated once per row view and then reused. The child views are looked up again on
            // every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_time_line, parent, false);
        }
        // getTime is formatted by Tools.formatMilliseconds2Time with a pattern precise to the
        // minute.
        TimeLineBean.TimeLine item = getItem(position);
        ((TextView) convertView.findViewById(R.id.time_line_item_time))
                .setText(Tools.formatMilliseconds2Time(item.getTime(), "yyyy-MM-dd HH:mm"));
        ((TextView) convertView.findViewById(R.id.time_line_item_title)).setText(item.getTitle());
        return convertView;
    }
}
