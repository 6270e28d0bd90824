/*
 * Adds only the two standard view constructors, so the layout can be built in code or inflated
 * from XML; all behaviour is inherited from FlowLayout.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aldeza.view.FlowLayout;

/**
 * 流式布局：子 View 从左到右排列，一行放不下就换行（用于搜索热词、标签），排列同
 * {@link FlowLayout}。
 */
public class SearchHotFlowLayout extends FlowLayout {

    public SearchHotFlowLayout(Context context) {
        super(context);
    }

    public SearchHotFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
