/*
 * Scroll view that reports each vertical scroll position to an OnScollFirst listener and signals
 * when the content reaches its end. It also records the last raw touch position and can block all
 * touch input through isTouch.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dy.sdk.view.ScrollTextView;

public class CourseScrollTextView extends ScrollTextView {
    private int firstPoint;
    /**
     * When false, dispatchTouchEvent consumes every touch event, so neither this view nor its
     * children react.
     */
    public boolean isTouch = true;

    public CourseScrollTextView(Context context) {
        super(context);
    }

    public CourseScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    OnScollFirst onScollFirst;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScollFirst != null)
            onScollFirst.onScoll(t);
        if (getChildCount() != 0) {
            View view = (View) getChildAt(0);
            // Bottom means the offset equals content height minus view height; with content 1500
            // and view 600 that is 900, and only exact equality counts.
            if (t == (view.getMeasuredHeight() - getMeasuredHeight())) {
                if (onScollFirst != null)
                    onScollFirst.onScoollBotton();
            }
        }
    }

    @Override
    public int getFirstPoint() {
        return firstPoint;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isTouch) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    int moveX, moveY;

    @Override
    public int getMoveX() {
        return moveX;
    }

    @Override
    public int getMoveY() {
        return moveY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are stored before the parent handles the event, so getMoveX and
        // getMoveY return the latest position.
        moveX = (int) ev.getRawX();
        moveY = (int) ev.getRawY();
        return super.onTouchEvent(ev);
    }

    public void setOnScollFirst(OnScollFirst onScollFirst) {
        this.onScollFirst = onScollFirst;
    }

    public interface OnScollFirst {
        public void onScoll(int t);

        public void onScoollBotton();
    }
}
