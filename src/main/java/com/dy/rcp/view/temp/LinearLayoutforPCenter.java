/*
 * Hidden gesture that opens the configuration settings screen: five quick downward swipes over
 * this layout start ConfigSettingActivity. Both touch handlers pass each event to the optional
 * PCenterTouch listener first. They then run the same counting logic on the shared startY, count
 * and lastTouchTime, and finally defer to LinearLayout, so child views still receive their
 * touches.
 */
package com.dy.rcp.view.temp;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dy.rcp.activity.ConfigSettingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinearLayoutforPCenter extends LinearLayout{

    private Logger mLogger = LoggerFactory.getLogger(getClass());
    public  LinearLayoutforPCenter(Context context) {
        super(context);
    }

    public LinearLayoutforPCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutforPCenter(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Raw screen Y of the last press; a release more than 30 px below it counts as one downward
     * swipe.
     */
    private float startY;
    /**
     * Downward swipes in the current run; the fifth one (count > 4) launches the screen and resets
     * the count to 0.
     */
    private int count=0;
    /**
     * Time of the last release. A press more than 500 ms later starts a new run with count 0:
     * after a release at 1000 ms, a press at 1600 ms resets the count, while a press at 1300 ms
     * keeps counting.
     */
    private long lastTouchTime=0;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
         if(pCenterTouch!=null){
             pCenterTouch.onTouchEvent(ev);
         }
        mLogger.debug("onInterceptTouchEvent--"+ev.getAction()+ev.getRawY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                if (System.currentTimeMillis() - lastTouchTime > 500) {
                    count = 0;
                }
                break;

            case MotionEvent.ACTION_UP:

                lastTouchTime = System.currentTimeMillis();
                mLogger.debug(System.currentTimeMillis()+"---System.currentTimeMillis()---"+(ev.getRawY() - startY));
                // Upward or short moves don't add to the count, but they still refresh
                // lastTouchTime, so they don't break a run.
                if (ev.getRawY() - startY > 30) {
                    count++;
                }
                if (count > 4) {
                    count = 0;
                    Intent intent = new Intent(getContext(), ConfigSettingActivity.class);
                    getContext().startActivity(intent);
                }
                break;
        }
        mLogger.debug("super.onInterceptTouchEvent(ev)---"+super.onInterceptTouchEvent(ev));
        // Returns LinearLayout's own decision, so the gesture is watched without taking events
        // away from children.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(pCenterTouch!=null){
            pCenterTouch.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                if (System.currentTimeMillis() - lastTouchTime > 500) {
                    count = 0;
                }
                break;

            case MotionEvent.ACTION_UP:
                lastTouchTime = System.currentTimeMillis();
                mLogger.debug(System.currentTimeMillis()+"---onTouchEvent  System.currentTimeMillis()---"+(ev.getRawY() - startY));
                if (ev.getRawY() - startY > 30) {
                    count++;
                }

                if (count > 4) {
                    count = 0;
                    Intent intent = new Intent(getContext(), ConfigSettingActivity.class);
                    getContext().startActivity(intent);
                }

                break;
        }
        return super.onTouchEvent(ev);
    }

    private PCenterTouch pCenterTouch;

    public void setpCenterTouch(PCenterTouch pCenterTouch) {
        this.pCenterTouch = pCenterTouch;
    }

    public  interface PCenterTouch{
        void onTouchEvent(MotionEvent ev);
    }

}
