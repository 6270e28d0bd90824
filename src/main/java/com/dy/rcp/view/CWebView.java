/*
 * Extends the SDK web view so that scroll changes are reported to one registered OnScollFirst
 * listener, which gets the vertical offset on every change and a separate call when the offset
 * reaches the bottom. It also records the raw screen position of each touch it handles. While
 * isTouch is false, it consumes all touch input.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CWebView extends com.dy.sdk.crosswalk.CWebView
{
    private int firstPoint;
    OnScollFirst onScollFirst;
    public boolean isTouch = true;

    public CWebView(Context context)
    {
        super(context);
    }

    public CWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // The offset is reported before the bottom check, so at the bottom the listener receives
        // onScoll and then onScoollBotton for the same change.
        if (onScollFirst != null)
        {
            onScollFirst.onScoll(t);
        }

        if (getChildCount() == 0)
        {
            return;
        }

        //判断 滑动到底部 footView的时候的逻辑
        View childView = this.getChildAt(0);
        // The test uses exact equality against content height minus view height. For example, with
        // a 3000 px child in a 1000 px view, it fires only when t is exactly 2000, not beyond it.
        if (t == (childView.getMeasuredHeight() - getMeasuredHeight()))
        {
            if (onScollFirst != null)
            {
                onScollFirst.onScoollBotton();
            }
        }
    }


    public int getFirstPoint()
    {
        return firstPoint;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning true marks the event as consumed without passing it on, so neither this view
        // nor its children react while isTouch is false.
        return isTouch ? super.dispatchTouchEvent(ev) : true;
    }

    int moveX, moveY;

    public int getMoveX()
    {
        return moveX;
    }

    public int getMoveY()
    {
        return moveY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Raw coordinates are relative to the screen, not to this view, and they are refreshed
        // only for events that reach onTouchEvent.
        moveX = (int) ev.getRawX();
        moveY = (int) ev.getRawY();
        return super.onTouchEvent(ev);
    }

    public void setOnScollFirst(OnScollFirst onScollFirst)
    {
        this.onScollFirst = onScollFirst;
    }

    public interface OnScollFirst
    {
        public void onScoollBotton();

        public void onScoll(int y);
    }


}
