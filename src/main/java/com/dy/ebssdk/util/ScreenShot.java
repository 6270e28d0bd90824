/*
 * Renders a View into a white-backed PNG in the cache folder ebs/note and remembers where it was
 * saved. Call ShotScreenwithNPG first, then getBitmapPath; each shot overwrites the stored path,
 * and a failed shot sets it to null. Each shot creates a new file, and nothing here deletes older
 * ones.
 */
package com.dy.ebssdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把草稿板截成图片（白底 PNG），存在缓存目录的 ebs/note 下，供分享。
 */
public class ScreenShot {
    private static final String NOTE_FOLDER = "note";
    private WindowManager windowManager;
    private View view;
    private String bitmapPath;

    public ScreenShot(WindowManager windowManager, View view) {
        this.windowManager = windowManager;
        this.view = view;
    }

    /**
     * 截取 view 当前的内容；view 还没有大小时按屏幕大小。
     */
    public void ShotScreenwithNPG() {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out yet reports 0×0, so the screen size is used instead.
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 capture takes about 8.3 MB (1080 × 1920
        // × 4 = 8,294,400 bytes).
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first makes transparent parts of the view come out white instead of
        // transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        // The millisecond timestamp gives each shot its own file name.
        File file = new File(FileTools.getExternalCachePath(NOTE_FOLDER), "note_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect. A false result is turned into
            // an IOException so it takes the same failure path as a write error.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
            bitmapPath = file.getAbsolutePath();
        } catch (IOException e) {
            // Clearing the path keeps a previous shot from being returned after this one fails.
            bitmapPath = null;
            e.printStackTrace();
            FileTools.saveExceptionToLocal(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recycling frees the pixel memory on both the success and failure paths; the bitmap
            // must not be used after this.
            bitmap.recycle();
        }
    }

    /**
     * 最近一次截图的路径，还没有截图时为 null。
     */
    public String getBitmapPath() {
        return bitmapPath;
    }
}
