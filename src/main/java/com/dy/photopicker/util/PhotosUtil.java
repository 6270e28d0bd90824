package com.dy.photopicker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.theme.BaseTheme;

import java.io.File;
import java.util.ArrayList;

/**
 * 读取手机媒体库中的图片/视频, 以及图片解码
 */
public class PhotosUtil {

    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE
    };

    //是否登录教师
    public static boolean isLoginByTeacher(Context context) {
        // Same stored flag as the rest of the app: "isLoginByTeacher" in the "dy_user"
        // preferences; a missing key counts as a student.
        SharedPreferences sp = context.getSharedPreferences("dy_user", Context.MODE_PRIVATE);
        return sp.getBoolean("isLoginByTeacher", false);
    }

    /**
     * The device's pictures and/or videos (BaseTheme contentType), newest first. Entries whose
     * file is gone are left out. An empty list when the media store gives nothing.
     */
    public static ArrayList<Photo> queryPhotos(Context context, int contentType) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        String selection;
        if (contentType == BaseTheme.CONTENT_TYPE_VIDEO) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (contentType == BaseTheme.CONTENT_TYPE_ALL) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                PROJECTION, selection + " AND " + MediaStore.Files.FileColumns.SIZE + ">0", null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                Photo photo = fromCursor(cursor);
                if (photo.getDataPath() != null && new File(photo.getDataPath()).exists()) {
                    photos.add(photo);
                }
            }
        } finally {
            cursor.close();
        }
        return photos;
    }

    /**
     * The media store entry at uri (e.g. a picture the camera just saved), or null if it has none.
     */
    public static Photo queryPhoto(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static Photo fromCursor(Cursor cursor) {
        Photo photo = new Photo();
        photo.setDataPath(cursor.getString(0));
        photo.setDisplayName(cursor.getString(1));
        photo.setSize(cursor.getLong(2));
        return photo;
    }

    /**
     * Decodes the picture at path scaled down by powers of two until its shorter side is still at
     * least size pixels (e.g. 4000x3000 for size 200 decodes at 1/8: 500x375). Null when the file
     * is not a picture.
     */
    public static Bitmap loadBitmap(String path, int size) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        while (size > 0 && shorter / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
