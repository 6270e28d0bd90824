package com.dy.sso.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of space pixels below each item of a vertical list, and above the first one when
 * withTop is set.
 */
public class SSoSimpleVerticalDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean withTop;

    public SSoSimpleVerticalDecoration(int space, boolean withTop) {
        this.space = space;
        this.withTop = withTop;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        if (withTop && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
