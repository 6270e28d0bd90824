package com.dy.sdk.view;

import android.view.View;

/**
 * Click on one cell of a {@link GridGalleryView}; position is the cell's index.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
