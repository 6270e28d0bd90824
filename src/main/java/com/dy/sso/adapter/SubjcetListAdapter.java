/*
 * Lists major names, each row with a 删除 label, over a list it holds by reference and changes in
 * place. getView builds rows in code on first use and reuses them through ViewHolder. Tapping 删除
 * removes that entry and refreshes the list; when the context is an UpdateSubjectActivity, it also
 * asks that activity to update its count. getSubjectList returns the same list, so callers see
 * every removal.
 */
package com.dy.sso.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sso.activity.UpdateSubjectActivity;
import com.dy.sso.util.Tools;

import java.util.List;

/**
 * 专业列表: one row per major with 删除. The list is the caller's own, so it sees the removals;
 * UpdateSubjectActivity's count is refreshed after each.
 */
public class SubjcetListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> subjects;

    public SubjcetListAdapter(Context context, List<String> subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    public List<String> getSubjectList() {
        return subjects;
    }

    public void updateAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItem are never called for it.
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public String getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Tools.dip2px(context, 15);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.tvName = new TextView(context);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.tvName.setTextColor(Color.parseColor("#333333"));
            // Width 0 with weight 1 gives the name all the space left after the delete label,
            // which sits at the right end.
            row.addView(holder.tvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tvDelete = new TextView(context);
            holder.tvDelete.setText("删除");
            holder.tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.tvDelete.setTextColor(Color.parseColor("#F44336"));
            row.addView(holder.tvDelete);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(getItem(position));
        // The listener is set on every bind, so a reused row deletes the position it now shows,
        // not the one it was built for.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check skips taps on a stale row: after the last of 3 entries is
                // removed, a row still bound to position 2 finds size 2 and does nothing.
                if (position < subjects.size()) {
                    subjects.remove(position);
                    notifyDataSetChanged();
                    if (context instanceof UpdateSubjectActivity) {
                        ((UpdateSubjectActivity) context).updateCount();
                    }
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvDelete;
    }
}
