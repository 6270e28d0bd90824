/*
 * A pull-to-refresh list which, once a header view is added, moves itself vertically with the
 * finger. Upward drags push its Y back toward the resting offset set by setHeadScroll. Downward
 * drags, allowed only while the header is near the top, lower it at half the finger distance.
 * Release or cancel animates it back to rest. onScrollChanged keeps isTop in step with the
 * header's position. A release while Y is above -10 fires OnHeadScroll after a delay.
 * setHeadScroll needs a context that is an Activity and layout params already set on the view.
 */
package com.dy.rcp.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;

public class CircleListView extends Pull2RefreshListView
{
    private LogUtil L = new LogUtil("CircleListView");

    private int scroll;

    /**
     * Upper limit for the dragged Y; setHeadScroll sets it to 9999999, so in practice downward
     * drags are not capped.
     */
    private int ZScroll;

    int startMoveY;

    private View headView;

    int downY;

    int moveY;

    int y;

    private int i = 5;

    /**
     * Defaults to false and is changed only in onScrollChanged, so downward drags are ignored
     * until a scroll change has seen the header near the top.
     */
    boolean isTop;

    public CircleListView(Context pContext)
    {
        super(pContext);

    }

    public CircleListView(Context pContext, AttributeSet pAttrs)
    {

        super(pContext, pAttrs);
    }

    public void setHeadScroll()
    {
        // The resting position is 70dp above the normal top, and every release animates back to
        // this value.
        scroll = -ScreenUtil.dip2px(getContext(), 70);
        ZScroll = 9999999;
        setY(scroll);
        // The cast throws ClassCastException unless the view was created with an Activity context.
        activity = (Activity) getContext();
        DisplayMetrics metric = new DisplayMetrics();

        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels; // 屏幕高度（像素）
        // The height becomes screen height plus 25dp plus the status bar, so the list still
        // reaches the bottom after being shifted up by 70dp.
        getLayoutParams().height = height + ScreenUtil.dip2px(getContext(), 25) + ScreenUtil
                .getStatusHeight(getContext());
        requestLayout();
    }

    Activity activity;

    private OnHeadScroll onHeadScroll;

    public void setOnHeadScroll(OnHeadScroll onHeadScroll)
    {
        this.onHeadScroll = onHeadScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The start position is captured here, before any child sees the event, so the drag
            // baseline exists even when onTouchEvent never receives the down.
            downY = (int) ev.getRawY();
            startMoveY = (int) ev.getRawY();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean b = true;
        // Without a header view, the list behaves exactly like the parent list.
        if (headView == null)
        {
            b = super.onTouchEvent(event);
        } else
        {
            // Each event starts from the current Y and moves it by the finger distance since the
            // previous move, not since the down.
            y = (int) getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                downY = (int) event.getRawY();
                startMoveY = (int) event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if (onHeadScroll != null)
                {
                    // The callback fires only if the list was pulled to within 10 px of its normal
                    // top or lower. The 500 ms delay lets the 100 ms snap-back animation finish
                    // first.
                    if (getY() > -10)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onHeadScroll.onHead();
                            }
                        }, 500);
                    }
                }
                // The snap-back runs on every release, whether or not the callback is scheduled.
                ObjectAnimator.ofFloat(this, "Y", y, scroll).setDuration(100).start();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                ObjectAnimator.ofFloat(this, "Y", y, scroll).setDuration(100).start();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                moveY = (int) event.getRawY();
                // startMoveY minus moveY is positive when the finger moved up.
                if (startMoveY - moveY > 0)
                {
                    // 向上滑
                    if (y > scroll && y <= ZScroll)
                    {
                        if (y > scroll)
                        {
                            // Example: with scroll -210 and y -100, a 150 px upward move gives
                            // -250, which is clamped to -210.
                            y -= Math.abs(startMoveY - moveY);
                            if (y < scroll)
                            {
                                y = scroll;
                            }
                            setY(y);
                        }
                        startMoveY = moveY;
                        // Returning without super keeps the list content still while the view
                        // itself is pushed back up. Once y is at scroll, the event falls through
                        // and the list scrolls normally.
                        return b;
                    }
                } else if (startMoveY - moveY < 0 && isTop)
                {
                    // 向下滑
                    if (y < ZScroll)
                    {
                        int index = Math.abs(startMoveY - moveY);

                        // Half-rate movement gives a resistance feel; for example, a 40 px
                        // downward move lowers the view by 20 px.
                        y += index / 2;
                        if (y > ZScroll)
                        {
                            y = ZScroll;
                            return b;
                        }
                        setY(y);
                    }
                    startMoveY = moveY;
                    // Every downward move while isTop is consumed here, so the list content does
                    // not scroll in that state.
                    return b;
                }
            }
            // The remaining cases go to the list's normal handling: a downward move when not at
            // the top, an upward move already at rest, no movement, and other actions.
            b = super.onTouchEvent(event);
        }
        return b;
    }

    @Override
    public void addHeaderView(View view)
    {
        super.addHeaderView(view);
        // Only the most recently added header is tracked for the drag and isTop logic.
        headView = view;

    }

    OnScrollChanged onScrollChanged;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (headView != null)
        {
            // The header's Y is relative to this list, so -10 or more means it is at or within 10
            // px of the list's top edge.
            if (headView.getY() >= -10)
            {
                isTop = true;
            } else
            {
                isTop = false;
            }

            if (onScrollChanged != null)
            {
                onScrollChanged.OnChanged(l, t);
            }
        }
    }

    public void setOnScrollChanged(OnScrollChanged onScrollChanged)
    {
        this.onScrollChanged = onScrollChanged;
    }

    public interface OnScrollChanged
    {
        public void OnChanged(int x, int y);
    }

    public interface OnHeadScroll
    {
        public void onHead();
    }
}
