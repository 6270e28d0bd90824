/*
 * Lets the user draw red strokes over an image file, undo the last stroke and save the result as a
 * new JPEG, which is returned to the caller under "filePath" with RESULT_OK. onCreate decodes the
 * file named by the "path" extra, downsampled and made mutable, or shows a toast and finishes when
 * that fails. DrawView fits the bitmap into the view with a matrix, maps each touch back through
 * the inverse and stores strokes as Paths in bitmap coordinates. Because of that, the same paths
 * are drawn scaled on screen and unscaled in render(), which save() compresses to the cache
 * directory.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.dy.sdk.utils.CToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片涂鸦：在图片上用手指画红线，"撤销"去掉最后一笔，"完成"把画好的图片另存后返回，
 * 结果 Intent 的 "filePath" 是新图片的路径。
 */
public class CanvasActivity extends CollectActionActivity {

    private static final String VALUE_PATH = "path";
    private static final int MENU_UNDO = 1;
    private static final int MENU_DONE = 2;
    /** Longest side of the image that is edited, in pixels. */
    private static final int MAX_SIDE = 2048;

    private DrawView mDrawView;
    private String mPath;

    /**
     * save() answers with RESULT_OK and the new file's path, so the caller only receives it when
     * starting this for a result.
     */
    public static Intent getJumpIntent(Activity activity, String path) {
        Intent intent = new Intent(activity, CanvasActivity.class);
        intent.putExtra(VALUE_PATH, path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("涂鸦");
        // A null path or a missing file makes decode return null, so the activity shows a toast
        // and finishes before any view is set.
        mPath = getIntent().getStringExtra(VALUE_PATH);
        Bitmap bitmap = decode(mPath);
        if (bitmap == null) {
            CToastUtil.toastShort(this, "图片读取失败");
            finish();
            return;
        }
        mDrawView = new DrawView(this, bitmap);
        setContentView(mDrawView);
    }

    private static Bitmap decode(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles until the longest side divided by it is at most 2048, so it is always
        // a power of two; for 5000x3000, 5000 and 2500 are too large and sample ends at 4, giving
        // 1250x750. Unreadable bounds leave it at 1, and the second decode then returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        // The decoded bitmap is copied as a mutable ARGB_8888 bitmap, and a failed decode still
        // yields null.
        return decoded == null ? null : decoded.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_UNDO, 0, "撤销").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_DONE, 1, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_UNDO) {
            mDrawView.undo();
            return true;
        } else if (item.getItemId() == MENU_DONE) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        // The external cache directory is preferred, and the internal cache is used when it is
        // unavailable.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The timestamp in the name makes each save write a new file rather than overwrite an
        // earlier one.
        File out = new File(dir, "canvas_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // A false result from compress becomes an IOException, so that case also takes the
            // toast path and sets no result. JPEG quality is 90.
            if (!mDrawView.render().compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
            Intent data = new Intent();
            data.putExtra("filePath", out.getAbsolutePath());
            setResult(RESULT_OK, data);
            // The result is set and the activity closed only after the image has been written; on
            // failure the screen stays open so the user can retry.
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            CToastUtil.toastShort(this, "图片保存失败");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the image fitted to the view; strokes are kept in image coordinates.
     */
    private static class DrawView extends View {
        private final Bitmap mBitmap;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Path> mPaths = new ArrayList<>();
        /**
         * mMatrix maps bitmap coordinates to view coordinates, and mInverse maps touches the other
         * way; both are rebuilt on every size change.
         */
        private final Matrix mMatrix = new Matrix();
        private final Matrix mInverse = new Matrix();
        /**
         * This is the stroke being drawn, and it is null between gestures so that stray moves add
         * nothing.
         */
        private Path mCurrent;

        DrawView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            setBackgroundColor(Color.BLACK);
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            // The width is in bitmap pixels, 1/120 of the longest side, so it looks the same
            // relative to the image at any size; a 2048-pixel side gives about 17 pixels.
            mPaint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 120f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The smaller ratio fits the whole image and keeps its aspect, and the leftover space
            // is split evenly. For example, 1000x2000 in a 1080x1920 view gives ratios 1.08 and
            // 0.96, so scale is 0.96, the image is 960x1920 and it is shifted by (60, 0).
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            mMatrix.reset();
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
            mMatrix.invert(mInverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            // After concat, the bitmap and the paths are drawn in bitmap coordinates and pick up
            // the fit.
            canvas.concat(mMatrix);
            canvas.drawBitmap(mBitmap, 0, 0, null);
            for (Path path : mPaths) {
                canvas.drawPath(path, mPaint);
            }
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            // Touches are stored in bitmap coordinates so that render() can draw them without the
            // view's scaling.
            mInverse.mapPoints(p);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCurrent = new Path();
                    mCurrent.moveTo(p[0], p[1]);
                    // The path is added on down, so a tap with no move is still a stroke that undo
                    // removes.
                    mPaths.add(mCurrent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCurrent != null) {
                        mCurrent.lineTo(p[0], p[1]);
                    }
                    break;
                // Up, cancel and any other action end the stroke; later moves are ignored until
                // the next down.
                default:
                    mCurrent = null;
                    break;
            }
            invalidate();
            return true;
        }

        void undo() {
            if (!mPaths.isEmpty()) {
                mPaths.remove(mPaths.size() - 1);
                invalidate();
            }
        }

        Bitmap render() {
            // Strokes are drawn on a copy, so the on-screen bitmap keeps no ink. The output has
            // the decoded, possibly downsampled, size.
            Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            for (Path path : mPaths) {
                canvas.drawPath(path, mPaint);
            }
            return result;
        }
    }
}
