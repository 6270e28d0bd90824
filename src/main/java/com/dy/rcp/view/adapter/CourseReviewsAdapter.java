/*
 * Shows one multi-line row per review item: its ordinal, its open period and whether a submission
 * exists. getTimeText builds the period from the first timeGroup entry, using a single
 * SimpleDateFormat that the adapter holds. One purchase flag, shared by all rows, only decides the
 * text colour.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 课程评测列表：每份评测一行，显示序号、开放时间（timeGroup的第一段"起,止"毫秒）
 * 和本人是否已提交；未购买时文字为灰色
 */
public class CourseReviewsAdapter extends SimpleAdapter<ReviewsItem> {
    private boolean mHasPurchased;
    /**
     * Shared by all rows. It formats in the device's default locale and time zone.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public CourseReviewsAdapter(Context context, boolean hasPurchased) {
        super(context, null);
        this.mHasPurchased = hasPurchased;
    }

    public void changeData(List<ReviewsItem> list) {
        // Swaps the list reference without notifying, so the rows change on the next
        // notifyDataSetChanged. A null list becomes an empty one.
        this.mData = list == null ? new ArrayList<ReviewsItem>() : list;
    }

    public void changePurchased(boolean hasPurchased) {
        // Only the colour depends on this flag, and only rows bound after the change pick it up.
        this.mHasPurchased = hasPurchased;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.rcpui_item_text, parent, false);
            tv.setMinHeight(ScreenUtil.dip2px(mContext, 56));
            // Multi-line, so the ordinal, the period and the status can each take their own line.
            tv.setSingleLine(false);
        }
        ReviewsItem item = getItem(position);
        // The ordinal is position + 1, so the first row reads "评测 1".
        StringBuilder sb = new StringBuilder("评测 ").append(position + 1);
        String time = getTimeText(item);
        if (time != null) {
            sb.append("\n开放时间：").append(time);
        }
        // A row counts as submitted only when extra, its record and the record's submitTime are
        // all non-null. A null anywhere in that chain gives 未提交.
        boolean submitted = item.getExtra() != null && item.getExtra().getRecord() != null
                && item.getExtra().getRecord().getSubmitTime() != null;
        sb.append(submitted ? "\n已提交" : "\n未提交");
        tv.setText(sb.toString());
        tv.setTextColor(mContext.getResources().getColor(mHasPurchased ? R.color.color_font_black : R.color.color_font_grey));
        return tv;
    }

    /**
     * "起 ~ 止"，没有时间段或格式不对时为null
     */
    private String getTimeText(ReviewsItem item) {
        if (item.getTimeGroup() == null || item.getTimeGroup().isEmpty() || item.getTimeGroup().get(0) == null) {
            return null;
        }
        // Only the first two comma-separated parts are used. "100,200,300" keeps 100 and 200,
        // while "100" alone has one part and gives null.
        String[] times = item.getTimeGroup().get(0).split(",");
        if (times.length < 2) {
            return null;
        }
        // Each part is trimmed before parsing. A non-numeric part such as "abc" throws
        // NumberFormatException, and the row then leaves out its period line.
        try {
            return mFormat.format(new Date(Long.parseLong(times[0].trim()))) + " ~ "
                    + mFormat.format(new Date(Long.parseLong(times[1].trim())));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
