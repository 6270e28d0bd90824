/*
 * RecyclerView decoration that shares a fixed gap evenly across grid columns and puts the same gap
 * above every row but the first; setSize replaces both values for later layout passes.
 */
package com.aldeza.view.grid.image.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格图片列表的间距
 */
public class GridImageItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpacing;
    private int mColumnCount;
    public GridImageItemDecoration(int space, int columnCount) {
        this.mColumnCount = columnCount;
        this.mSpacing = space;
    }

    public void setSize(int space,int columnCount){
        this.mSpacing = space;
        this.mColumnCount = columnCount;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mColumnCount;

        // Example: spacing 30 and 3 columns give left/right 0/20, 10/10 and 20/0, so inner gaps
        // are 30 and the outer edges 0.
        outRect.left = column * mSpacing / mColumnCount;
        outRect.right = mSpacing - (column + 1) * mSpacing / mColumnCount;
        if (position >= mColumnCount) {
            outRect.top = mSpacing;
        }
    }
}
