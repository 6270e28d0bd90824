/*
 * Bottom-sheet dialog that shows a course's activities as a row of radio tabs, plus the price,
 * date range, duration and description of the checked tab. setData stores the course bean and the
 * activity list, then rebuilds the tabs through setTabData. setTabData adds a tab only for
 * activities whose isProgress is true and checks the first of them. Checking a tab runs
 * onCheckedChanged, which records mSelectActivity, fills the detail views, unchecks the other tabs
 * and reports the choice to OnClickItem. The submit button then either hands mSelectActivity to
 * onClickBuy or, for teaching join modes, dismisses and opens the course content.
 */
package com.dy.rcp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.util.DateUtil;
import com.dy.rcp.view.fragment.ActivityDetailFragment;
import com.dy.sdk.R;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.view.SearchHotFlowLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityDetailDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private NewlyCourseDetailBean mBean;
    private View mContentView;
    private SearchHotFlowLayout mHotFlowLayout;
    private TextView mTvPrice;
    private TextView mTvTime;
    private Button mBtSubmit;
    private ImageView mImgDel;
    private TextView mTvEceTime;
    private TextView mTvContent;
    private SimpleDateFormat mTimeFormat;
    private List<NewlyCourseDetailBean.CourseData.Activity> mActivitys;
    private Date mDate;

    /**
     * Uses the BottomDialog theme and AnimBottom animation and inflates the layout right away, so
     * the views exist before setData or show is called.
     */
    public ActivityDetailDialog(Context context) {
        super(context, R.style.BottomDialog);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        init();
    }


    private void init() {
        // The content view is kept because show reads its measured height to place the window.
        mContentView = View.inflate(getContext(), com.dy.rcpsdk.R.layout.dialog_activity_detail, null);
        setContentView(mContentView);
        initView();
        initListener();
    }

    private void initListener() {
        // A tap anywhere on the content root falls into the final else of onClick and dismisses
        // the dialog.
        mContentView.setOnClickListener(this);
        mBtSubmit.setOnClickListener(this);
        mImgDel.setOnClickListener(this);
    }


    private void initView() {
        mTvPrice = (TextView) findViewById(com.dy.rcpsdk.R.id.tvPrice);
        mTvTime = (TextView) findViewById(com.dy.rcpsdk.R.id.tvTime);
        mTvEceTime = (TextView) findViewById(com.dy.rcpsdk.R.id.tvEceTime);
        mTvContent = (TextView) findViewById(com.dy.rcpsdk.R.id.tvContent);
        mHotFlowLayout = (SearchHotFlowLayout) findViewById(com.dy.rcpsdk.R.id.hotFlowLayout);
        mBtSubmit = (Button) findViewById(com.dy.rcpsdk.R.id.btSubmit);
        mImgDel = (ImageView) findViewById(com.dy.rcpsdk.R.id.imgDelete);
    }


    /**
     * Call this before show so the tabs exist. The bean is read later by isTeach for the button
     * label and the click behavior, so replacing it changes what submit does.
     */
    public void setData(NewlyCourseDetailBean bean, List<NewlyCourseDetailBean.CourseData.Activity> activitys) {
        mActivitys = activitys;
        this.mBean = bean;
        setTabData();
    }


    /**
     * Tabs are matched by reference identity against the tag set in setTabData. An equal but
     * distinct Activity instance, or null, therefore unchecks every tab. Checking a box fires
     * onCheckedChanged, which fills the detail views.
     */
    public void setCheckActivity(NewlyCourseDetailBean.CourseData.Activity activity) {
        for (int i = 0; i < mHotFlowLayout.getChildCount(); i++) {
            RadioButton box = ((RadioButton) mHotFlowLayout.getChildAt(i));
            if (activity == box.getTag()) {
                if (!box.isChecked())
                    box.setChecked(true);
            } else {
                box.setChecked(false);
            }
        }
    }

    private void setTabData() {
        // Old tabs are removed first, so calling setData again does not stack duplicate tabs.
        mHotFlowLayout.removeAllViews();
        if (mActivitys != null && !mActivitys.isEmpty()) {
            NewlyCourseDetailBean.CourseData.Activity fristActc = null;
            for (int i = 0; i < mActivitys.size(); i++) {
                NewlyCourseDetailBean.CourseData.Activity ac = mActivitys.get(i);
                // Activities whose isProgress is false get no tab, so the tabs can be fewer than
                // the list entries; getActivitys still returns the full list.
                if (ac.isProgress()) {
                    if (fristActc == null)
                        fristActc = ac;
                    // Inflated against the flow layout without attaching it, so the item's layout
                    // params resolve against that parent before addView.
                    RadioButton box = (RadioButton) LayoutInflater.from(getContext()).inflate(com.dy.rcpsdk.R.layout.item_activity_tab, mHotFlowLayout, false);
                    box.setText(ac.getTitle());
                    box.setTag(ac);
                    mHotFlowLayout.addView(box);
                    // The listener is attached before the initial selection below, so that
                    // selection also runs onCheckedChanged and fills the details.
                    box.setOnCheckedChangeListener(this);
                }
            }
            // A non-zero child count means at least one activity is in progress, so fristActc is
            // set. Example: for [A not in progress, B, C], the tabs are B and C, and B is checked.
            if (mHotFlowLayout.getChildCount() != 0) {
                setCheckActivity(fristActc);
            }
        }
    }

    public List<NewlyCourseDetailBean.CourseData.Activity> getActivitys() {
        return mActivitys;
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置窗口出现的位置
        wl.x = 0;
        // Puts the window's bottom at the screen bottom using the content's measured height.
        // Before the view is measured that height is 0, and y equals the screen height.
        wl.y = ScreenUtil.getScreenHeight(getContext()) - mContentView.getMeasuredHeight();
        //其次把Y坐标设置进去
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Pushes the edited params to the window before super.show displays it.
        onWindowAttributesChanged(wl);
        super.show();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so unchecking the other tabs below re-enters this method
        // with no effect.
        if (isChecked) {
            NewlyCourseDetailBean.CourseData.Activity ac = (NewlyCourseDetailBean.CourseData.Activity) buttonView.getTag();
            mSelectActivity = ac;
            float price = ac.getPrice();
            long startTime = ac.getStartTime();
            long endTime = ac.getEndTime();
            long eceTime = ac.getDuration();
            String content = ac.getDesc();
            setSelectTabData(price, startTime, endTime, eceTime, content);
            // Only one tab stays checked because this loop unchecks every tab except the one just
            // checked.
            for (int i = 0; i < mHotFlowLayout.getChildCount(); i++) {
                RadioButton ra = (RadioButton) mHotFlowLayout.getChildAt(i);
                if (ra != (RadioButton) buttonView)
                    ra.setChecked(false);
            }
            // The listener runs after the detail views are filled, so the dialog already shows the
            // new activity.
            if (mOnClickItem != null)
                mOnClickItem.onCheck(ac);
        }
    }

    /**
     * Example: price 0 on a non-teaching course shows the free label in freeColor and the
     * RegisterNow button text. Price 99.5 shows ￥99.5 in priceColor with buyNow. In teaching mode
     * the button reads IWantToTeach whatever the price.
     */
    private void setSelectTabData(float price, long startTime, long endTime, long eceTime, String content) {
        if (isTeach()) {
            mBtSubmit.setText(getContext().getString(com.dy.rcpsdk.R.string.IWantToTeach));
        }
        if (price == 0) {
            mTvPrice.setText(getContext().getResources().getString(com.dy.rcpsdk.R.string.free));
            mTvPrice.setTextColor(getContext().getResources().getColor(com.dy.rcpsdk.R.color.freeColor));
            if (!isTeach())
                mBtSubmit.setText(getContext().getString(com.dy.rcpsdk.R.string.RegisterNow));
        } else {
            // The float is concatenated directly, so 20f shows as ￥20.0.
            mTvPrice.setText("￥" + price);
            mTvPrice.setTextColor(getContext().getResources().getColor(com.dy.rcpsdk.R.color.priceColor));
            if (!isTeach())
                mBtSubmit.setText(getContext().getString(com.dy.rcpsdk.R.string.buyNow));
        }

        String sTime = formatTime(startTime);
        String eTime = formatTime(endTime);
        String sActivity;
        // A single no_deadline appears only when both times are 0. If just one is 0, the range
        // shows a date on one side and the no_deadline text on the other.
        if (sTime.equals(getContext().getString(com.dy.rcpsdk.R.string.no_deadline)) && eTime.equals(getContext().getString(com.dy.rcpsdk.R.string.no_deadline))) {
            sActivity = String.format(getContext().getString(com.dy.rcpsdk.R.string.activityTime), getContext().getString(com.dy.rcpsdk.R.string.no_deadline));
        } else {
            sActivity = String.format(getContext().getString(com.dy.rcpsdk.R.string.activityTime), (sTime + " - " + eTime));
        }
        mTvTime.setText(sActivity);

        mTvEceTime.setText(String.format(getContext().getString(com.dy.rcpsdk.R.string.ecsTime), ActivityDetailFragment.getActivityTime(eceTime)));

        // A null description clears the text instead of showing the word null.
        mTvContent.setText(content == null ? "" : content);
    }

    private Spannable formatActivityS(String s) {

        SpannableStringBuilder style = new SpannableStringBuilder(s);
        int index = s.indexOf(getContext().getString(com.dy.rcpsdk.R.string.flag));
        //指定颜色
        style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(com.dy.rcpsdk.R.color.color_font_black_grey)), index - 1, index + 4, 33);
        style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(com.dy.rcpsdk.R.color.color_font_black_grey)), s.length() - 5, s.length(), 33);
        return style;
    }


    /**
     * True only when the bean and its data exist and joinMode is 100, 50 or 60. A null bean counts
     * as non-teaching, so the button uses the price-based labels.
     */
    private boolean isTeach() {
        return mBean != null && mBean.data != null && mBean.data != null && (mBean.data.joinMode == 100 || mBean.data.joinMode == 50 || mBean.data.joinMode == 60);
    }

    private NewlyCourseDetailBean.CourseData.Activity mSelectActivity;

    public String getWeekOfDate(Date date) {
        return DateUtil.getWeekOfDate(date);
    }

    /**
     * Turns epoch milliseconds into year年month月day日 in the default time zone; 0 means no limit and
     * returns the no_deadline text. Calendar.MONTH is zero-based, hence the +1.
     */
    private String formatTime(long startTime) {
        String time;
        if (startTime == 0) {
            time = getContext().getString(com.dy.rcpsdk.R.string.no_deadline);
        } else {
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date(startTime));
            int year = ca.get(Calendar.YEAR);
            int month = ca.get(Calendar.MONTH) + 1;
            int date = ca.get(Calendar.DATE);
            time = "" + year + "年" + month + "月" + date + "日";
        }
        return time;
    }

    private OnClickItem mOnClickItem;

    public void setOnClickItem(OnClickItem clickItem) {
        mOnClickItem = clickItem;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In non-teaching mode the listener gets mSelectActivity, which is null if no tab was ever
        // checked. In teaching mode the dialog is dismissed first and then the course content
        // opens with the bean's crs and "0".
        if (id == com.dy.rcpsdk.R.id.btSubmit) {
            if (!isTeach())
                if (mOnClickItem != null)
                    mOnClickItem.onClickBuy(mSelectActivity);
            dismiss();
            if (isTeach()) {
                CourseStudyImpl.startCourseContent(getContext(), mBean.data.crs, "0");
            }
        } else if (id == com.dy.rcpsdk.R.id.imgDelete) {
            dismiss();
        } else {
            dismiss();
        }

    }

    /**
     * onCheck fires on every tab selection, including the automatic first one from setData.
     * onClickBuy fires only from the submit button in non-teaching mode.
     */
    public interface OnClickItem {
        void onClickBuy(NewlyCourseDetailBean.CourseData.Activity activity);

        void onCheck(NewlyCourseDetailBean.CourseData.Activity activity);
    }

}
