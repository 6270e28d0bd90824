package com.dy.photopicker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.theme.BaseTheme;

import java.util.ArrayList;

/**
 * 打开图片选择界面, 读取选择结果
 * The picker answers RESULT_OK with the picked photos as an ArrayList in "pickPhotoData" and
 * whether the originals were asked for in "pickPhotoPrimitive".
 */
public class PhotoPicker {
    /** Request code of startPhotoPicker. */
    public static final int REQUEST_CODE_PICK_PHOTO = 6;

    public static final String EXTRA_THEME = "custom_theme";
    public static final String EXTRA_PHOTOS = "pickPhotoData";
    public static final String EXTRA_PRIMITIVE = "pickPhotoPrimitive";

    /**
     * Opens the picker for a result with REQUEST_CODE_PICK_PHOTO. A null theme gives the picker's
     * default for the logged-in role.
     */
    public static void startPhotoPicker(Activity activity, BaseTheme theme) {
        activity.startActivityForResult(getPickerIntent(activity, theme, null), REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * Intent of the picker with the theme and the photos shown as already picked (may be null).
     */
    public static Intent getPickerIntent(Context context, BaseTheme theme, ArrayList<Photo> selected) {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        if (theme != null) {
            intent.putExtra(EXTRA_THEME, theme);
        }
        if (selected != null) {
            intent.putExtra(EXTRA_PHOTOS, selected);
        }
        return intent;
    }

    /**
     * The first picked photo of a picker result, or null when the result is not a picker result,
     * was cancelled or holds no photo.
     */
    public static Photo resolveSinglePhotoPicker(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra(EXTRA_PHOTOS);
        return photos == null || photos.isEmpty() ? null : photos.get(0);
    }
}
