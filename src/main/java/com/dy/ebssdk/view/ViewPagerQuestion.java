/*
 * ViewPager that catches IllegalArgumentException thrown by the superclass's intercept step,
 * prints the trace and treats the event as not intercepted.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager，拦截触摸时忽略IllegalArgumentException
 */
public class ViewPagerQuestion extends ViewPager {
    private boolean isCanScrollNext;

    public ViewPagerQuestion(Context context) {
        super(context);
    }

    public ViewPagerQuestion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanScrollNext(boolean isCanScrollNext){
        this.isCanScrollNext = isCanScrollNext;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returning false on the exception lets the touch continue to child views instead of
            // propagating out of event dispatch.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
