/*
 * Shows a modal spinner with an optional one-line message over a transparent window. The
 * constructors chain into the four-argument one, which builds the view tree in createContentView,
 * so mTvMessage exists before setMessage runs. The static dp helper is also used by the other
 * dialogs in this package for their sizes.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：一个转圈的进度条和一行提示文字。
 * An empty message hides the text line, so only the spinner shows.
 */
public class LoadingDialog extends Dialog {

    private TextView mTvMessage;

    /**
     * Defaults: the back key cancels, but touching outside does not.
     */
    public LoadingDialog(Context context, String message) {
        this(context, message, true, false);
    }

    public LoadingDialog(Context context, String message, boolean cancelable) {
        this(context, message, cancelable, false);
    }

    public LoadingDialog(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView(context));
        if (getWindow() != null) {
            // With a transparent window background, only the rounded layout drawn by
            // createContentView is visible.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Runs last because it needs mTvMessage, which createContentView assigns.
        setMessage(message);
    }

    /**
     * Stacks a 40dp spinner above the message in a rounded box with 20dp padding on every side and
     * a minimum width of 120dp.
     */
    private LinearLayout createContentView(Context context) {
        int padding = dp(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(dp(context, 120));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(dp(context, 8));
        layout.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        mTvMessage = new TextView(context);
        mTvMessage.setTextColor(Color.WHITE);
        mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvMessage.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(context, 12);
        layout.addView(mTvMessage, lp);
        return layout;
    }

    public void setMessage(String message) {
        // Whitespace-only text such as "  " counts as empty. GONE also removes the 12dp top
        // margin, so the spinner stays centred in the box.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
            mTvMessage.setText("");
            mTvMessage.setVisibility(TextView.GONE);
        } else {
            mTvMessage.setText(message);
            mTvMessage.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Converts dp to pixels for the current display and truncates toward zero. At density 1.5,
     * 12dp gives 18 px; at density 1.33 it would give 15.96, which is cut to 15.
     */
    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
