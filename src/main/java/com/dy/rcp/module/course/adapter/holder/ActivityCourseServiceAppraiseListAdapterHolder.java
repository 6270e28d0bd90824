/*
 * Binds one student row of the appraisal list: name and avatar from the user record, then up to
 * two appraisal blocks taken from the adapter's uid-grouped appraisals. An appraisal with appTimes
 * 1 fills the first block and one with appTimes 2 fills the review block, each with a relative
 * time, its text and a coloured vote badge. When both exist, an expand control and a divider
 * appear and the review block hides its own name. setItemView must store mContext before
 * setAppraiseData runs, because setScoresView reads strings through it.
 */
package com.dy.rcp.module.course.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.module.course.adapter.ActivityCourseServiceAppraiseListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.NewUserData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityCourseServiceAppraiseListAdapterHolder extends ItemHolder<ActivityCourseServiceAppraiseListAdapter, NewUserData.Data.Usr> {

    private View mLlReview;
    private View mLlAppraise;
    private TextView mTvTypeAppraise;
    private TextView mTvTypeReview;
    private TextView mTvStudentNameAppraise;
    private TextView mTvStudentNameReview;
    private TextView mTvTimeAppraise;
    private TextView mTvTimeReview;
    private TextView mTvContentAppraise;
    private TextView mTvContentReview;
    private SimpleDraweeView mIvStudentIcon;
    private View mTvReview;
    /**
     * Full date-time pattern that formatData uses only when a timestamp is too old for a relative
     * label.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    /**
     * Set on each bind from the adapter; setScoresView needs it to load strings.
     */
    private Context mContext;
    private View mLine;

    public ActivityCourseServiceAppraiseListAdapterHolder(int type) {
        super(type);
    }

    @Override
    public void initViewHolder(CommonHolder ch) {
        super.initViewHolder(ch);
        mLlReview = ch.findViewById(R.id.llReview);
        mLlAppraise = ch.findViewById(R.id.llAppraise);
        mTvTypeAppraise = (TextView) ch.findViewById(R.id.tvType);
        mTvTypeReview = (TextView) ch.findViewById(R.id.tvType2);
        mTvStudentNameAppraise = (TextView) ch.findViewById(R.id.tvStudentName);
        mTvStudentNameReview = (TextView) ch.findViewById(R.id.tvStudentName2);
        mTvTimeAppraise = (TextView) ch.findViewById(R.id.tvTime);
        mTvTimeReview = (TextView) ch.findViewById(R.id.tvTime2);
        mTvContentAppraise = (TextView) ch.findViewById(R.id.tvContent);
        mTvContentReview = (TextView) ch.findViewById(R.id.tvContent2);
        mIvStudentIcon = (SimpleDraweeView) ch.findViewById(R.id.ivStudentIcon);
        mTvReview = ch.findViewById(R.id.tvReview);
        mLine = ch.findViewById(R.id.line);
    }

    @Override
    public void setItemView(ActivityCourseServiceAppraiseListAdapter adapter, NewUserData.Data.Usr usr, CommonHolder commonHolder, int position) {
        // A null user, attrs or basic record sets nothing, so the row keeps whatever a previous
        // bind left in its views.
        if (usr == null || usr.getAttrs() == null || usr.getAttrs().getBasic() == null) {

        } else {
            Attrs.Basic basic = usr.getAttrs().getBasic();
            mContext = adapter.getContext();
            // An empty nickname shows the placeholder in both name fields, one in each block.
            mTvStudentNameAppraise.setText(TextUtils.isEmpty(basic.getNickName()) ? "- -" : basic.getNickName());
            mTvStudentNameReview.setText(TextUtils.isEmpty(basic.getNickName()) ? "- -" : basic.getNickName());
            mIvStudentIcon.setImageURI(basic.getAvatar());

            setAppraiseData(adapter, usr);
        }
    }

    private void setAppraiseData(ActivityCourseServiceAppraiseListAdapter adapter, NewUserData.Data.Usr usr) {

        List<AppraiseBodyEntity> appraiseBody = adapter.getAppraiseBody(usr.getId());
        // Both blocks start hidden, so a recycled row shows only this student's appraisals.
        mLlAppraise.setVisibility(View.GONE);
        mLlReview.setVisibility(View.GONE);
        // Returns with both blocks hidden; the expand control, divider and review name keep the
        // state of the previous bind.
        if (appraiseBody == null || appraiseBody.isEmpty()) return;

        boolean hasReview = false;
        boolean hasAppraise = false;
        // If several appraisals share the same appTimes, the last one in the list decides what
        // that block shows.
        for (int i = 0; i < appraiseBody.size(); i++) {
            AppraiseBodyEntity entity = appraiseBody.get(i);
            // Appraisals with no contents are skipped; only the first content entry supplies the
            // time and text shown.
            if (entity == null || entity.getContents() == null || entity.getContents().isEmpty())
                continue;
            AppraiseBodyEntity.ContentsBean contentsBean = entity.getContents().get(0);

            // appTimes 1 fills the first-appraisal block and 2 fills the review block. Other
            // values change nothing.
            if (entity.getAppTimes() == 1) {  //首评
                hasAppraise = true;
                mLlAppraise.setVisibility(View.VISIBLE);
                mTvTimeAppraise.setText(formatData(contentsBean.getTime()));  //time
                mTvContentAppraise.setText(TextUtils.isEmpty(contentsBean.getText()) ? "" : contentsBean.getText());
                setScoresView(mTvTypeAppraise, entity.getScores().getVote());
            } else if (entity.getAppTimes() == 2) {  //复评
                hasReview = true;
                mLlReview.setVisibility(View.VISIBLE);
                mTvTimeReview.setText(formatData(contentsBean.getTime()));  //time
                mTvContentReview.setText(TextUtils.isEmpty(contentsBean.getText()) ? "" : contentsBean.getText());
                setScoresView(mTvTypeReview, entity.getScores().getVote());
            }


        }
        // When both kinds are found, the expand control and divider show and the review block
        // drops its duplicate name; with only one kind, the review name shows again and the other
        // two hide.
        if (hasReview && hasAppraise) {
            mTvReview.setVisibility(View.VISIBLE); //展开评价
            mLine.setVisibility(View.VISIBLE);
            mTvStudentNameReview.setVisibility(View.GONE);
        } else {
            mTvReview.setVisibility(View.GONE); //展开评价
            mLine.setVisibility(View.GONE);
            mTvStudentNameReview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a millisecond timestamp into a label relative to now. Traces: a future time or one up
     * to 60 seconds old gives 刚刚; 90 seconds gives 90 / 60 = 1, so 1分前; 59 minutes gives 59分前.
     */
    private String formatData(long time) {
        Calendar currentCalendar = Calendar.getInstance();
        int currYear = currentCalendar.get(Calendar.YEAR);
        int currMonth = currentCalendar.get(Calendar.MONTH);
        int currDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currMinute = currentCalendar.get(Calendar.MINUTE);
        int currSecond = currentCalendar.get(Calendar.SECOND);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String result = "";

        long timePoor = new Date().getTime() - time;
        if (timePoor < 0) {
            result = "刚刚";
        } else {

            int timePoor1 = (int) (timePoor / 1000);
            if (timePoor1 <= 60) {
                result = "刚刚";
            } else {
                int min = timePoor1 / 60;
                if (min < 60) {
                    result = min + "分前";
                } else {
                    // Same calendar day and at least an hour old: the hour fields are subtracted,
                    // so 09:50 seen at 15:10 gives 15 - 9 = 6小时前.
                    if (year == currYear && month == currMonth && currDay == day) {
                        int h = currHour - hour;
                        result = h + "小时前";
                    } else {
                        // Same month with today's day-of-month below 14: the day fields are
                        // subtracted, so the 7th seen on the 10th gives 3天前; every other case
                        // falls through to mDateFormat.
                        if (year == currYear && month == currMonth && currDay < 14) {
                            int d = currDay - day;
                            result = d + "天前";
                        } else {
                            result = mDateFormat.format(c.getTime());
                        }
                    }
                }

            }
        }
        return result;

    }

    /**
     * Votes 1, 2 and 3 each select a label string and a badge colour; any other value hides the
     * badge and sets colour 0 and empty text.
     */
    private void setScoresView(TextView textView, int scores) {

        String text = "";
        int color = 0;
        textView.setVisibility(View.VISIBLE);
        if (scores == 1) {
            text = mContext.getString(R.string.rcp_course_good);
            color = Color.parseColor("#F8B551");
        } else if (scores == 2) {
            text = mContext.getString(R.string.rcp_course_soso);
            color = Color.parseColor("#4493F7");
        } else if (scores == 3) {
            text = mContext.getString(R.string.rcp_course_bad);
            color = Color.parseColor("#999999");
        } else {
            textView.setVisibility(View.GONE);
        }
        Drawable bg = textView.getBackground();
        // The view's background must be a GradientDrawable, or this cast throws
        // ClassCastException; setColor changes that drawable in place before it is set back.
        GradientDrawable shape = (GradientDrawable) bg;
        shape.setColor(color);
        textView.setBackgroundDrawable(bg);
        textView.setText(text);
    }


    @Override
    public boolean isSelectItem(ActivityCourseServiceAppraiseListAdapter activityCourseServiceAppraiseTeacherListAdapter, int i, Object o) {
        // Accepts every user record, so this single holder type draws all rows of the list.
        return (o instanceof NewUserData.Data.Usr);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_rcp_course_service_appraise_list;
    }
}
