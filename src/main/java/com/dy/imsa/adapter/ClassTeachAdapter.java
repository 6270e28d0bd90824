/*
 * Shows a list of class entries, each with start and end dates, name, role label and a status
 * badge, in a RecyclerView. refresh replaces the held list and next appends to it. The caller must
 * supply the reference time through setCurrentTime and the header count through setGsCount before
 * rows are bound, because onBindViewHolder reads both fields.
 */
package com.dy.imsa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.UserCourseClassBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassTeachAdapter extends RecyclerView.Adapter<ClassTeachAdapter.Vh>{
    private Context mContext;
    private List<UserCourseClassBean.DataBean.GsBean> mList;
    private SimpleDateFormat mFormat;
    private Date mDate;
    /**
     * Reference time in epoch milliseconds for the expired badge. Until it is set it stays 0, so
     * no positive v_time can count as expired.
     */
    private long mCurrentTime;
    /**
     * Count printed in the header text of the first row only.
     */
    private int gsCount;

    public void setCurrentTime(long time){
        mCurrentTime = time;
    }

    public void setGsCount(int count){
        gsCount = count;
    }

    public ClassTeachAdapter(Context context){
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * A null list is ignored, so the current rows stay and no redraw happens.
     */
    public void refresh(List<UserCourseClassBean.DataBean.GsBean> list){
        if (list != null){
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void next(List<UserCourseClassBean.DataBean.GsBean>list){
        if (list != null){
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_layout, parent,false);
        return new Vh(view);
    }

    @Override
    public void onBindViewHolder(Vh holder, int position) {
        UserCourseClassBean.DataBean.GsBean gsBean = mList.get(position);
        holder.tvEndTime.setText(formatTime(gsBean.getE_time()));
        holder.tvStartTime.setText(formatTime(gsBean.getS_time()));
        holder.tvClassName.setText(gsBean.getName());

        holder.tvRoleName.setText(getRoleText(gsBean.getAuth()));


        // A null status or "END" always gives the archived badge, whatever v_time is. Otherwise, a
        // nonzero v_time earlier than mCurrentTime gives the expired badge; for example, v_time
        // 1000 and mCurrentTime 2000 show expired, while v_time 0 never does.
        if (gsBean.getStatus() == null || gsBean.getStatus().equals("END")){
            holder.imgTab.setVisibility(View.VISIBLE);
            holder.imgTab.setImageResource(R.drawable.archived);
        }else {
            if (gsBean.getV_time() != 0 && gsBean.getV_time()<mCurrentTime){
                holder.imgTab.setVisibility(View.VISIBLE);
                holder.imgTab.setImageResource(R.drawable.expired);
            }else {
                holder.imgTab.setVisibility(View.GONE);
            }
        }

        // Rows other than position 0 must hide the header explicitly, because recycled holders may
        // still show it from an earlier bind.
        if (position == 0){
            holder.tvClassNum.setText(gsCount+"个班级的班级教师");
            holder.tvClassNum.setVisibility(View.VISIBLE);
        }else {
            holder.tvClassNum.setVisibility(View.GONE);
        }

    }

    /**
     * The assistant check runs first, so an auth object with both values at 100 gets the assistant
     * label. Any value other than 100 in both gives an empty string.
     */
    private String getRoleText(UserCourseClassBean.DataBean.GsBean.Auth auth){
        if (auth == null)
            return "";
        if (auth.getClassAssistant() == 100){
            return "班级助教";
        }
        if (auth.getClassTeacher() == 100){
            return "班级老师";
        }

        return "";
    }

    /**
     * The formatter and the Date are created on first use and reused for every later call, and
     * each call resets the shared Date. The time is in epoch milliseconds and is formatted with
     * the default locale and time zone.
     */
    private String formatTime(long time){
        if (mFormat == null){
            mFormat = new SimpleDateFormat("yyyy-MM-dd");
            mDate = new Date();
        }
        mDate.setTime(time);
        return mFormat.format(mDate);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views once, so binding does not call findViewById again.
     */
    class Vh extends RecyclerView.ViewHolder{
        TextView tvStartTime,tvEndTime,tvClassName,tvRoleName,tvClassNum;
        ImageView imgTab;
        public Vh(View itemView) {
            super(itemView);
            tvStartTime = (TextView) itemView.findViewById(R.id.tvStartTime);
            tvEndTime = (TextView) itemView.findViewById(R.id.tvEndTime);
            tvClassName = (TextView) itemView.findViewById(R.id.tvClassName);
            tvRoleName =(TextView) itemView.findViewById(R.id.tvRole);
            imgTab = (ImageView) itemView.findViewById(R.id.imgTab);
            tvClassNum = (TextView) itemView.findViewById(R.id.tvClassNum);
        }
    }
}
