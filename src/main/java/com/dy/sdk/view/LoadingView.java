/*
 * Draws a looping loading indicator in which four images from common_loading_view_layout travel
 * the same clockwise square, each a quarter lap out of phase with the next. Each image is moved by
 * a pair of translationX and translationY ObjectAnimators. The square's size comes from the width
 * attribute, defaulting to 50 passed through CTools.dip2px. One lap lasts the speed attribute in
 * ms, 2500 by default. The constructor reads the attributes before building the animators, which
 * start when the view attaches to a window and are cancelled when it detaches.
 */
package com.dy.sdk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dy.sdk.R;
import com.dy.sdk.utils.CTools;

public class LoadingView extends FrameLayout {

    private float lw;
    private int dSpeed;
    private Context context;
    private final int DEFAULT_WIDTH = 50;
    private final int DEFAULT_SPEED = 2500;
    private ObjectAnimator transX;
    private ObjectAnimator transY;
    private ObjectAnimator transX2;
    private ObjectAnimator transY2;
    private ObjectAnimator transX3;
    private ObjectAnimator transY3;
    private ObjectAnimator transX4;
    private ObjectAnimator transY4;

    public LoadingView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        explainValue(attrs);
        init();
    }

    /**
     * Must run before init, which reads lw and dSpeed; the TypedArray is recycled once both values
     * are read.
     */
    private void explainValue(@Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        lw = array.getDimension(R.styleable.LoadingView_width, CTools.dip2px(context, DEFAULT_WIDTH));
        dSpeed = array.getInt(R.styleable.LoadingView_speed, DEFAULT_SPEED);
        array.recycle();
    }

    private void init() {
        // addView runs before the layout params are copied because a view inflated with a null
        // parent has no layout params until addView supplies default ones.
        View mChildView = LayoutInflater.from(getContext()).inflate(R.layout.common_loading_view_layout, null, false);
        addView(mChildView);
        ImageView iv1 = (ImageView) mChildView.findViewById(R.id.iv_1);
        ImageView iv2 = (ImageView) mChildView.findViewById(R.id.iv_2);
        ImageView iv3 = (ImageView) mChildView.findViewById(R.id.iv_3);
        ImageView iv4 = (ImageView) mChildView.findViewById(R.id.iv_4);
        // Makes the child an lw × lw square centred in this frame.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(mChildView.getLayoutParams());
        params1.width = (int) (lw);
        params1.height = (int) lw;
        params1.gravity = Gravity.CENTER;
        mChildView.setLayoutParams(params1);
        mChildView.setVisibility(VISIBLE);
        // Travel distance per side. For example, if lw is 100 px and dip2px(20) gives 40, each
        // image moves 100 − 40 − 4 = 56 px.
        int width = (int) (lw) - CTools.dip2px(context, 20) - 4;
        // Nine evenly spaced keyframes split a lap into eight equal steps that alternate moving
        // and holding, so iv1 goes right, holds, goes down, holds, goes left, holds, goes up and
        // holds. At 2500 ms each step lasts 312.5 ms.
        transX = ObjectAnimator.ofFloat(iv1, "translationX", 0, width, width, width, width, 0, 0, 0, 0);
        transX.setDuration(dSpeed);
        // Every animator shares this duration, infinite repeat and linear interpolator, which
        // keeps each X/Y pair in step; changing one of them alone would pull its image off the
        // square path.
        transX.setRepeatCount(ValueAnimator.INFINITE);
        transX.setInterpolator(new LinearInterpolator());
        transY = ObjectAnimator.ofFloat(iv1, "translationY", 0, 0, 0, width, width, width, width, 0, 0);
        transY.setDuration(dSpeed);
        transY.setRepeatCount(ValueAnimator.INFINITE);
        transY.setInterpolator(new LinearInterpolator());
        // iv2 follows the same loop a quarter lap later in the sequence (down, left, up, right),
        // and iv3 and iv4 continue the pattern.
        transX2 = ObjectAnimator.ofFloat(iv2, "translationX", 0, 0, 0, -width, -width, -width, -width, 0, 0);
        transX2.setDuration(dSpeed);
        transX2.setRepeatCount(ValueAnimator.INFINITE);
        transX2.setInterpolator(new LinearInterpolator());
        transY2 = ObjectAnimator.ofFloat(iv2, "translationY", 0, width, width, width, width, 0, 0, 0, 0);
        transY2.setDuration(dSpeed);
        transY2.setRepeatCount(ValueAnimator.INFINITE);
        transY2.setInterpolator(new LinearInterpolator());
        transX3 = ObjectAnimator.ofFloat(iv3, "translationX", 0, -width, -width, -width, -width, 0, 0, 0, 0);
        transX3.setDuration(dSpeed);
        transX3.setRepeatCount(ValueAnimator.INFINITE);
        transX3.setInterpolator(new LinearInterpolator());
        transY3 = ObjectAnimator.ofFloat(iv3, "translationY", 0, 0, 0, -width, -width, -width, -width, 0, 0);
        transY3.setDuration(dSpeed);
        transY3.setRepeatCount(ValueAnimator.INFINITE);
        transY3.setInterpolator(new LinearInterpolator());
        transX4 = ObjectAnimator.ofFloat(iv4, "translationX", 0, 0, 0, width, width, width, width, 0, 0);
        transX4.setDuration(dSpeed);
        transX4.setRepeatCount(ValueAnimator.INFINITE);
        transX4.setInterpolator(new LinearInterpolator());
        transY4 = ObjectAnimator.ofFloat(iv4, "translationY", 0, -width, -width, -width, -width, 0, 0, 0, 0);
        transY4.setDuration(dSpeed);
        transY4.setRepeatCount(ValueAnimator.INFINITE);
        transY4.setInterpolator(new LinearInterpolator());
    }


    @Override
    protected void onAttachedToWindow() {
        // Starting the animations on attach rather than in init means the infinite animations run
        // only while the view is in a window, and they restart when the view is re-attached.
        super.onAttachedToWindow();
        if (transX != null) {
            transX.start();
        }
        if (transY != null) {
            transY.start();
        }
        if (transX2 != null) {
            transX2.start();
        }
        if (transY2 != null) {
            transY2.start();
        }
        if (transX3 != null) {
            transX3.start();
        }
        if (transY3 != null) {
            transY3.start();
        }
        if (transX4 != null) {
            transX4.start();
        }
        if (transY4 != null) {
            transY4.start();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Infinite animators never end by themselves, so they are cancelled here when the view
        // leaves the window.
        super.onDetachedFromWindow();
        if (transX != null && transX.isRunning()) {
            transX.cancel();
        }
        if (transY != null && transY.isRunning()) {
            transY.cancel();
        }
        if (transX2 != null) {
            transX2.cancel();
        }
        if (transY2 != null) {
            transY2.cancel();
        }
        if (transX3 != null) {
            transX3.cancel();
        }
        if (transY3 != null) {
            transY3.cancel();
        }
        if (transX4 != null) {
            transX4.cancel();
        }
        if (transY4 != null) {
            transY4.cancel();
        }
    }
}
