/*
 * Lays out a set number of square image cells in a GridLayout whose column count depends on that
 * number, with HandleData supplying and filling each ImageView. The setters only store values;
 * nothing changes on screen until reset removes the old cells and rebuilds them all. Click and
 * long-click listeners are read when the event happens, so they may be set before or after reset.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

/**
 * 九宫格图片控件。reset() 按 setGridCount 的数量重新建格子：1 张图占一整格，2、4 张图每行 2 格，其余每行 3 格；
 * 格子边长由 setMaxWidth 的宽度平分得到。格子由 {@link HandleData} 创建和填充。
 */
public class GridGalleryView extends GridLayout {

    private static final int SPACE_DP = 4;

    private int mGridCount;
    private int mMaxWidth;
    private HandleData mHandleData;
    private com.dy.sdk.view.OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public GridGalleryView(Context context) {
        super(context);
    }

    public GridGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGridCount(int gridCount) {
        mGridCount = gridCount;
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setHandleData(HandleData handleData) {
        mHandleData = handleData;
    }

    public void setOnItemClickListener(com.dy.sdk.view.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 重新生成全部格子
     */
    public void reset() {
        removeAllViews();
        // With no HandleData or a count of zero or less the grid is left empty.
        if (mHandleData == null || mGridCount <= 0) {
            return;
        }
        // E.g. 1 image gives 1 column, 2 or 4 give 2, and 3 or 5 and up give 3, so 4 images form a
        // 2x2 block.
        int columns = mGridCount == 1 ? 1 : (mGridCount == 2 || mGridCount == 4 ? 2 : 3);
        setColumnCount(columns);
        int space = (int) (SPACE_DP * getResources().getDisplayMetrics().density);
        // Without setMaxWidth the screen width is used.
        int width = mMaxWidth > 0 ? mMaxWidth : getResources().getDisplayMetrics().widthPixels;
        // Cells keep the three-column size unless the single image may use the whole width.
        int size = mGridCount == 1 ? width * 2 / 3 : (width - space * 2) / 3;
        // E.g. width 1080 and space 12 give (1080 - 24) / 3 = 352 px cells even with two columns,
        // while a single image gets 1080 * 2 / 3 = 720.
        for (int i = 0; i < mGridCount; i++) {
            final int position = i;
            // Called once per cell, so it must return a view with no parent, or addView throws.
            final ImageView imageView = mHandleData.getImageView();
            LayoutParams lp = new LayoutParams();
            lp.width = size;
            lp.height = size;
            // The last column gets no right margin, so three cells and two gaps fit the width;
            // e.g. i 2 with 3 columns gets 0.
            lp.rightMargin = (i % columns == columns - 1) ? 0 : space;
            // Every row, the last included, keeps a bottom gap.
            lp.bottomMargin = space;
            imageView.setLayoutParams(lp);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.itemLongClick(imageView, position);
                        // Consuming the long press only when a listener exists stops a click from
                        // also firing after it.
                        return true;
                    }
                    return false;
                }
            });
            addView(imageView);
            // Filling runs after addView, once the cell has its size and listeners.
            mHandleData.handleChildItem(imageView, position);
        }
    }

    /**
     * Long press on one cell.
     */
    public interface OnItemLongClickListener {
        void itemLongClick(ImageView imageView, int position);
    }
}
