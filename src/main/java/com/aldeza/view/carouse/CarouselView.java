/*
 * Shows a list of images in a ViewPager with a row of dots and can advance pages on a timer.
 * setCarouseData copies the data, rebuilds pages and dots and returns to page 0. mTurnRunnable
 * moves one page every TURN_INTERVAL and reposts itself while mIsCarouse is set and there are at
 * least two items. Touch, detach and attach stop and restart the timer, so it does not run while a
 * finger is down or while the view is off the window. Page changes update the dots and report
 * through OnSelectListener, and a click on a page reports its index.
 */
package com.aldeza.view.carouse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：轮播图，每隔3秒自动翻到下一张，最后一张之后回到第一张；底部圆点指示当前页
 * <p>
 * 数据可以是图片地址（String、Uri、File）或图片资源id（Integer）。
 * 高度未指定时按宽:高 = 5:2 计算。
 */
public class CarouselView extends FrameLayout {
    private static final long TURN_INTERVAL = 3000;
    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private List<Object> mData = new ArrayList<>();
    private CarouseAdapter mAdapter;
    private OnSelectListener mOnSelectListener;
    private boolean mIsCarouse;
    /**
     * With 3 items, from page 2, (2 + 1) % 3 gives 0, and that jump back has no scroll animation,
     * while moves from 0 to 1 and 1 to 2 animate. When mIsCarouse is false or fewer than two items
     * remain, the repost chain ends.
     */
    private Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsCarouse && mData.size() > 1) {
                int next = (mViewPager.getCurrentItem() + 1) % mData.size();
                mViewPager.setCurrentItem(next, next != 0);
                postDelayed(this, TURN_INTERVAL);
            }
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // With clipToPadding off, the horizontal padding from setChangeRange shows parts of the
        // neighbouring pages.
        mViewPager.setClipToPadding(false);
        mAdapter = new CarouseAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // The size check keeps the data lookup inside the list.
                if (mOnSelectListener != null && position < mData.size()) {
                    mOnSelectListener.onSelect(position, mData.get(position));
                }
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dip(8);
        addView(mIndicatorLayout, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a height that is not exact is replaced; a width of 500 gives a height of 200.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 2 / 5, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param changeRange 两侧露出相邻页的宽度（像素），0为整页显示
     */
    public void setChangeRange(int changeRange) {
        // A changeRange of 40 pads each side by 40 px and leaves 20 px between pages.
        mViewPager.setPadding(changeRange, 0, changeRange, 0);
        mViewPager.setPageMargin(changeRange / 2);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    /**
     * The items are copied into mData, so later changes to the caller's list do not reach the
     * pager; null clears every page.
     */
    public void setCarouseData(List<Object> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        mIndicatorLayout.removeAllViews();
        // A single image gets no dots, so updateIndicator has nothing to colour.
        if (mData.size() > 1) {
            for (int i = 0; i < mData.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip(6), dip(6));
                params.leftMargin = dip(3);
                params.rightMargin = dip(3);
                mIndicatorLayout.addView(dot, params);
            }
        }
        // Called directly because setCurrentItem(0) may not fire onPageSelected when page 0 is
        // already selected.
        updateIndicator(0);
        if (mIsCarouse) {
            startCarouse();
        }
    }

    public void startCarouse() {
        mIsCarouse = true;
        // Removing first leaves at most one pending turn, so repeated calls do not speed up the
        // timer.
        removeCallbacks(mTurnRunnable);
        postDelayed(mTurnRunnable, TURN_INTERVAL);
    }

    public void stopCarouse() {
        mIsCarouse = false;
        removeCallbacks(mTurnRunnable);
    }

    /**
     * 手指按住时暂停翻页，抬起后重新计时
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only while the carousel runs; the event always goes on to the children.
        if (mIsCarouse) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(mTurnRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(mTurnRunnable);
                postDelayed(mTurnRunnable, TURN_INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending turns are dropped while off the window; onAttachedToWindow reposts them if the
        // carousel is still on.
        removeCallbacks(mTurnRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsCarouse) {
            startCarouse();
        }
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white; the others are white with alpha 0x80.
            drawable.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            mIndicatorLayout.getChildAt(i).setBackgroundDrawable(drawable);
        }
    }

    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Pages are built straight from mData, so the count always follows the current list.
     */
    class CarouseAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page gets a new SimpleDraweeView, and the item's type picks how it loads: Integer
         * as a resource id, Uri as is, File as a file Uri, and any other non-null object by its
         * string form. A null item leaves the view empty.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            Object item = mData.get(position);
            if (item instanceof Integer) {
                imageView.setActualImageResource((Integer) item);
            } else if (item instanceof Uri) {
                imageView.setImageURI((Uri) item);
            } else if (item instanceof File) {
                imageView.setImageURI(Uri.fromFile((File) item));
            } else if (item != null) {
                imageView.setImageURI(String.valueOf(item));
            }
            // position is final and captured, so the click reports the index this page was built
            // for.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onClickCarouse(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据变化后重建所有页
            return POSITION_NONE;
        }
    }

    public interface OnSelectListener {
        /**
         * 翻到第carouseIndex张
         */
        void onSelect(int carouseIndex, Object data);

        /**
         * 点击第carouseIndex张
         */
        void onClickCarouse(int carouseIndex);
    }
}
