/*
 * Extends the platform Switch so the app can change the checked state without firing the
 * registered checked-change listener. The overriding setter keeps its own copy of the listener.
 * setCheckedImmediatelyNoEvent detaches the listener, applies the state, skips the toggle
 * animation and then reattaches that copy.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * 开关按钮。setCheckedImmediatelyNoEvent 改变状态时不通知监听（用于显示服务器返回的状态）。
 */
public class SwitchButton extends Switch {

    /**
     * Last listener passed to setOnCheckedChangeListener, kept so it can be reattached after a
     * silent change; null until one is set.
     */
    private CompoundButton.OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // Detaching before setChecked stops the callback; reattaching mListener, even if null,
        // restores exactly what was set before.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        // Skips the thumb animation so the new state shows at once.
        jumpDrawablesToCurrentState();
        super.setOnCheckedChangeListener(mListener);
    }
}
