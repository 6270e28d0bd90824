/*
 * Draws a 270-degree arc that advances by a fixed step per frame, scheduling the next frame from
 * onDraw only while the view is visible and attached.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的加载动画：一段 270 度的圆弧不停旋转，只在可见时重绘。
 */
public class CircleLoading extends View {

    /**
     * At 10 degrees per frame a full turn takes 36 frames.
     */
    private static final int DEGREES_PER_FRAME = 10;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mStartAngle;

    public CircleLoading(Context context) {
        this(context, null);
    }

    public CircleLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#1E88E5"));
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mPaint.getStrokeWidth();
        // The arc fits the largest square inside the padding, centred on the longer axis; e.g. a
        // 100x60 view without padding gives size 60 and left 20.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Insetting by the stroke width keeps the whole stroke inside the square.
        mRect.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        canvas.drawArc(mRect, mStartAngle, 270, false, mPaint);
        // Once hidden or detached no frame is posted, so the loop stops until something else
        // redraws the view.
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            // The modulo keeps the angle within 0 to 350.
            mStartAngle = (mStartAngle + DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
