/*
 * A LinearLayout acting as a single-choice group: each child gets this layout as its click
 * listener, and a click marks only that child selected. The selection lives in the children's own
 * selected flags; the layout stores no index.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 子 View 互斥选中的 LinearLayout：点中一个子 View，它变为 selected，其余取消 selected。
 * The first child starts selected.
 */
public class SwitchLinearLayout extends LinearLayout implements View.OnClickListener {

    public SwitchLinearLayout(Context context) {
        super(context);
    }

    public SwitchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation get the listener, so views added later do not change
        // the selection when clicked.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        select(0);
    }

    @Override
    public void onClick(View v) {
        select(indexOfChild(v));
    }

    public void select(int index) {
        // An out-of-range index is ignored, including -1 from indexOfChild and select(0) on an
        // empty layout.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
