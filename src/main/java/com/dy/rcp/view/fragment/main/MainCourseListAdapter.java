/*
 * Binds course items to rows in either a vertical or a horizontal layout, chosen once at
 * construction. Each bind fills the title, cover, price, like and join counts and teacher name,
 * then the activity section. When the course has activities, the activity section overwrites the
 * price with the first activity's price. Every visibility is set on each bind, so reused rows do
 * not keep another course's state. MHolder looks up all child views once per row.
 */
package com.dy.rcp.view.fragment.main;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CourseMainNewBean;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Tools;

import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 课程的列表  可以横着 可以竖着
 */
public class MainCourseListAdapter extends BaseRecyclerAdapter<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity> {

    /**
     * Any orientation other than ORIENTATION_V selects the horizontal layout in onCreateHolder.
     */
    public static final int ORIENTATION_H = 1;             // 横
    public static final int ORIENTATION_V = 2;             // 竖

    private int mOrientation = ORIENTATION_V;             //纵向

    private Context mContext;

    /**
     * Both colors are resolved once in the constructor and applied to the price text for paid and
     * free prices.
     */
    private int mCoursePriceColor;//课程的原本价格颜色
    private int mCoursePriceFreeColor;//课程的原本免费颜色

    /**
     * @param orientation 是横着还是竖着
     */
    public MainCourseListAdapter(Context context, List<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity> list, int orientation) {
        super(list);
        mContext = context;
        mOrientation = orientation;

        Resources resources = mContext.getResources();
        mCoursePriceColor = resources.getColor(R.color.orange_course_price);
        mCoursePriceFreeColor = resources.getColor(R.color.orange_course_price_free);
    }


    /**
     * There is a single view type, so every row is built from the layout chosen by mOrientation.
     */
    @Override
    protected int getItemType(int position) {
        return 1;
    }

    @Override
    protected BaseHolder onCreateHolder(ViewGroup parent, int viewType) {
        // A holder stored as the parent's tag is returned when present; otherwise a new row is
        // inflated for the current orientation.
        MHolder holder = (MHolder) parent.getTag();
        if (holder == null) {
            if (mOrientation == ORIENTATION_V) {
                final View view = LayoutInflater.from(mContext).inflate(R.layout.coursemain_item_vertical, null);
                holder = new MHolder(view);

            } else {
                final View view = LayoutInflater.from(mContext).inflate(R.layout.coursemain_item_horizontal, null);
                holder = new MHolder(view);
            }
        }

        return holder;
    }

    @Override
    protected void onBindHolder(RecyclerView.ViewHolder holder, final int position, CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity data) {
        MHolder viewHolder = (MHolder) holder;
        dealDatas(position, viewHolder, data);
    }

    /**
     * 处理数据
     * return ===== 是否需要remove
     */
    private boolean dealDatas(int position, MHolder viewHolder, CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity cmn) {
        // All binding runs inside the try, so an exception from any nested getter is printed and
        // the row keeps whatever was set before it. The result is true only for a null item.
        try {
            if (cmn == null)
                return true;

            CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity.InfoEntity infoEntity = cmn.getInfo();
            //课程题目
            if (infoEntity != null && infoEntity.getCinfo() != null) {
                viewHolder.mCourseName.setText(infoEntity.getCinfo().getTitle());
            }

            //课程背景照片
            String url = "";
            // The cover is the item's first image, else the first cinfo image, else an empty
            // string; e.g. no item images and cinfo images [x, y] gives x.
            if (cmn.getImgs() != null && !cmn.getImgs().isEmpty()) {
                url = (String) cmn.getImgs().get(0);
            } else if (infoEntity != null && infoEntity.getCinfo() != null &&
                    infoEntity.getCinfo().getImgs() != null && !infoEntity.getCinfo().getImgs().isEmpty()) {

                url = (String) infoEntity.getCinfo().getImgs().get(0);
            }
            viewHolder.mCourseCover.setUrl(url);

            if (infoEntity != null && infoEntity.getCinfo() != null) {
                CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity.InfoEntity.CinfoEntity info = infoEntity.getCinfo();
                //价钱
                if (info.getMinPrice() == 0) {
                    viewHolder.tv_act_price.setText(mContext.getString(R.string.free));
                    viewHolder.tv_act_price.setTextColor(mCoursePriceFreeColor);
                } else {
                    viewHolder.tv_act_price.setText(String.valueOf("￥" + info.getMaxPrice()));
                    viewHolder.tv_act_price.setTextColor(mCoursePriceColor);//课程的原本颜色
                }


                int count = info.getLike();
                String countS;
                //课程的赞数
                countS = count > 999 ? "999+" : ("" + count);
                viewHolder.tv_course_zan.setText(countS);

                //参与人数
                viewHolder.mCourseJoinCount.setText((info.getJoined() > 999 ? "999+" : ("" + info.getJoined())));


                //老师的名字
                viewHolder.mCourseTeacherName.setText((infoEntity.getUinfo() != null && infoEntity.getUinfo().getAttrs() != null && infoEntity.getUinfo().getAttrs().getBasic() != null) ? infoEntity.getUinfo().getAttrs().getBasic().getNickName() : "");

                //活动数据
                dealActivityDatas(infoEntity, viewHolder);

            } else {
                // cinfo为空  隐藏item的部分显示
                viewHolder.rel_center_new.setVisibility(View.GONE);
                // Without cinfo these sections are hidden; rows later bound with cinfo get them
                // back through dealShowWhic.
                viewHolder.rel_bottom.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * 处理课程的活动数据 有活动显示第一个活动 无活动显示暂无活动
     *
     * @param infoEntity
     */
    private void dealActivityDatas(CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity.InfoEntity infoEntity, MHolder holder) {
        // Uses only the first activity. Its date comes from startTime, falling back to time when
        // startTime is 0, formatted as yyyy-MM-dd. A price of 0 shows "免费", and the number shown
        // is the size of the activity list, e.g. 3 activities show "3".
        if (infoEntity != null) {
            List<CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity.InfoEntity.ActivityEntity> list = infoEntity.getActivity();

            if (Tools.isListNotNull(list)) {

                CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity.InfoEntity.ActivityEntity actInfo = list.get(0);// 取列表中的第一个

                // 有活动的显示
                dealShowWhic(false, holder);
                long time = 0;
                if (actInfo.getStartTime() == 0) {
                    time = actInfo.getTime();
                } else {
                    time = actInfo.getStartTime();
                }
                String actTime = Tools.formatMilliseconds2Time(time, "yyyy-MM-dd");
                holder.mStartTip.setText(String.valueOf("最新活动时间：" + actTime));
                holder.mStartTip.setVisibility(View.VISIBLE);

                //活动价钱
                if (actInfo.getPrice() == 0) {
                    holder.tv_act_price.setText("免费");
                    holder.tv_act_price.setTextColor(mCoursePriceFreeColor);
                } else {
                    holder.tv_act_price.setText(String.valueOf("￥" + actInfo.getPrice()));
                    holder.tv_act_price.setTextColor(mCoursePriceColor);
                }

                holder.tv_act_name.setText(actInfo.getTitle());//活动名称
                holder.tv_act_number.setText(String.valueOf(list.size()));//多少个活动 int
            } else {
                // Both the no-activity list case and a null infoEntity fall back to the
                // no-activity display.
                dealShowWhic(true, holder);
            }
        } else {
            dealShowWhic(true, holder);
        }
    }

    /**
     * 根据是否有活动设置Item各控件的显示
     *
     * @param isOld true 无活动 false 有活动
     */
    private void dealShowWhic(Boolean isOld, MHolder holder) {
        // Both branches hide the old center block and show the new center, the bottom block and
        // the price. They differ only in the start tip, which is hidden when there is no activity,
        // and the name, which is set to "暂无活动".
        if (isOld) {
            holder.tv_act_name.setText("暂无活动");// 直接显示暂无活动  隐藏活动时间
            holder.lin_center_old.setVisibility(View.GONE);
            holder.rel_center_new.setVisibility(View.VISIBLE);
            holder.rel_bottom.setVisibility(View.VISIBLE);
            holder.tv_act_price.setVisibility(View.VISIBLE);
            holder.mStartTip.setVisibility(View.GONE);
        } else {
            holder.lin_center_old.setVisibility(View.GONE);
            holder.rel_center_new.setVisibility(View.VISIBLE);
            holder.rel_bottom.setVisibility(View.VISIBLE);
            holder.tv_act_price.setVisibility(View.VISIBLE);
            holder.mStartTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 利用静态类减少Holder了
     */
    public static class MHolder extends BaseRecyclerAdapter.BaseHolder {
        ImageView mCourseCover;
        TextView mCourseName;
        TextView mStartTip;
        TextView mCoursePrice;
        TextView mCourseJoinCount;
        TextView mCourseTeacherName;
        TextView tv_course_zan;
        LinearLayout lin_center_old;//原有的
        LinearLayout rel_center_new;//新的
        LinearLayout rel_bottom;//新的

        TextView tv_act_name;
        TextView tv_act_price;
        TextView tv_act_number;

        /**
         * The vertical and horizontal layouts must both contain these ids; a missing one leaves
         * its field null and makes binding throw inside the catch in dealDatas.
         */
        MHolder(View itemView) {
            super(itemView);
            mCourseCover = (ImageView) itemView.findViewById(R.id.iv_course);
            mCourseName = (TextView) itemView.findViewById(R.id.tv_course_name);
            mCoursePrice = (TextView) itemView.findViewById(R.id.tv_course_price);
            mCourseJoinCount = (TextView) itemView.findViewById(R.id.tv_course_join_count);
            mCourseTeacherName = (TextView) itemView.findViewById(R.id.tv_course_teacher_name);
            mStartTip = (TextView) itemView.findViewById(R.id.tv_start_tip);


            tv_course_zan = (TextView) itemView.findViewById(R.id.tv_course_zan);
            lin_center_old = (LinearLayout) itemView.findViewById(R.id.lin_item_course_center_old);
            rel_center_new = (LinearLayout) itemView.findViewById(R.id.lin_item_course_center);
            rel_bottom = (LinearLayout) itemView.findViewById(R.id.rel_item_course_bottom);
            tv_act_name = (TextView) itemView.findViewById(R.id.tv_course_activity_name);
            tv_act_number = (TextView) itemView.findViewById(R.id.tv_course_activity_number);
            tv_act_price = (TextView) itemView.findViewById(R.id.tv_course_activity_price);

        }
    }
}
