/*
 * Shows a tappable row on a course detail screen, displaying either the activity the user has
 * joined or a choice among the course's activities. setActivitys fills the row with a list and
 * reports the first entry to the listener. setSelectActivity switches the row to the joined
 * activity, and readyData renders the title, name and count text for whichever mode holds. A tap
 * opens the detail page of a joined activity or an ActivityDetailDialog listing the choices. Picks
 * from the dialog come back through onCheck and onClickBuy, which re-render the row and pass the
 * pick on.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.rcp.activity.ActivityDetailActivity;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.view.dialog.ActivityDetailDialog;
import com.dy.rcpsdk.R;

import java.util.List;

public class CourseDetailActivityView extends FrameLayout implements View.OnClickListener ,ActivityDetailDialog.OnClickItem{

    private View mContentView;
    private TextView mTvActivityName;
    private TextView mTvActivityCount;
    private TextView mTvTile;
    private ActivityDetailDialog mDialog ;
    private List<NewlyCourseDetailBean.CourseData.Activity> mActivitys;
    private NewlyCourseDetailBean mBean;
    private NewlyCourseDetailBean.CourseData.Activity mSelectActivity;

    public CourseDetailActivityView(Context context) {
        // Delegating with null attrs means init runs once, in the two-argument constructor.
        this(context, null);
    }

    public CourseDetailActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init(){
        // The layout is inflated without a root and then added, so its root is the area whose
        // clicks open the dialog or the detail page.
        mContentView = View.inflate(getContext(), R.layout.layout_course_detail_activity,null);
        addView(mContentView);
        initView();
        initListener();
    }

    private void initListener(){
        mContentView.setOnClickListener(this);
    }
    private void initView(){
        mTvActivityName = (TextView)mContentView.findViewById(R.id.tvActivityName);
        mTvActivityCount = (TextView)mContentView.findViewById(R.id.tvActivityCount);
        mTvTile = (TextView) mContentView.findViewById(R.id.tv_title);
    }


    public void setActivitys(NewlyCourseDetailBean bean,List<NewlyCourseDetailBean.CourseData.Activity> activitys){
        // A null or empty list hides the row and returns early, leaving the stored fields
        // unchanged.
        if (activitys == null || activitys.isEmpty()){
            setVisibility(GONE);
            return ;
        }
        setVisibility(VISIBLE);
        mActivitys = activitys;
        mBean = bean;
        // The joined activity is cleared, so isSelectActivity is false and readyData takes the
        // list branch.
        mSelectActivity = null;
        if (activitys != null&& !activitys.isEmpty() && mOnClickItem != null){
            // The outer listener receives the first activity as the default choice, but only if it
            // was set before this call.
            mOnClickItem.onCheck(activitys.get(0));
        }
        readyData(0);
    }

    public void setSelectActivity(NewlyCourseDetailBean bean,NewlyCourseDetailBean.CourseData.Activity selectActivity){
        if (selectActivity == null){
            return ;
        }
        setVisibility(VISIBLE);
        mSelectActivity = selectActivity;
        mBean = bean;
        // The list is cleared, so the row only shows the joined activity, and onClick opens its
        // detail page rather than the dialog.
        mActivitys = null;
        readyData(0);
        mTvActivityName.setBackgroundResource(R.drawable.shape_gradient_rct);
    }

    public void setNoneSelectActivity(){
        mActivitys = null;
        mSelectActivity = null;
        mTvTile.setText("选择活动");
        SpannableStringBuilder builder = new SpannableStringBuilder("0个活动");
        // Only the first character, the digit 0, is colored red.
        builder.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvActivityCount.setText(builder);

        mTvActivityName.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_unenable));
    }

    public void setNoneSelectActivityGone(){
        setVisibility(GONE);
        setNoneSelectActivity();
    }


    /**
     * In joined mode both texts come from the joined activity's title. In list mode an in-range
     * index shows that activity's title, and an out-of-range index builds the count text "N 个活动".
     * The list must be non-null in list mode.
     */
    private void readyData(int index){
        String title ;
        String activityCount;
        String activityName = "";
        boolean isColor = false;
        boolean is = isSelectActivity();
        if (is){
            title = "我参与的";
            activityName = mSelectActivity.getTitle();
            activityCount = mSelectActivity.getTitle();
        }else{
            title = "选择活动";
            activityCount = "0";
            NewlyCourseDetailBean.CourseData.Activity activity = null;
            if (!mActivitys.isEmpty()){
                if (index < mActivitys.size()){
                    activity = mActivitys.get(index);
                }
                // Example: three activities at index 1 first give a count of "3", then the second
                // title replaces it, because an activity was found.
                activityCount = "" + mActivitys.size();
            }
            if (activity != null){
                activityName = activity.getTitle();
                activityCount = activityName;
            }else{
                activityCount = activityCount + " 个活动";
                isColor = true;
            }
        }
        mTvTile.setText(title);
        mTvActivityName.setText(activityName);

        if (is){
            mTvActivityCount.setText(activityCount);
        }else{
            // With exactly one activity, its title is shown whatever index was asked for.
            if (mActivitys.size() == 1){
                NewlyCourseDetailBean.CourseData.Activity ac = mActivitys.get(0);
                mTvActivityCount.setText("" + ac.getTitle());
            }else{
                SpannableStringBuilder build =  new SpannableStringBuilder(activityCount);
                if (isColor){
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#E96051"));
                    build.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }else {
                    mTvActivityCount.setText(build);
                }
            }
        }

    }

    public boolean isSelectActivity(){
        if (mSelectActivity != null){
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (mDialog == null){
            mDialog = new ActivityDetailDialog(getContext());
            mDialog.setOnClickItem(this);
        }
        // The comparison is by reference, so the dialog is reloaded only when a different list
        // object has been set since the last tap.
        if (mDialog.getActivitys() == null || mDialog.getActivitys() != mActivitys){
            mDialog.setData(mBean,mActivitys);
        }
        if(isSelectActivity()){
            if (mSelectActivity != null){
                // The course title falls back to an empty string when the bean, its data or its
                // course is missing.
                getContext().startActivity(ActivityDetailActivity.getJumpIntent(getContext(), mBean != null && mBean.data != null && mBean.data.crs != null ? mBean.data.crs.getTitle() : "", mSelectActivity));
            }
        }else{
            // In list mode, the dialog is never shown when there are no activities to choose from.
            if (mActivitys == null || mActivitys.isEmpty()){
                return ;
            }
            mDialog.show();
        }
    }

    ActivityDetailDialog.OnClickItem mOnClickItem;

    public void setOnClickItem(ActivityDetailDialog.OnClickItem onClickItem){
        mOnClickItem = onClickItem;
    }

    @Override
    public void onClickBuy(NewlyCourseDetailBean.CourseData.Activity activity) {
        checkAct(activity);
        if (mOnClickItem != null){
            mOnClickItem.onClickBuy(activity);
        }
    }

    @Override
    public void onCheck(NewlyCourseDetailBean.CourseData.Activity activity) {
        checkAct(activity);
        if (mOnClickItem != null){
            mOnClickItem.onCheck(activity);
        }
    }

    private void checkAct(NewlyCourseDetailBean.CourseData.Activity activity){
        for (int i = 0;i < mActivitys.size();i++){
            NewlyCourseDetailBean.CourseData.Activity ac = mActivitys.get(i);
            // Matching is by reference, so only objects taken from the current list re-render the
            // row, at their index.
            if (ac == activity){
                readyData(i);
            }
        }
    }


}
