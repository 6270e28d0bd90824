/*
 * Binds course search results into recycled list rows, with each row's views cached in a
 * ViewHolder stored on the row's tag. getView reuses or inflates a row, then dealDatas fills in
 * the title, cover, price, join count, teacher, start date and like count, highlighting the key
 * set through setKey. dealActivityDatas then looks up the course's id in a static activity map on
 * CourseSearchResult. Through dealShowWhic, it decides which containers and texts show, and it
 * overwrites the start tip and price when an activity exists. The MM-dd formatter and the two
 * price colours are per-adapter state shared by all rows.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CourseSearchResult;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cny.awf.view.ImageView;

public class CourseSearchResultAdapter extends SimpleAdapter<CourseSearchResult> {
    /**
     * These initializers run right after super(context, dataList) returns, so they rely on
     * mContext being set by then; the first colour is for paid prices and the second for zero
     * prices.
     */
    int mCoursePriceColor = mContext.getResources().getColor(R.color.orange_course_price); // 课程价格颜色
    int mCoursePriceFreeColor = mContext.getResources().getColor(R.color.orange_course_price_free); // 课程价格颜色（免费）

    /**
     * @param dataList 数据集合
     */
    public CourseSearchResultAdapter(HashMap<String, String> mKeyMap, Context context,
                                     List<CourseSearchResult> dataList) {
        super(context, dataList);
        // mSDF's initializer has already run at this point, because all field initializers finish
        // before the rest of a constructor body; the zone set here decides which calendar day the
        // MM-dd start date shows.
        mSDF.setTimeZone(TimeZone.getTimeZone("GMT+800"));
    }

    /**
     * Search keyword; when it is non-empty, titles are shown with it highlighted by
     * Tools.highLightString, while null or empty shows the plain title.
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Caches a row's views so a recycled row skips findViewById; one instance lives in each row's
     * tag.
     */
    static class ViewHolder {
        ImageView mCourseCover; // 课程封面
        TextView mCourseName; // 课程名称
        TextView mCourseJoinCount; // 课程参与人数
        TextView mCoursePrice; // 课程费用
        TextView mCourseTeacherName; // 辅导教师名称
        TextView mStartTip; // 最近开课
        TextView tv_course_zan;
        LinearLayout lin_center_old; //活动时间
        LinearLayout rel_center_new; //活动时间
        TextView tv_act_name;  //活动名称
        LinearLayout rel_bottom; //活动 底部
        TextView tv_act_number;  //累计人数
        TextView tv_act_price;  //价格
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (null != convertView) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with no parent only when there is no view to recycle; the holder built here
            // is stored as the tag and read back on reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coursemain_item_vertical, null);
            holder = new ViewHolder();
            holder.mCourseCover = (ImageView) convertView.findViewById(R.id.iv_course);
            holder.mCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.mCoursePrice = (TextView) convertView.findViewById(R.id.tv_course_price);
            holder.mCourseJoinCount = (TextView) convertView.findViewById(R.id.tv_course_join_count);
            holder.mCourseTeacherName = (TextView) convertView.findViewById(R.id.tv_course_teacher_name);
            holder.mStartTip = (TextView) convertView.findViewById(R.id.tv_start_tip);
            holder.tv_course_zan = (TextView) convertView.findViewById(R.id.tv_course_zan);
            holder.lin_center_old = (LinearLayout) convertView.findViewById(R.id.lin_item_course_center_old); //活动时间
            holder.rel_center_new = (LinearLayout) convertView.findViewById(R.id.lin_item_course_center); //活动时间
            holder.rel_bottom = (LinearLayout) convertView.findViewById(R.id.rel_item_course_bottom); //活动 底部
            holder.tv_act_name = (TextView) convertView.findViewById(R.id.tv_course_activity_name);  //活动名称
            holder.tv_act_number = (TextView) convertView.findViewById(R.id.tv_course_activity_number);  //累计人数
            holder.tv_act_price = (TextView) convertView.findViewById(R.id.tv_course_activity_price);  //价格
            holder.mCourseName.setLines(1);//课程名称只显示一行

            convertView.setTag(holder);
        }

        // Binding runs on every call, new or recycled, so each field must be reassigned in
        // dealDatas or it keeps the previous item's value.
        dealDatas(position, holder);

        return convertView;
    }

    SimpleDateFormat mSDF = new SimpleDateFormat("MM-dd", Locale.US); // 日期格式化工具


    /**
     * Any exception is caught and printed, so binding stops partway and later views keep what the
     * recycled row held before.
     */
    private void dealDatas(int position, ViewHolder holder) {
        try {
            CourseSearchResult course = getItem(position);
            if (null == course)
                return;
            holder.mCourseName.setText(course.getTitle());
            holder.mCourseCover.setUrl(course.getFirstImg());

            // A zero minimum price shows the free string in the free colour; otherwise the maximum
            // price is shown, e.g. min 50 and max 120 shows "120". Both may be replaced by the
            // activity price in dealActivityDatas.
            if (course.getMinPrice() == 0) {
                holder.tv_act_price.setText(mContext.getString(R.string.free));
                holder.tv_act_price.setTextColor(mCoursePriceFreeColor);
            } else {
                holder.tv_act_price.setText("" + course.getMaxPrice());
                holder.tv_act_price.setTextColor(mCoursePriceColor);
            }
            // Counts above 999 are capped: 1500 shows "999+", while 999 shows "999".
            holder.mCourseJoinCount.setText((course.getJoined() > 999) ? "999+" : ("" + course.getJoined()));
            holder.mCourseTeacherName.setText(course.getGuideName());

            // This replaces the title set above; TextUtils.isEmpty treats a null key as empty.
            if (!TextUtils.isEmpty(getKey())) {
                holder.mCourseName.setText(Tools.highLightString(course.getTitle(), getKey()));
            } else {
                holder.mCourseName.setText(course.getTitle());
            }

            // A start time of 0 or less hides the tip; otherwise a time on 3 May with 12 chapters
            // gives "最近开课: 05-03(共12章)". The visibility chosen here is then reset by dealShowWhic,
            // which dealActivityDatas calls on every path.
            if (course.getStart_time() <= 0) {
                holder.mStartTip.setVisibility(View.GONE);
            } else {
                String start = "最近开课: " + mSDF.format(course.getStart_time());
                if (course.getChapter() > 0)
                    start += ("(共" + course.getChapter() + "章)");
                holder.mStartTip.setText(start);
                holder.mStartTip.setVisibility(View.VISIBLE);
            }
            holder.tv_course_zan.setText(course.getLike() + "");

            //显示活动
            dealActivityDatas(course, holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 课程活动信息
     *
     * @param course 课程信息
     * @param holder viewholder
     */
    private void dealActivityDatas(CourseSearchResult course, ViewHolder holder) {
        // Activities come from a static map on CourseSearchResult keyed by course id; an absent or
        // empty map, or no list for this id, selects the no-activity layout.
        if (CourseSearchResult.getActlistMap() != null && CourseSearchResult.getActlistMap().size() > 0) {
            List<CourseSearchResult.JoinActivity> list = CourseSearchResult.getActlistMap().get(course.getId());
            if (com.dy.sso.util.Tools.isListNotNull(list)) {
                // Only the first activity's time, price and title are shown.
                CourseSearchResult.JoinActivity actInfo = list.get(0);
                dealShowWhic(false, holder);
                long time;
                // A start time of 0 falls back to getTime(); the chosen millisecond value is
                // formatted as yyyy-MM-dd and replaces the course start tip text.
                if (actInfo.getStartTime() == 0) {
                    time = actInfo.getTime();
                } else {
                    time = actInfo.getStartTime();
                }
                String actTime = com.dy.sso.util.Tools.formatMilliseconds2Time(time, "yyyy-MM-dd");
                holder.mStartTip.setText(String.valueOf("最新活动时间：" + actTime));

                // This overrides the course price set in dealDatas; a non-zero price is prefixed
                // with ￥ and shown in the paid colour.
                if (actInfo.getPrice() == 0) {
                    holder.tv_act_price.setText("免费");
                    holder.tv_act_price.setTextColor(mCoursePriceFreeColor);//免费
                } else {
                    holder.tv_act_price.setText(String.valueOf("￥" + actInfo.getPrice()));
                    holder.tv_act_price.setTextColor(mCoursePriceColor); //字体橙色
                }
                holder.tv_act_name.setText(actInfo.getTitle()); //活动名字

                // The count is the size of the activity list, so a course with 3 entries shows
                // "3".
                holder.tv_act_number.setText(String.valueOf(list.size())); //累计人数
            } else {
                dealShowWhic(true, holder);
            }
        } else {
            dealShowWhic(true, holder);
        }
    }

    /**
     * 处理页面显示哪些
     *
     * @param isOld
     * @param holder
     */
    private void dealShowWhic(Boolean isOld, ViewHolder holder) {
        // Both branches show the same containers. The only differences are the "no activity" name
        // text with an empty count, and whether mStartTip is visible.
        if (isOld == true) {
            //老版布局
            holder.tv_act_name.setText("暂无活动");    //活动名字
            // Cleared so a recycled row does not keep the count from an earlier course that had
            // activities.
            holder.tv_act_number.setText("");
            holder.lin_center_old.setVisibility(View.GONE); //活动时间显示logo文代换老版
            //特色显示出来改成使用新的布局
            holder.rel_center_new.setVisibility(View.VISIBLE); //活动时间显示logo文代换老版
            holder.rel_bottom.setVisibility(View.VISIBLE);  //课程下方活动
            holder.tv_act_price.setVisibility(View.VISIBLE);  //价格显示出来
            // Hidden here, so the course start tip built in dealDatas does not show for a course
            // without an activity.
            holder.mStartTip.setVisibility(View.GONE);  //活动时间显示logo文代换老版
        } else {
            //新版布局
            holder.lin_center_old.setVisibility(View.GONE); //活动时间显示logo文代换老版
            //新布局全部显示
            holder.rel_center_new.setVisibility(View.VISIBLE); //活动时间显示logo文代换老版
            holder.rel_bottom.setVisibility(View.VISIBLE);  //课程下方活动
            holder.tv_act_price.setVisibility(View.VISIBLE);  //价格显示出来
            // Shown because dealActivityDatas writes the activity date into this view right after
            // this call.
            holder.mStartTip.setVisibility(View.VISIBLE);  //活动时间显示logo文代换老版
        }
    }

}
