package com.dy.photopicker.util.theme;

import java.io.Serializable;

/**
 * What the photo picker shows and allows, handed to it in the intent ("custom_theme"). The
 * subclasses give the colour of the picker's bars.
 */
public abstract class BaseTheme implements Serializable {
    private static final long serialVersionUID = 1L;

    /** contentType: videos only. */
    public static final int CONTENT_TYPE_VIDEO = 1;
    /** contentType: pictures only. */
    public static final int CONTENT_TYPE_IMAGE = 2;
    /** contentType: pictures and videos. */
    public static final int CONTENT_TYPE_ALL = 3;

    private boolean isCanTakePhoto = false;             //是否显示拍照入口
    private int contentType = CONTENT_TYPE_IMAGE;       //显示的媒体类型
    private int maxSelectImageSize = 9;                 //最多选择几张
    private boolean isPickSinglePhoto = false;          //单选,点击即返回
    private String singlePhotoStartActivityName;        //单选后打开的activity,为空则直接返回

    /**
     * Colour resource of the picker's title and bottom bars.
     */
    public abstract int getThemeColorRes();

    public boolean isCanTakePhoto() {
        return isCanTakePhoto;
    }

    public void setIsCanTakePhoto(boolean isCanTakePhoto) {
        this.isCanTakePhoto = isCanTakePhoto;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getMaxSelectImageSize() {
        return maxSelectImageSize;
    }

    public void setMaxSelectImageSize(int maxSelectImageSize) {
        this.maxSelectImageSize = maxSelectImageSize;
    }

    public boolean isPickSinglePhoto() {
        return isPickSinglePhoto;
    }

    public void setIsPickSinglePhoto(boolean isPickSinglePhoto) {
        this.isPickSinglePhoto = isPickSinglePhoto;
    }

    public String getSinglePhotoStartActivityName() {
        return singlePhotoStartActivityName;
    }

    /**
     * Full class name of the activity that a single pick opens (with the photo in
     * "pickPhotoData") instead of returning it; null returns it to the caller.
     */
    public void setSinglePhotoStartActivityName(String singlePhotoStartActivityName) {
        this.singlePhotoStartActivityName = singlePhotoStartActivityName;
    }
}
