/*
 * Base for bottom-anchored picker dialogs: a bar with 取消 and 确定 at its two ends, above a
 * horizontal row of NumberPicker wheels. Subclasses call addWheel once for each wheel they need
 * and receive the button taps through onOk and onCancel. The window is pinned to the bottom of the
 * screen at full width.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dy.sdk.R;

/**
 * 底部弹出的滚轮选择框的公共部分：取消/确定栏和一排滚轮。
 */
abstract class WheelDialogBase extends Dialog {

    /**
     * Holds the wheels; addWheel appends them from left to right.
     */
    protected final LinearLayout mWheelLayout;

    WheelDialogBase(Context context) {
        super(context, R.style.BottomDialog);
        // Must come before setContentView, since the window only accepts feature requests before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView cancel = newBarButton(context, "取消", Color.parseColor("#999999"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog here; closing is left to the subclass's
                // onCancel and onOk.
                onCancel();
            }
        });
        TextView ok = newBarButton(context, "确定", Color.parseColor("#1E88E5"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LoadingDialog.dp(context, 44)));
        // A zero-width view with weight 1 takes all the free space, pushing 取消 to the left edge
        // and 确定 to the right.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LoadingDialog.dp(context, 44)));
        root.addView(bar);

        mWheelLayout = new LinearLayout(context);
        mWheelLayout.setOrientation(LinearLayout.HORIZONTAL);
        mWheelLayout.setGravity(Gravity.CENTER);
        root.addView(mWheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width replaces the narrower default dialog width, so the bar spans the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    private static TextView newBarButton(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int pad = LoadingDialog.dp(context, 16);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    protected NumberPicker addWheel() {
        NumberPicker picker = new NumberPicker(getContext());
        // Blocking descendant focus keeps the picker's own text field from taking focus when it is
        // tapped.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // Width 0 with weight 1 gives every wheel an equal share of the row; three wheels each get
        // a third.
        mWheelLayout.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    protected abstract void onOk();

    protected abstract void onCancel();
}
