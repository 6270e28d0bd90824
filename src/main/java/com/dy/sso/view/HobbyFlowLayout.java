package com.dy.sso.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aldeza.view.FlowLayout;

/**
 * 标签流式布局: the hobby tags, laid out as {@link FlowLayout}.
 */
public class HobbyFlowLayout extends FlowLayout {

    public HobbyFlowLayout(Context context) {
        super(context);
    }

    public HobbyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
