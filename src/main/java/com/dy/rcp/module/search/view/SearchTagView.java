/*
 * Sort-and-filter bar with three buttons: time sort, price sort and filter. Tapping time or price
 * opens a drop-down SearchTagWindow of labels taken from string-array resources and turns that
 * button's arrow. Picking a label maps it, through mTimeMap or mPriceMap, to a sort parameter for
 * OnSelectSearchTagListener. It also shows the label on that button in blue and turns the other
 * sort button grey. Closing a window turns its arrow back. The filter button only forwards
 * onSelectFilter, and setFilterColor lets the owner show whether a filter is active.
 */
package com.dy.rcp.module.search.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.rcp.module.search.view.window.SearchTagWindow;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

/**
 * Search tag view
 */
public class SearchTagView extends FrameLayout implements View.OnClickListener {

    /**
     * As the comments say, a leading minus marks descending order. In the course pair, the
     * unprefixed value carries the IS name.
     */
    public static final String SORT_PARAMS_PRICE_IS = "-price";//降序
    public static final String SORT_PARAMS_PRICE_NEGATIVE = "price";//升序
    public static final String SORT_PARAMS_TIME_NEGATIVE = "time";
    public static final String SORT_PARAMS_TIME_IS = "-time";
    public static final String SORT_PARAMS_JOIN_IS = "-join";
    public static final String SORT_PARAMS_JOIN_NEGATIVE = "join";
    public static final String SORT_PARAMS_COURSE_IS = "o_time";
    public static final String SORT_PARAMS_COURSE_NEGATIVE = "-o_time";

    private View mContentView;
    private View mLayout1;
    private View mLayout2;
    private View mLayout3;

    private SimpleDraweeView mImg1;
    private SimpleDraweeView mImg2;
    private SimpleDraweeView mImg3;

    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;

    private SearchTagWindow mWindow1;
    private SearchTagWindow mWindow2;

    private OnSelectSearchTagListener mSelectSearchTagListener;

    /**
     * Display labels from resources. Their order decides which sort parameter each label gets in
     * initSort.
     */
    private String[] mPriceArr;
    private String[] mTimeArr;

    /**
     * Keyed by display label, so lookups depend on the exact label text the window returns.
     */
    private Map<String, String> mPriceMap = new HashMap<>();//价格标签
    private Map<String, String> mTimeMap = new HashMap<>();//时间标签

    public SearchTagView(@NonNull  Context context) {
        this(context, null);
    }

    public SearchTagView(@NonNull  Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
    }

    private void initView(){
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_include_search_tag_layout, null, false);
        addView(mContentView);

        // Must run before any window is built, because the windows read mTimeArr and mPriceArr.
        initSort();

        mLayout1 = mContentView.findViewById(R.id.layout1);
        mLayout2 = mContentView.findViewById(R.id.layout2);
        mLayout3 = mContentView.findViewById(R.id.layout3);

        mImg1 = (SimpleDraweeView) mContentView.findViewById(R.id.imgPhoto1);
        mImg2 = (SimpleDraweeView) mContentView.findViewById(R.id.imgPhoto2);
        mImg3 = (SimpleDraweeView) mContentView.findViewById(R.id.imgPhoto3);
        mTv1 = (TextView) mContentView.findViewById(R.id.tv1);
        mTv2 = (TextView) mContentView.findViewById(R.id.tv2);
        mTv3 = (TextView) mContentView.findViewById(R.id.tv3);
    }

    private void initSort(){
        mPriceArr = getResources().getStringArray(R.array.rcp_array_search_tag_price);
        mTimeArr = getResources().getStringArray(R.array.rcp_array_search_tag_time);
        // The price array needs at least two entries and the time array at least three, or an
        // index exception is thrown here. The first price label maps to "price" (ascending) and
        // the second to "-price".
        mPriceMap.put(mPriceArr[0], SORT_PARAMS_PRICE_NEGATIVE);
        mPriceMap.put(mPriceArr[1], SORT_PARAMS_PRICE_IS);
        mTimeMap.put(mTimeArr[0], SORT_PARAMS_TIME_IS);
        mTimeMap.put(mTimeArr[1], SORT_PARAMS_JOIN_IS);
        mTimeMap.put(mTimeArr[2], SORT_PARAMS_COURSE_IS);
    }

    private void initListener(){
        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);
        mLayout3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout1) {
            if(mWindow1==null){
                // Each window is built on the first tap and reused, along with its listeners.
                mWindow1 = new SearchTagWindow(getContext(), mTimeArr);
                mWindow1.setSelectTagListener(new TimeOnSelectTagListener());
                mWindow1.setOnDismissListener(new TimeDismissListener());
            }
            // The drop-down is anchored to the whole bar, not to the tapped button.
            mWindow1.showAsDropDown(this);
            rotationTo180(mImg1);
        } else if (id == R.id.layout2) {
            if(mWindow2==null){
                mWindow2 = new SearchTagWindow(getContext(), mPriceArr);
                mWindow2.setSelectTagListener(new PriceOnSelectTagListener());
                mWindow2.setOnDismissListener(new PriceDismissListener());
            }
            mWindow2.showAsDropDown(this);
            rotationTo180(mImg2);
        } else if (id == R.id.layout3) {
            if(mSelectSearchTagListener!=null){
                mSelectSearchTagListener.onSelectFilter();
            }
        }
    }

    /**
     * 显示选择筛选按钮
     * @param isSelect
     */
    public void setFilterColor(boolean isSelect) {
        // True shows the filter button in the theme color with a blue icon. False shows it grey.
        if (isSelect) {
            mTv3.setTextColor(getResources().getColor(R.color.kx_theme_auxiliary));
            mImg3.setImageResource(R.drawable.rcp_img_select_tag_filter_blue);
        } else {
            mTv3.setTextColor(getResources().getColor(R.color.kx_font_two));
            mImg3.setImageResource(R.drawable.rcp_img_select_tag_filter_grey);
        }
    }

    private void rotationTo0(View view){
        // The animation starts from the current angle, so closing while the opening turn is still
        // running does not jump.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,View.ROTATION,view.getRotation(), 0);
        animator.setDuration(200);
        animator.start();
    }

    private void rotationTo180(View view){
        // Turns to -180 degrees, so the arrow rotates counterclockwise to point up.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,View.ROTATION,view.getRotation(),  -180);
        animator.setDuration(200);
        animator.start();
    }



    class PriceDismissListener implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            rotationTo0(mImg2);
        }
    }

    class TimeDismissListener implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            rotationTo0(mImg1);
        }
    }

    class TimeOnSelectTagListener implements SearchTagWindow.OnSelectTagListener{

        @Override
        public void onSelectTag(int index, String item) {
            if(mSelectSearchTagListener!=null){
                // A label missing from mTimeMap is passed on as null.
                mSelectSearchTagListener.onSelectTime(index, mTimeMap.get(item));
            }
            mTv1.setText(item);
            // Only one sort button is highlighted at a time. The price button turns grey, but its
            // label text keeps the last price choice.
            mTv2.setTextColor(getResources().getColor(R.color.kx_font_two));
            mTv1.setTextColor(getResources().getColor(R.color.kx_theme_auxiliary));
            mImg2.setImageResource(R.drawable.rcp_img_select_tag_arrow_grey_bottom);
            mImg1.setImageResource(R.drawable.rcp_img_select_tag_arrow_blue_bottom);
        }
    }

    class PriceOnSelectTagListener implements SearchTagWindow.OnSelectTagListener{
        @Override
        public void onSelectTag(int index, String item) {
            if(mSelectSearchTagListener!=null){
                // A label missing from mPriceMap is passed on as null.
                mSelectSearchTagListener.onSelectPrice(index, mPriceMap.get(item));
            }
            mTv2.setText(item);
            mTv1.setTextColor(getResources().getColor(R.color.kx_font_two));
            mTv2.setTextColor(getResources().getColor(R.color.kx_theme_auxiliary));
            mImg1.setImageResource(R.drawable.rcp_img_select_tag_arrow_grey_bottom);
            mImg2.setImageResource(R.drawable.rcp_img_select_tag_arrow_blue_bottom);
        }
    }

    /**
     * Without a listener, selections still update the bar's text and icons, but nothing is
     * forwarded.
     */
    public void setSelectSearchTagListener(OnSelectSearchTagListener l){
        mSelectSearchTagListener = l;
    }

    public interface OnSelectSearchTagListener {
        void onSelectTime(int index, String item);
        void onSelectPrice(int index, String item);
        void onSelectFilter();
    }
}
