/*
 * Lists the papers of a question bank. Each row shows the paper name, its last submission time and
 * an action label. One hasPurchased flag, set together with the list in changeData, chooses the
 * same action label for every row.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.QBTestItem;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

/**
 * Papers of a question bank: the name, the last submission, and what a click does (answer the
 * paper once the bank is joined, join it before).
 */
public class QuestionPoolPaperListAdapter extends SimpleAdapter<QBTestItem> {

    /**
     * Shared by all rows, and false until changeData sets it.
     */
    private boolean hasPurchased;

    public QuestionPoolPaperListAdapter(Context context) {
        super(context, null);
    }

    public void changeData(ArrayList<QBTestItem> list, boolean hasPurchased) {
        // Stores the given list by reference without notifying, so the caller must trigger the
        // redraw.
        mData = list;
        this.hasPurchased = hasPurchased;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_qb_paper, parent, false);
        }
        // All three text views are rebound on each call because the row may be recycled. An empty
        // or null submit time shows 未作答; otherwise the time is shown after 最近提交：.
        QBTestItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.qb_paper_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.qb_paper_submit)).setText(
                TextUtils.isEmpty(item.getSubmitTime()) ? "未作答" : "最近提交：" + item.getSubmitTime());
        ((TextView) convertView.findViewById(R.id.qb_paper_action)).setText(hasPurchased ? "答题" : "参与题库");
        return convertView;
    }
}
