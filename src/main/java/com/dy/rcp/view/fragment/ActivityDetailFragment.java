/*
 * Shows the details of one activity: the course name, title, date range, duration, price and
 * description, all read from the fragment arguments. The static newInstance overloads pack the
 * activity, the course name and two flags into a Bundle. onCreateView then reads them back, binds
 * the views and fills them, in that order. The isCourse flag decides whether the divider lines are
 * shown, and isShowJumpCourse decides whether the course name links to the course detail screen.
 * getActivityTime is public and static, so it can turn a duration into a label without a fragment
 * instance.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityDetailFragment extends Fragment {
    /**
     * Keys under which newInstance stores the arguments and remoteData reads them back, so both
     * sides must use the same keys.
     */
    public static final String VALUE_ACTIVITY = "activity";
    public static final String VALUE_COURSE_NAME = "courseName";
    public static final String VALUE_IS_COURSE = "isCourse";
    public static final String VALUE_IS_SHOW_JUMP_COURSE = "isShowJumpCourse";

    private View contentView;
    private NewlyCourseDetailBean.CourseData.Activity selectActivity;
    private String courseName;
    private boolean isCourse;//true课程活动

    private TextView tvName1, tvName2, tvName3, tvName4, tvName5;
    private TextView tvContent1, tvContent2, tvContent3, tvContent4, tvContent5;
    private View line1, line2, line3, line4, line5;

    private TextView tvDes;

    private ImageView iv_go_course;
    private boolean isShowJumpCourse;

    /**
     * Treats the activity as a course activity and keeps the course jump link hidden.
     */
    public static ActivityDetailFragment newInstance(NewlyCourseDetailBean.CourseData.Activity activity,String courseName) {
        return newInstance(activity, courseName, true);
    }

    /**
     * Keeps the course jump link hidden.
     */
    public static ActivityDetailFragment newInstance(NewlyCourseDetailBean.CourseData.Activity activity,String courseName, boolean isCourse) {
        return newInstance(activity, courseName, isCourse, false);
    }

    /**
     * Data goes through setArguments rather than fields, so the fragment can read it again when
     * the system recreates it. The activity goes into the Bundle as a Serializable.
     */
    public static ActivityDetailFragment newInstance(NewlyCourseDetailBean.CourseData.Activity activity,String courseName, boolean isCourse, boolean isShowJumpCourse) {
        ActivityDetailFragment fragment = new ActivityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(VALUE_ACTIVITY, activity);
        bundle.putString(VALUE_COURSE_NAME,courseName);
        bundle.putBoolean(VALUE_IS_COURSE, isCourse);
        bundle.putBoolean(VALUE_IS_SHOW_JUMP_COURSE, isShowJumpCourse);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching because the fragment manager adds the returned
        // view to the container itself. The three calls must stay in this order: initView reads
        // the flags set by remoteData, and setViewData writes into the views that initView looks
        // up.
        contentView = inflater.inflate(R.layout.fragment_activity_detail, container, false);
        remoteData();
        initView();
        setViewData();
        return contentView;
    }

    private void setViewData() {
        // A null title or course name shows as empty text. With no activity in the arguments, the
        // views keep their layout text.
        if (selectActivity != null) {
            tvContent1.setText((courseName == null)?"":courseName );
            tvContent2.setText(selectActivity.getTitle() == null ? "" : selectActivity.getTitle());
            // The duration is shown as a single unit label; see getActivityTime.
            tvContent4.setText(getActivityTime(selectActivity.getDuration()));
            tvContent5.setText("￥" + selectActivity.getPrice());
            Spannable desContent = getActivityDes();
            tvDes.setText(desContent);
            long startTime = selectActivity.getStartTime();
            long endTime = selectActivity.getEndTime();
            String sTime = formatTime(startTime);
            String eTime = formatTime(endTime);

            String sActivity;
            // A zero start or end time formats as the no-deadline text. When both are zero, one
            // no-deadline label is shown. Otherwise both sides are joined with a dash, so a zero
            // start alone shows the no-deadline text, a dash, then the formatted end date.
            if (sTime.equals(getString(R.string.no_deadline)) && eTime.equals(getString(R.string.no_deadline))) {
                sActivity = getString(R.string.no_deadline);
            } else {
                sActivity = String.format(sTime + " - " + eTime);
            }
            tvContent3.setText(sActivity);
        }
    }

    private Spannable getActivityDes() {
        // A null description becomes an empty string, wrapped so the view receives a Spannable.
        String s = selectActivity.getDesc() == null ? "" : selectActivity.getDesc();
        return new SpannableStringBuilder(s);
    }

    /**
     * Greys two ranges of the text: five characters starting one before the first occurrence of
     * the flag string, and the last five characters.
     */
    private Spannable formatActivityS(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int index = text.indexOf(getContext().getString(R.string.flag));
        builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_font_black_grey)), index - 1, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_font_black_grey)), text.length() - 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    private String formatTime(long time) {
        String result;
        // Zero means no deadline. Other values are milliseconds since the epoch, formatted as
        // year.month.day in the device's default time zone.
        if (time == 0) {
            result = getString(R.string.no_deadline);
        } else {
            // The formatter and Date are created on first use and reused on later calls; setTime
            // resets the Date each time.
            if (mTimeFormat == null) {
                mTimeFormat = new SimpleDateFormat("yyyy.MM.dd");
                mDate = new Date();
            }
            mDate.setTime(time);
            result = mTimeFormat.format(mDate);
        }
        return result;
    }

    /**
     * Created lazily by formatTime and shared across its calls.
     */
    private SimpleDateFormat mTimeFormat;
    private Date mDate;


    private void remoteData() {
        // Expects the arguments set by newInstance. A missing jump flag defaults to false.
        selectActivity = (NewlyCourseDetailBean.CourseData.Activity) getArguments().getSerializable(VALUE_ACTIVITY);
        courseName = getArguments().getString(VALUE_COURSE_NAME);
        isCourse = getArguments().getBoolean(VALUE_IS_COURSE);
        isShowJumpCourse = getArguments().getBoolean(VALUE_IS_SHOW_JUMP_COURSE, false);
    }

    private void initView() {
        tvName1 = (TextView) findViewById(R.id.tvName1);
        tvContent1 = (TextView) findViewById(R.id.tvContent1);
        tvName2 = (TextView) findViewById(R.id.tvName);
        tvContent2 = (TextView) findViewById(R.id.tvContent2);
        tvName3 = (TextView) findViewById(R.id.tvName3);
        tvContent3 = (TextView) findViewById(R.id.tvContent3);
        tvName4 = (TextView) findViewById(R.id.tvName4);
        tvContent4 = (TextView) findViewById(R.id.tvContent4);

        tvDes = (TextView) findViewById(R.id.tvDes);

        tvName5 = (TextView) findViewById(R.id.tvName5);
        tvContent5 = (TextView) findViewById(R.id.tvContent5);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        line5 = findViewById(R.id.line5);

        // Non-course activities hide all five divider lines.
        if (!isCourse) {
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }
        iv_go_course = (ImageView) findViewById(R.id.iv_activity_info_go_course);
        // When the jump is enabled, the arrow icon is shown. Tapping the course name then opens
        // the course detail screen for the activity's cid under the same course name.
        if (isShowJumpCourse) {
            iv_go_course.setVisibility(View.VISIBLE);
            tvContent1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NewlyCourseDetailActivity.getIntent(getActivity(), courseName, selectActivity.getCid());
                    startActivity(intent);
                }
            });
        } else {
            iv_go_course.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up ids inside the inflated layout, so it only works after onCreateView has assigned
     * contentView.
     */
    private View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Whole days come from integer division, so anything under one day gives 0 and the 不限 label.
     * The checks run year, month, week, then day, so the first unit that divides the day count
     * wins. For example, 7 days gives 1周, 60 days gives 2月, 210 days gives 7月 rather than 30周, and
     * 730 days gives 2年; a month counts as 30 days and a year as 365.
     */
    public static String getActivityTime(long milliSecond) {
        long time = milliSecond / 1000 / 3600 / 24;
        if (milliSecond != 0 && time != 0) {
            if (time % 365 == 0) {
                return time / 365 + "年";
            } else if (time % 30 == 0) {
                return time / 30 + "月";
            } else if (time % 7 == 0) {
                return time / 7 + "周";
            } else {
                return time + "天";
            }
        } else {
            return "不限";
        }
    }


}
