/*
 * Opens the photo preview screen at the given position among objs, passing the shared image
 * folder.
 */
package com.dy.kxmodule.help;

import android.content.Context;
import android.content.Intent;

import com.aldeza.activity.photo.PhotoPreviewActivity;

public class KxPhotoPreviewHelper {

    public static void previewPhotos(Context context, int position, Object[] objs) {
        Intent intent = PhotoPreviewActivity.getJumpIntent(context, position, FileSaveList.IMAGE, objs);
        context.startActivity(intent);
    }

}
