/*
 * An XWalkView that sets its own layout params to fill its parent in both directions, so it can be
 * added without passing params.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkView;

/**
 * 公用网页界面里的网页控件，铺满父布局。
 */
public class CommonWebView extends XWalkView {

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
