package com.dy.sdk.view;

import android.widget.ImageView;

/**
 * Supplies the cells of a {@link GridGalleryView}: getImageView creates one, handleChildItem fills
 * the cell at position.
 */
public interface HandleData {
    ImageView getImageView();

    void handleChildItem(ImageView imageView, int position);
}
