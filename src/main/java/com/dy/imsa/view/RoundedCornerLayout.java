/*
 * Keeps one Path, a rounded rectangle the size of the view, and clips all child drawing to it in
 * dispatchDraw. The path is rebuilt lazily: onSizeChanged and setReset(true) only raise the mReset
 * flag, and the next dispatchDraw rebuilds the path from the current width and height, then lowers
 * the flag.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are clipped to rounded corners (the chat image bubble). The clip
 * follows the layout's size; setReset(true) makes it be worked out again on the next draw.
 */
public class RoundedCornerLayout extends FrameLayout {

    private static final float CORNER_RADIUS_DP = 6;

    private final Path mClipPath = new Path();
    private final float mRadius;
    private boolean mReset = true;

    public RoundedCornerLayout(Context context) {
        this(context, null);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts 6 dp to pixels once, so at a density of 3 every corner gets an 18 px radius.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP,
                getResources().getDisplayMetrics());
        setWillNotDraw(false);
    }

    public void setReset(boolean reset) {
        mReset = reset;
        // Only true requests a redraw; passing false leaves the cached path in use.
        if (reset) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mReset = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mReset) {
            mClipPath.reset();
            mClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
            mReset = false;
        }
        // Saving and restoring by count keeps the clip to the children, so later drawing by the
        // parent is not clipped.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
