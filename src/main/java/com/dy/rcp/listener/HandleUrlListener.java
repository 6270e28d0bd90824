/*
 * Builds the preview form of an image URL by appending "/small"; the detail URL is the same URL
 * unchanged.
 */
package com.dy.rcp.listener;

import com.dy.sdk.view.CGridGalleryView;

public class HandleUrlListener implements CGridGalleryView.HandleUrl {

    @Override
    public String getPreviewUrl(String url) {
        return url + "/small";
    }

    @Override
    public String getDetailUrl(String url) {
        return url;
    }
}
