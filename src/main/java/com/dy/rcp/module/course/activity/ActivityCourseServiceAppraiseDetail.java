/*
 * Shows one user's course-service appraisal detail: their avatar and nickname, the share of good
 * votes taken from a vote-count map, and up to two entries, a first appraisal (appTimes 1) and a
 * review (appTimes 2). Inputs come as Intent extras built by getJumpIntent, whose keys match the
 * @BundleBind fields. onCreate binds the views, then the listeners, then the data; initData writes
 * to views that initView finds, so that order matters. $updateAppraise$ runs on the main thread,
 * appends a new entry, counts its vote and redraws.
 */
package com.dy.rcp.module.course.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.NewUserData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityCourseServiceAppraiseDetail extends KxBaseActivity implements View.OnClickListener{
    private SimpleDraweeView mIvIcon,mIvStudentIcon;
    private TextView mTvName,mTvLike,mTvTypeAppraise,mTvTypeReview,mTvStudentName,mTvTimeAppraise,mTvTimeReview,mTvContentAppraise,mTvContentReview,mTvHandle;
    private View mLlReview,mLlAppraise;
    private SimpleDateFormat mDateFormat;

    private static final String VALUE_ENTITY_APPRAISE = "appraise";
    private static final String VALUE_ENTITY_STATISTICS = "statistics";
    private static final String VALUE_CID = "cId";
    private static final String VALUE_ENTITY_USR = "usr";
    @BundleBind(VALUE_ENTITY_APPRAISE)
    private ArrayList<AppraiseBodyEntity> mAppraiseList;
    @BundleBind(VALUE_ENTITY_USR)
    private NewUserData.Data.Usr usr;
    @BundleBind(VALUE_ENTITY_STATISTICS)
    private HashMap<String,Integer> mStatistics;
    @BundleBind(VALUE_CID)
    private String mCid;

    /**
     * The list and map are passed to putExtra as Serializable ArrayList and HashMap, the same
     * concrete types the bound fields declare.
     */
    public static Intent getJumpIntent(Context context, ArrayList<AppraiseBodyEntity> appraiseList, NewUserData.Data.Usr usr, HashMap<String,Integer> statistics,String cid){
        Intent intent = new Intent(context,ActivityCourseServiceAppraiseDetail.class);
        intent.putExtra(VALUE_ENTITY_APPRAISE,appraiseList);
        intent.putExtra(VALUE_CID,cid);
        intent.putExtra(VALUE_ENTITY_USR,usr);
        intent.putExtra(VALUE_ENTITY_STATISTICS,statistics);
        return intent;
    }

    {
        // Full date and time pattern that formatData falls back to when an entry is too old for a
        // relative label.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_course_service_appraise_detail);
        initView();
        initListener();
        initData();

    }
    private void initView() {
        mIvIcon = (SimpleDraweeView)findViewById(R.id.ivIcon);
        mTvName =  (TextView)findViewById(R.id.tvName);
        mTvLike = (TextView)findViewById(R.id.tvLike);
        mLlReview = findViewById(R.id.llReview);
        mTvTypeAppraise = (TextView)findViewById(R.id.tvType);
        mTvTypeReview = (TextView)findViewById(R.id.tvType2);
        mTvStudentName = (TextView)findViewById(R.id.tvStudentName);
        mTvTimeAppraise = (TextView)findViewById(R.id.tvTime);
        mTvTimeReview = (TextView)findViewById(R.id.tvTime2);
        mTvContentAppraise =(TextView) findViewById(R.id.tvContent);
        mTvContentReview = (TextView)findViewById(R.id.tvContent2);
        mIvStudentIcon = (SimpleDraweeView)findViewById(R.id.ivStudentIcon);
        mTvHandle = (TextView)findViewById(R.id.tvHandle);
        mLlAppraise = findViewById(R.id.llAppraise);
        // The student avatar and name start hidden, and nothing in this class shows them again.
        mIvStudentIcon.setVisibility(View.GONE);
        mTvStudentName.setVisibility(View.GONE);
    }

    private void initListener() {
        mTvHandle.setOnClickListener(this);
        findViewById(R.id.llTop).setOnClickListener(this);
    }
    private void initData() {
//            获取评价人的基本信息
        setPersonData();
        setAppraiseData();


    }

    private void setPersonData() {
        // usr, its attrs and its basic info must be non-null; otherwise this line throws.
        Attrs.Basic basic = usr.getAttrs().getBasic();
        mIvIcon.setImageURI(basic.getAvatar());
        mTvName.setText(basic.getNickName());

//            计算好评率
        if (mStatistics != null && !mStatistics.isEmpty()){
            // Only the vote keys "1", "2" and "3" add to count, and any other key is ignored. If
            // the map is null or empty, mTvLike is left as it was.
            int count = 0;
            Set<Map.Entry<String, Integer>> entrySet = mStatistics.entrySet();
            for (Map.Entry<String, Integer> entry : entrySet) {
                if ("1".equals(entry.getKey()) || "2".equals(entry.getKey()) || "3".equals(entry.getKey())){
                    count += entry.getValue();
                }
            }
            // The float cast avoids integer division. For {"1":6,"2":3,"3":1}, count is 10 and
            // 6/10*100 gives "60%". A missing "1" key gives "0%", and 0/0 yields NaN, which
            // Math.round turns into 0.
            mTvLike.setText(mStatistics != null && mStatistics.get("1") != null ?Math.round(((float)mStatistics.get("1") / count ) * 100) + "%" : "0%");
        }
    }

    private void setAppraiseData() {
        if (mAppraiseList != null && !mAppraiseList.isEmpty()){
            // mTvHandle is visible only when the list holds exactly one entry.
            if (mAppraiseList == null || mAppraiseList.isEmpty() || mAppraiseList.size() != 1){
                mTvHandle.setVisibility(View.GONE);
            }else {
                mTvHandle.setVisibility(View.VISIBLE);
            }
            // Each entry uses only its first content item. appTimes 1 fills the appraise block and
            // 2 fills the review block, and any other value is skipped. A later entry with the
            // same appTimes overwrites an earlier one.
            for (int i = 0; i < mAppraiseList.size(); i++) {
                AppraiseBodyEntity entity = mAppraiseList.get(i);
                if (entity != null && entity.getContents() != null && !entity.getContents().isEmpty()) {
                    AppraiseBodyEntity.ContentsBean contentsBean = entity.getContents().get(0);
                    if (entity.getAppTimes() == 1) {
                        mLlAppraise.setVisibility(View.VISIBLE);
                        mTvTimeAppraise.setText(formatData(contentsBean.getTime()));
                        mTvContentAppraise.setText(TextUtils.isEmpty(contentsBean.getText()) ? "" : contentsBean.getText());
                        // Assumes getScores() is non-null for every entry that has contents.
                        setScoresView(mTvTypeAppraise, entity.getScores().getVote());
                    } else if (entity.getAppTimes() == 2) {
                        mLlReview.setVisibility(View.VISIBLE);
                        mTvTimeReview.setText(formatData(contentsBean.getTime()));
                        mTvContentReview.setText(TextUtils.isEmpty(contentsBean.getText()) ? "" : contentsBean.getText());
                        setScoresView(mTvTypeReview, entity.getScores().getVote());
                    }
                }
            }
        }
    }

    /**
     * Turns an epoch-millisecond time into a relative label; the branches are checked in order
     * from newest to oldest.
     */
    private String formatData(long time) {
        String s;
//        计算对比值
        Calendar currentCalendar = Calendar.getInstance();
        int currYear = currentCalendar.get(Calendar.YEAR);
        int currMonth = currentCalendar.get(Calendar.MONTH);
        int currDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currMinute = currentCalendar.get(Calendar.MINUTE);
        int currSecond = currentCalendar.get(Calendar.SECOND);
//        计算被对比的时间
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // A time in the future gives a negative difference and is shown as "刚刚", the same as
        // anything up to 60 seconds old.
        long timePoor = (new Date().getTime() - time);
        if (timePoor < 0){
            s = "刚刚";
        }else {
            int sPoor = (int) (timePoor / 1000);
            if (sPoor <= 60){
                s = "刚刚";
            }else {
                // For example, 90 s gives sPoor 90 and mi 1, so the label is "1分前".
                int mi = sPoor / 60;
                if (mi < 60){
                    s = mi + "分前";
                }else {
                    if (year == currYear
                            && month == currMonth
                            && (currDay == day)) {
                        // Compares clock hours only: 09:50 to 11:10 gives "2小时前" even though 80
                        // minutes have passed.
                        int h = currHour - hour;
                        s = h + "小时前";
                    } else {
                        // The day-count branch applies only in the same month and only while
                        // today's day of the month is below 14. On the 10th, an entry from the 7th
                        // shows "3天前"; on the 20th it shows the full date.
                        if (year == currYear
                                && month == currMonth
                                && currDay < 2 + 12) {
                            int d = currDay - day;
                            s = d + "天前";
                        } else {
                            s = mDateFormat.format(c.getTime());
                        }
                    }
                }
            }
        }
        return s;
    }

    private void setScoresView(TextView textView, int scores) {
        String text = "";
        // 0x000000 has zero alpha, so a vote outside 1 to 3 leaves the background transparent.
        int color = 0x000000;
        if (scores == 1){
            text = getString(R.string.rcp_course_good);
            color = Color.parseColor("#F8B551");
        }else if (scores == 2){
            text = getString(R.string.rcp_course_soso);
            color = Color.parseColor("#4493F7");
        }else if (scores == 3){
            text = getString(R.string.rcp_course_bad);
            color = Color.parseColor("#999999");
        }else {
            // Hides the tag but still falls through, so the background is set to color 0 and the
            // text is cleared.
            textView.setVisibility(View.GONE);
        }
        Drawable bg = textView.getBackground();
        // The view's background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable s = (GradientDrawable) bg;
        s.setColor(color);
        textView.setBackgroundDrawable(bg);
        textView.setText(text);
    }

    /**
     * update数据
     */
    @Mark("appraise_teacher_2018.5.3")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $updateAppraise$(String cid,AppraiseBodyEntity entity){
        // mAppraiseList and mStatistics must be non-null. The entry's vote becomes a string key,
        // so vote 2 turns {"1":3} into {"1":3,"2":1}. initData then redraws the header and the
        // entries; with two entries, the handle button is hidden.
        mAppraiseList.add(entity);
        int vote = entity.getScores().getVote();
        String key = String.valueOf(vote);
        Integer integer = mStatistics.get(key);
        if (integer == null){
            mStatistics.put(key,1);
        }else {
            int val = mStatistics.get(key );
            mStatistics.put(key,val + 1);
        }
        initData();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.llTop) {
            // Needs usr to be non-null for its id and nickname.
            startActivity(ActivityCourseServiceAppraiseList.getJumpIntent(this,mCid,usr.getId(),usr.getAttrs().getBasic().getNickName()));
        } else if (vId == R.id.tvHandle) {
            // Passes the current list and counts, including any entries added by $updateAppraise$.
            startActivity(ActivityCourseServiceAppraisePublish.getJumpIntent(this,mAppraiseList,usr,mStatistics,mCid));
        }
    }
}
