package com.dy.sdk.utils;

import com.aldeza.util.StreamHelper;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps from resources or files, and saving them. The types are those of
 * CFileTool.getPathType.
 */
public class CBitmapTool {

    /** 仅文件名: a drawable of the app, by name */
    public static final int TYPE_RES = 1;
    /** 本地存储的文件 */
    public static final int TYPE_FILE = 2;

    private CBitmapTool() {
    }

    /**
     * Decodes the image scaled to about width x height; null when the type is neither TYPE_RES
     * nor TYPE_FILE or nothing can be decoded.
     */
    public static Bitmap getRightBitmap(Context context, int type, String path, int width, int height, BitmapFactory.Options options) {
        if (path == null)
            return null;
        if (type == TYPE_FILE) {
            return BitmapUtil.decodeSampledBitmapFromPath(path, width, height, options);
        } else if (type == TYPE_RES) {
            String name = path;
            int dot = name.lastIndexOf('.');
            if (dot > 0)
                name = name.substring(0, dot);
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id == 0)
                return null;
            if (options == null)
                options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), id, options);
            options.inSampleSize = BitmapUtil.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(context.getResources(), id, options);
        }
        return null;
    }

    /**
     * Saves the bitmap as a JPEG in the app's external pictures folder (the internal files folder
     * when there is none).
     *
     * @return the file's path, or null when it could not be written
     */
    public static String saveBitmapToLocal(Context context, Bitmap bitmap, int quality) {
        if (bitmap == null)
            return null;
        File dir = context.getExternalFilesDir("Pictures");
        if (dir == null)
            dir = new File(context.getFilesDir(), "Pictures");
        if (!dir.exists() && !dir.mkdirs())
            return null;
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out))
                return null;
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamHelper.close(out);
        }
    }
}
