/*
 * Holds the look of one swipe-menu button: title text, colour and size, an optional icon, a
 * background drawable and a width, all read back by the code that lays out the menu.
 */
package com.dy.sdk.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a SwipeMenu: its background, width (px), icon and title.
 */
public class SwipeMenuItem {

    /**
     * Used only to resolve the background resource in setBackground. The item keeps this context
     * for as long as the item lives.
     */
    private Context mContext;
    private String title;
    private Drawable icon;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * @param resId a colour or drawable resource
     */
    public void setBackground(int resId) {
        // Resolved at call time through ContextCompat, which uses the themed lookup on newer
        // platforms. An unknown id throws Resources.NotFoundException.
        this.background = ContextCompat.getDrawable(mContext, resId);
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * In sp.
     */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // Stays 0 until set.
        this.width = width;
    }
}
