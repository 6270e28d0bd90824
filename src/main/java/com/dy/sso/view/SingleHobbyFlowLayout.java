package com.dy.sso.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hobby tags of the profile summary on one row: tags that do not fit are left out.
 */
public class SingleHobbyFlowLayout extends HobbyFlowLayout {

    public SingleHobbyFlowLayout(Context context) {
        super(context);
    }

    public SingleHobbyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getMaxRows() {
        return 1;
    }
}
