/*
 * Callback for deleting or clicking a photo, given the file list and the photo's index.
 */
package com.dy.ebssdk.callback;

import com.dy.ebssdk.newBean.FileShowBean;

import java.util.List;

public interface DealPhotoListener {
    void onDeletePhoto(List<FileShowBean> fileList, String shareUrl, int photoIndex);

    void onClickPhoto(List<FileShowBean> fileList, int photoIndex);
}
