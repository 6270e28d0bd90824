/*
 * Turns a TextView into a two-state toggle whose look is rebuilt from scratch by refresh after
 * every state, text or colour change. A click flips the state, redraws, then notifies the
 * listener, while setIsChecked redraws without notifying. Because each setter redraws, texts and
 * colours can be set in any order.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dy.sdk.utils.ThemeUtil;

/**
 * 开/关两态按钮：点一下切换状态并回调 OnCheckedChangeListener。
 * On shows the true text in white on the theme colour; off shows the false text in the colours
 * given by MColorCall (grey by default).
 */
public class SelectButton extends TextView implements View.OnClickListener {

    /**
     * Starts false, so a new button shows the false text, which is empty until set.
     */
    private boolean mIsChecked;
    private String mTrueText = "";
    private String mFalseText = "";
    /**
     * When null, refresh falls back to a fixed light grey background and dark grey text.
     */
    private MColorCall mFalseColorCall;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SelectButton(Context context) {
        this(context, null);
    }

    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        refresh();
    }

    public void setTrueText(String trueText) {
        mTrueText = trueText;
        refresh();
    }

    public void setFalseText(String falseText) {
        mFalseText = falseText;
        refresh();
    }

    public void setmFalseColorCall(MColorCall falseColorCall) {
        mFalseColorCall = falseColorCall;
        refresh();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
        refresh();
    }

    @Override
    public void onClick(View v) {
        // The state is flipped and redrawn before the listener runs, so the listener sees the
        // button already showing its new state.
        mIsChecked = !mIsChecked;
        refresh();
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(mIsChecked);
        }
    }

    private void refresh() {
        // A new drawable on each call, so nothing from the previous state's background carries
        // over.
        GradientDrawable bg = new GradientDrawable();
        // Radius is 12 dp in pixels; at density 2.0 that is 24 px.
        bg.setCornerRadius(getResources().getDisplayMetrics().density * 12);
        if (mIsChecked) {
            bg.setColor(ThemeUtil.getThemeColor(getContext()));
            setTextColor(Color.WHITE);
            setText(mTrueText);
        } else {
            bg.setColor(mFalseColorCall != null ? mFalseColorCall.getBackGourpColor() : Color.parseColor("#DDDDDD"));
            setTextColor(mFalseColorCall != null ? mFalseColorCall.getTextSizeColor() : Color.parseColor("#666666"));
            setText(mFalseText);
        }
        setBackgroundDrawable(bg);
    }

    /**
     * 关闭状态的颜色
     */
    public interface MColorCall {
        int getBackGourpColor();

        int getTextSizeColor();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
