package com.dy.sdk.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Builds solid shapes in code (colours in ARGB, sizes in px).
 */
public class ShapeLoader {

    private static final ShapeLoader INSTANCE = new ShapeLoader();

    private ShapeLoader() {
    }

    public static ShapeLoader getInstance() {
        return INSTANCE;
    }

    /**
     * 矩形
     */
    public Drawable getRectBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * 圆角矩形
     *
     * @param radii 8 values, one x/y pair per corner: top-left, top-right, bottom-right,
     *              bottom-left
     */
    public Drawable getRectConnerBackground(int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * 圆角矩形 with the same radius on every corner, set as the view's background.
     */
    public void setRectConnerBackground(View view, int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /**
     * 圆形
     *
     * @param strokeWidth 0 for none
     * @param width       0 to take the view's size
     */
    public Drawable getCircleDrawable(int color, int strokeWidth, int strokeColor, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        if (strokeWidth > 0)
            drawable.setStroke(strokeWidth, strokeColor);
        if (width > 0 && height > 0)
            drawable.setSize(width, height);
        return drawable;
    }
}
