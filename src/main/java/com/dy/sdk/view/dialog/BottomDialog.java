/*
 * A bottom-anchored dialog with two stacked choices in a white block and a separate cancel row
 * below them. The view tree is built in code on the first show(...) call and is reused afterwards.
 * Each call resets the texts, colors and click listeners, then shows the dialog. Clicks go to the
 * BottomDialogClickLister. The cancel row dismisses on its own only when no listener is given; the
 * top and center rows never do.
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
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.listener.BottomDialogClickLister;

/**
 * 底部弹出的三项选择框：上、中两个选项和底部的取消。
 * The views exist only after the first show(...), so the getters return null before it.
 */
public class BottomDialog extends Dialog {

    /**
     * Non-null once initView has run; show uses it as the marker that the views already exist.
     */
    private LinearLayout mTop;
    private TextView mTvChoice1;
    private TextView mTvChoice2;
    private TextView mTvCancel;

    public BottomDialog(Context context) {
        super(context, R.style.BottomDialog);
        // Must come before setContentView, which happens later in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * @param choice1      上面选项的文字
     * @param choice2      中间选项的文字
     * @param cancel       底部选项的文字
     * @param choice1Color 上面选项的文字颜色（颜色资源）
     * @param choice2Color 中间选项的文字颜色（颜色资源）
     */
    public void show(String choice1, String choice2, String cancel, int choice1Color, int choice2Color,
                     final BottomDialogClickLister listener) {
        if (mTop == null) {
            initView();
        }
        mTvChoice1.setText(choice1);
        mTvChoice2.setText(choice2);
        mTvCancel.setText(cancel);
        // The colors are resource ids resolved through the context; passing a raw ARGB value here
        // makes the lookup fail with Resources.NotFoundException.
        mTvChoice1.setTextColor(getContext().getResources().getColor(choice1Color));
        mTvChoice2.setTextColor(getContext().getResources().getColor(choice2Color));
        // The listeners are replaced on each call, so clicks reach the listener from the latest
        // show; these two rows leave dismissing to that listener.
        mTvChoice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickTop();
            }
        });
        mTvChoice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickCenter();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, closing the dialog is the listener's job; without one, cancel
                // simply dismisses.
                if (listener != null) {
                    listener.onClickBottom();
                } else {
                    dismiss();
                }
            }
        });
        show();
    }

    private void initView() {
        Context context = getContext();
        // A 10 dp value serves both as the outer padding and as the gap above the cancel row.
        int margin = LoadingDialog.dp(context, 10);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);

        mTop = new LinearLayout(context);
        mTop.setOrientation(LinearLayout.VERTICAL);
        mTop.setBackgroundColor(Color.WHITE);
        mTvChoice1 = newItem(context);
        mTop.addView(mTvChoice1, itemParams(context));
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // A 1-pixel divider; this height is in px, not dp.
        mTop.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mTvChoice2 = newItem(context);
        mTop.addView(mTvChoice2, itemParams(context));
        root.addView(mTop);

        mTvCancel = newItem(context);
        mTvCancel.setBackgroundColor(Color.WHITE);
        mTvCancel.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams lp = itemParams(context);
        lp.topMargin = margin;
        root.addView(mTvCancel, lp);
        // The content is set before the window attributes are changed.
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // Anchors the window to the bottom and stretches it to full width; the style decides
            // how close it gets to the screen edges.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }
    }

    private static TextView newItem(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tv;
    }

    private static LinearLayout.LayoutParams itemParams(Context context) {
        // Each row is full width and 50 dp tall.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LoadingDialog.dp(context, 50));
    }

    /**
     * Usable after show for extra styling; the next show overwrites the text, color and click
     * listener.
     */
    public TextView getTvChoice1() {
        return mTvChoice1;
    }

    public TextView getTvChoice2() {
        return mTvChoice2;
    }

    /**
     * 上、中两个选项所在的布局
     */
    public View getTop() {
        return mTop;
    }
}
