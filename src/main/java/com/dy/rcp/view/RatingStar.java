/*
 * Draws a row of five star slots, filling the first starCount with the selected bitmap and the
 * rest with the unselected one, and lets a tap set the count. When no exact size is given,
 * measuring uses a 40dip side per star: one side for the height and five for the width.
 * onSizeChanged lays out one square rect per slot from the view height. onDraw and onTouchEvent
 * both rely on that same height-based geometry. A tap on ACTION_DOWN turns its x position into a
 * star count, stores it through setStarCount (which redraws), then reports it to the listener.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

public class RatingStar extends View
{

    public static final int MAX_STAR_COUNT = 5;
    /**
     * Decoded once in init and drawn scaled into each slot rect, so their pixel size does not
     * affect layout.
     */
    private Bitmap starUnselected, starSelected;
    private int starCount;
    private Paint paint;
    private boolean canChange;
    /**
     * One destination rect per slot, rebuilt on every size change; the entries stay null until the
     * first onSizeChanged.
     */
    private RectF[] rectfs;
    private OnStarChangedListener onStarChangedListener;
    /**
     * Side length in pixels used by measureSize when the parent does not impose an exact size.
     */
    private int defaultSize;
    /**
     * Horizontal gap in pixels between consecutive slots, read both when laying out rects and when
     * mapping a touch to a slot.
     */
    private int paddingSize;

    public RatingStar(Context context)
    {
        super(context);
        init();
    }

    public RatingStar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public RatingStar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; it also sets the initial count to all five stars and
     * enables touch changes.
     */
    private void init()
    {
        if (starSelected == null)
        {
            starSelected = BitmapFactory.decodeResource(getResources(), R.drawable.star_sel);
        }
        if (starUnselected == null)
        {
            starUnselected = BitmapFactory.decodeResource(getResources(), R.drawable.star_nor);
        }

        defaultSize = ScreenUtil.dip2px(getContext(), 40);// 默认边长40dip
        starCount = 5;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        paddingSize = 0;

        // Sized to MAX_STAR_COUNT so onDraw can index every slot from 0 to 4.
        rectfs = new RectF[MAX_STAR_COUNT];
        canChange = true;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measureWidth = measureSize(widthMeasureSpec, false);
        int measureHeight = measureSize(heightMeasureSpec, true);

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Each slot is a square of pitch h + paddingSize, inset by h/10 on every side (integer
        // division). With h = 100 and padding 0, star 0 spans x 10..90 and star 1 spans 110..190,
        // both y 10..90.
        for (int i = 0; i < rectfs.length; i++)
        {
            rectfs[i] = new RectF(h / 10 + i * h + paddingSize * i, h / 10, h * 9 / 10 + i * h
                    + paddingSize * i, h * 9 / 10);
        }

    }

    /**
     * b is true when measuring height. EXACTLY returns the given size. AT_MOST caps the default,
     * for example min(5 * 120, 400) = 400 for the width. UNSPECIFIED returns the default:
     * defaultSize for the height, five times it for the width.
     */
    private int measureSize(int measureSpec, boolean b)
    {
        int measureResult;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY)
        {
            measureResult = size;
        }
        else if (mode == MeasureSpec.AT_MOST)
        {
            if (b)
            {
                measureResult = Math.min(defaultSize, size);
            }
            else
            {
                measureResult = Math.min(MAX_STAR_COUNT * defaultSize, size);
            }
        }
        else
        {
            if (b)
            {
                measureResult = defaultSize;
            }
            else
            {
                measureResult = MAX_STAR_COUNT * defaultSize;
            }
        }

        return measureResult;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int i;
        // Together the two loops cover slots 0..4 exactly once each.
        for (i = 0; i < starCount; i++)
        {
            canvas.drawBitmap(starSelected, null, rectfs[i], paint);
        }
        for (i = starCount; i < MAX_STAR_COUNT; i++)
        {
            canvas.drawBitmap(starUnselected, null, rectfs[i], paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN && canChange)
        {
            // Divides x by the slot pitch and adds one to get a 1-based count. With h = 100 and
            // padding 0, a tap at x = 250 gives 2 + 1 = 3 stars. A tap beyond the fifth slot is
            // clamped to 5 below.
            int n =
                    (int) (event.getX() / (getHeight() + paddingSize))
                            + 1;
            if (n < 0)
            {
                return super.onTouchEvent(event);
            }
            n = Math.min(n, MAX_STAR_COUNT);
            if (n != starCount)
            {
                setStarCount(n);
            }
            // The listener is called on every accepted down, even when the count did not change.
            if (onStarChangedListener != null)
            {
                onStarChangedListener.onChange(this, starCount);
            }

        }

        // Only ACTION_DOWN is acted on; the value from super decides whether later events of the
        // gesture are delivered here, which this logic does not need.
        return super.onTouchEvent(event);

    }

    public int getStarCount()
    {
        return starCount;
    }

    /**
     * onDraw treats this value as the number of filled slots, and invalidate schedules that
     * redraw.
     */
    public void setStarCount(int starCount)
    {
        this.starCount = starCount;
        invalidate();
    }

    public void setOnStarChangedListener(OnStarChangedListener onStarChangedListener)
    {
        this.onStarChangedListener = onStarChangedListener;
    }

    public OnStarChangedListener getOnStarChangedListener()
    {
        return onStarChangedListener;
    }

    public boolean isCanChange()
    {
        return canChange;
    }

    /**
     * When false, taps are ignored, but setStarCount still changes the display.
     */
    public void setCanChange(boolean canChange)
    {
        this.canChange = canChange;
    }

    /**
     * Takes effect on the next size change for drawing, but at once for touch mapping.
     */
    public void setPaddingSize(int paddingSize)
    {
        this.paddingSize = paddingSize;
    }

    /**
     * current is the star count after the tap.
     */
    public interface OnStarChangedListener
    {
        void onChange(RatingStar ratingStar, int current);
    }

}
