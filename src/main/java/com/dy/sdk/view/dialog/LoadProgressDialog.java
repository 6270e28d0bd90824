/*
 * A non-cancelable dark rounded panel with a message, a horizontal progress bar and a percentage
 * line, all built in code in the constructor. Callers update it only through setProgress, which
 * clamps the value and rewrites the text line; it starts at 0%.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带百分比进度的加载对话框（实验资源下载时使用）。
 * The progress is clamped to 0..100; the speed text is shown under the bar.
 */
public class LoadProgressDialog extends Dialog {

    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private TextView mTvMessage;

    public LoadProgressDialog(Context context) {
        this(context, "加载中，请稍候...");
    }

    public LoadProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor an outside touch can close it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int padding = LoadingDialog.dp(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // A mostly opaque black fill with 8 dp rounded corners.
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(LoadingDialog.dp(context, 8));
        layout.setBackgroundDrawable(bg);

        mTvMessage = new TextView(context);
        mTvMessage.setTextColor(Color.WHITE);
        mTvMessage.setText(message);
        layout.addView(mTvMessage);

        // The horizontal style is needed because the default ProgressBar is an indeterminate
        // spinner; a max of 100 makes the value a percentage.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        layout.addView(mProgressBar, new LinearLayout.LayoutParams(LoadingDialog.dp(context, 200),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mTvProgress = new TextView(context);
        mTvProgress.setTextColor(Color.WHITE);
        mTvProgress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        layout.addView(mTvProgress);
        setContentView(layout);
        if (getWindow() != null) {
            // A transparent window background shows only the rounded panel.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setProgress(0, null);
    }

    public void setProgress(int progress, String speed) {
        // For example, 150 becomes 100 and -5 becomes 0; speed "1.2MB/s" gives "100%  1.2MB/s",
        // and a null speed gives "100%".
        int p = Math.max(0, Math.min(100, progress));
        mProgressBar.setProgress(p);
        mTvProgress.setText(speed == null ? p + "%" : p + "%  " + speed);
    }
}
