/*
 * Backs a list of course relationships in which each row shows one entry's course name, and only
 * the row whose position equals the callback's current selected index shows the selection marker.
 * Rows are recycled: a ViewHolder holding the two child views is stored in the row's tag on first
 * inflation and read back on reuse.
 */
package com.dy.imsa.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.UserRelationship;
import com.dy.imsa.im.MslChatGuideStudyInfoAty;

import java.util.ArrayList;

public class GuideStudyCourseListAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<UserRelationship> mRels;
    /**
     * Queried on every bind, so rows only show a new selection after they are rebound.
     */
    private MslChatGuideStudyInfoAty.GuideStudyCourseListCallBack mCallBack;

    public GuideStudyCourseListAdapter(Context context, ArrayList<UserRelationship> mRels, MslChatGuideStudyInfoAty.GuideStudyCourseListCallBack callBack) {
        mContext = context;
        this.mRels = mRels;
        this.mCallBack = callBack;
    }
    @Override
    public int getCount() {
        // mRels must be non-null; a null list throws here.
        return mRels.size();
    }

    @Override
    public Object getItem(int position) {
        return mRels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the item layout's root are not
            // applied from a parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_courselist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.guide_study_courselist_coursename);
            viewHolder.selectBtn = convertView.findViewById(R.id.guide_study_courselist_select_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding is printed and the recycled row is returned as far as it was
        // bound.
        try {
            viewHolder.courseName.setText(mRels.get(position).getCname());
            // INVISIBLE rather than GONE keeps the marker's space, so unselected rows keep the
            // same layout.
            viewHolder.selectBtn.setVisibility(mCallBack.getCurrentSelectIndex() == position? View.VISIBLE:View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    static class ViewHolder {
        TextView courseName;
        View selectBtn;
    }
}
