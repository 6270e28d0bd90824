/*
 * A ScrollView that records touch coordinates while events pass through its intercept step: the
 * raw screen y of the last press and the raw x and y of the last event seen, read through the
 * three getters.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 记录触摸位置的 ScrollView：getFirstPoint 是按下时的 y 坐标，getMoveX/getMoveY 是最近一次触摸的屏幕坐标。
 */
public class ScrollTextView extends ScrollView {

    private int mFirstPoint;
    private int mMoveX;
    private int mMoveY;

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mFirstPoint = (int) ev.getRawY();
        }
        // Updated for every intercepted event. Once ScrollView starts intercepting, later events
        // of that gesture go to onTouchEvent, so these values stop changing until the next
        // gesture.
        mMoveX = (int) ev.getRawX();
        mMoveY = (int) ev.getRawY();
        return super.onInterceptTouchEvent(ev);
    }

    public int getFirstPoint() {
        return mFirstPoint;
    }

    public int getMoveX() {
        return mMoveX;
    }

    public int getMoveY() {
        return mMoveY;
    }
}
