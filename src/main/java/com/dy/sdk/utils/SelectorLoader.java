/*
 * Builds StateListDrawables and ColorStateLists for pressed or checked states and applies them as
 * view backgrounds or text colours. Every selector lists the specific state first and an empty
 * state set last. StateListDrawable and ColorStateList pick the first entry that matches, and the
 * empty set matches everything. The resource overloads load drawables through ContextCompat and
 * delegate to the Drawable versions.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/**
 * Builds state selectors in code: the first drawable or colour is the normal state, the second
 * the pressed (or checked) one.
 */
public class SelectorLoader {

    private static final SelectorLoader INSTANCE = new SelectorLoader();

    private SelectorLoader() {
    }

    public static SelectorLoader getInstance() {
        return INSTANCE;
    }

    public StateListDrawable getPressStateSelectorDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must come before the catch-all; in the other order the normal drawable
        // would win in every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public StateListDrawable getPressStateSelectorDrawable(Context context, int normalRes, int pressedRes) {
        return getPressStateSelectorDrawable(ContextCompat.getDrawable(context, normalRes),
                ContextCompat.getDrawable(context, pressedRes));
    }

    public void setBackgroundSelector(View view, Drawable normal, Drawable pressed) {
        // View.setBackground needs API level 16 or above.
        view.setBackground(getPressStateSelectorDrawable(normal, pressed));
    }

    public void setBackgroundSelector(View view, int normalRes, int pressedRes, Context context) {
        view.setBackground(getPressStateSelectorDrawable(context, normalRes, pressedRes));
    }

    /**
     * For checkable views (RadioButton, CheckBox): checked shows the first drawable.
     */
    public void setCheckBackgroundSelector(View view, Drawable checked, Drawable normal) {
        // The argument order differs from the press methods: here the checked drawable comes
        // first, while those take the normal one first.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{}, normal);
        view.setBackground(drawable);
    }

    /**
     * Text colour: normal and pressed, like setBackgroundSelector.
     */
    public void setTextColorSelector(TextView view, int normalColor, int pressedColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        // Colours are listed in state order, so pressedColor pairs with the pressed state and
        // normalColor with the empty default.
        view.setTextColor(new ColorStateList(states, new int[]{pressedColor, normalColor}));
    }
}
