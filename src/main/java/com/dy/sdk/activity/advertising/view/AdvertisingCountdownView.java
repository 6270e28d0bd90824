/*
 * Draws a circular skip button whose red ring shrinks as a ValueAnimator counts from zero up to a
 * total time. countDown starts the animator, and its update listener stores each value and
 * redraws. Both a click and the animator's final value call CountdownListener.jump. stop cancels
 * the animator and draws the ring empty. The colors and text size can be changed by the setters,
 * and each change shows on the next redraw.
 */
package com.dy.sdk.activity.advertising.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dy.sdk.utils.ScreenUtil;

/**
 * 广告倒计时跳转按钮
 */
public class AdvertisingCountdownView extends View implements View.OnClickListener {

    ///倒计时自定义view类

    private ValueAnimator mCountDownAnimator;

    /**
     * The animator's end value and its duration in milliseconds, so countDown(3000) runs for three
     * seconds.
     */
    private float mCountDownTime;

    /**
     * Elapsed value from the animator, from 0 up to mCountDownTime; drawCircle divides it by
     * mCountDownTime.
     */
    private float mCurrentCountDownTime;

    private Paint mBgPaint;

    private Paint mLinePaint;

    private Paint mTextPaint;

    /**
     * Used both as the ring's stroke width and as the inset of the arc bounds, so the stroke stays
     * inside the view.
     */
    private float mStrokeWidth;

    private CountdownListener mCountdownListener;

    public AdvertisingCountdownView(Context context) {
        this(context, null);
    }

    public AdvertisingCountdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertisingCountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(Color.BLACK);
        mBgPaint.setAlpha(130);
        mLinePaint.setColor(Color.RED);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setTextSize(ScreenUtil.dip2px(getContext(), 12));
        mTextPaint.setColor(Color.WHITE);
        mStrokeWidth = ScreenUtil.dip2px(getContext(), 4);
        mLinePaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Restarting cancels a running animator first, so only one listener is updating the view at a
     * time.
     */
    public void countDown(float second) {
        mCountDownTime = second;
        if (mCountDownAnimator != null
                && mCountDownAnimator.isRunning()) {
            mCountDownAnimator.cancel();
            mCountDownAnimator = null;
        }
        mCountDownAnimator = ValueAnimator.ofFloat(0, second);
        mCountDownAnimator.setDuration((long) second);
        mCountDownAnimator.addUpdateListener(new CountDownloadUpdateListener());
        mCountDownAnimator.start();

    }

    public void stop() {
        if (mCountDownAnimator != null
                && mCountDownAnimator.isRunning()) {
            mCountDownAnimator.cancel();
        }
        // Setting the elapsed value to the total draws a zero sweep, leaving only the background
        // circle. The field is assigned directly rather than by the update listener, so this
        // assignment does not run the jump check.
        mCurrentCountDownTime = mCountDownTime;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (mCountdownListener != null) {
            mCountdownListener.jump();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle(canvas);
        drawText(canvas);

    }

    private void drawCircle(Canvas canvas) {
        // The sweep is the remaining share of the circle: with a total of 3000 and 750 elapsed,
        // the progress is 0.25, the angle is 90, and the arc sweeps 270 degrees clockwise from the
        // top (-90).
        float currentProgress = mCurrentCountDownTime / mCountDownTime;
        float currentAngle = currentProgress * 360f;
        RectF rectF = new RectF(mStrokeWidth, mStrokeWidth, getMeasuredWidth() - mStrokeWidth, getMeasuredHeight() - mStrokeWidth);
        canvas.drawArc(rectF, 0, 360, false, mBgPaint);
        canvas.drawArc(rectF, -90, 360 - currentAngle, false, mLinePaint);
    }

    private void drawText(Canvas canvas) {
        String text = "跳过";
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        int cY = getMeasuredHeight() / 2;
        int cX = getMeasuredWidth() / 2;

        // Centers the label, using the bottom of the bounds as the baseline. In a 100 px view with
        // text bounds of 24 by 12, the text is drawn at x 38 and y 56.
        int x = cX - bounds.width() / 2;
        int y = cY + bounds.height() / 2;

        canvas.drawText(text, x, y, mTextPaint);
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        mCountdownListener = countdownListener;
    }

    /**
     * The value goes straight to Paint.setTextSize, which takes pixels, with no dip2px conversion
     * like the constructor's.
     */
    public void setTextSize(float sp) {
        mTextPaint.setTextSize(sp);
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    public void setBgColor(int color) {
        mBgPaint.setColor(color);
    }

    public void setStokeColor(int color) {
        mLinePaint.setColor(color);
    }

    class CountDownloadUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float second = (float) animation.getAnimatedValue();
            mCurrentCountDownTime = second;
            invalidate();
            // Relies on the final animation frame reporting exactly the end value passed to
            // ofFloat, which triggers the automatic jump.
            if (second == mCountDownTime && mCountdownListener != null) {
                mCountdownListener.jump();
            }

        }
    }

    public interface CountdownListener {
        /**
         * 跳转到下一个页面
         */
        void jump();
    }
}
