/*
 * Lets a single-finger touch that never moves past the touch slop count as a click, while swipes,
 * a second finger and cancels do not. Tap tracking runs in dispatchTouchEvent before the pager
 * sees the event, and both dispatch and intercept turn an IllegalArgumentException from the pager
 * into a plain false.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 图片浏览用的 ViewPager：轻点（没有拖动）时触发 OnClickListener；多指缩放时 ViewPager 偶发的越界异常被忽略。
 */
public class CPhotoViewPager extends ViewPager {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mIsTap;

    public CPhotoViewPager(Context context) {
        this(context, null);
    }

    public CPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving past the slop on either axis, e.g. 20 px against a slop of 16, makes the
                // gesture a drag for the rest of it.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsTap = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // A second finger means zooming and a cancel means a parent took the gesture;
                // neither may end as a tap.
                mIsTap = false;
                break;
            case MotionEvent.ACTION_UP:
                if (mIsTap) {
                    // The click fires before the pager itself handles ACTION_UP.
                    performClick();
                }
                break;
            default:
                break;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false simply drops this one event.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
