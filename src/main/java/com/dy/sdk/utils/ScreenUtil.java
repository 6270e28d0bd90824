/*
 * Converts dp to pixels, reads display and status-bar sizes from resources, and captures an
 * activity's window into a bitmap with the status bar cropped off.
 */
package com.dy.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenUtil {

    private ScreenUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 状态栏高度, 0 when the system gives none.
     */
    public static int getStatusHeight(Context context) {
        // Looks up the framework dimen by name. An id of 0 means it was not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 截屏(不含状态栏): the activity's decor view drawn into a bitmap, less the status bar.
     */
    public static Bitmap snapShotWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        // Before layout the decor view has zero size, so the display size is used instead.
        if (width <= 0 || height <= 0) {
            width = getScreenWidth(activity);
            height = getScreenHeight(activity);
        }
        Bitmap all = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(all));
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height. It is clamped to the
        // range 0 to height - 1, so the crop always keeps at least one row.
        int statusBarHeight = Math.max(0, Math.min(frame.top, height - 1));
        Bitmap bmp = Bitmap.createBitmap(all, 0, statusBarHeight, width, height - statusBarHeight);
        // The cropped bitmap may be the same object as all, so all is recycled only when a
        // separate copy was made.
        if (bmp != all)
            all.recycle();
        return bmp;
    }
}
