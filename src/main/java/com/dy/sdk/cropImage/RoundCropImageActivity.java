/*
 * Lets the user pan and pinch-zoom a picture under a fixed round frame, then saves the framed part
 * as a 400x400 image. onCreate decodes the file named by the "path" extra, shrunk by powers of
 * two, and hands it to CropView. CropView keeps one Matrix that maps bitmap pixels to the screen;
 * drags and the scale detector change that matrix, and crop() reuses a copy shifted and scaled to
 * the frame. The listener, quality and shape are static, so setCropListener must be called before
 * this screen starts. save() writes a PNG or JPEG into a cache directory and passes the absolute
 * path to the listener.
 */
package com.dy.sdk.cropImage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dy.sdk.activity.CollectActionActivity;
import com.dy.sdk.utils.CToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 圆形裁剪头像：拖动、双指缩放图片，把要的部分放进圆框，点"确定"保存裁好的图片。
 * 结果通过 setCropListener 注册的 CropPhotoListener 返回（不走 onActivityResult）；
 * 返回键或"取消"回调 onCancel。
 */
public class RoundCropImageActivity extends CollectActionActivity {

    /**
     * Intent extra key for the source file path; getIntent writes it and onCreate reads it.
     */
    private static final String VALUE_PATH = "path";
    private static final int MENU_OK = 1;
    /**
     * Longest side allowed for the decoded bitmap; decode keeps halving a large photo until it
     * fits, which limits the memory the bitmap takes.
     */
    private static final int MAX_SIDE = 2048;
    /** Side of the saved image, in pixels. */
    private static final int OUTPUT_SIZE = 400;

    /**
     * These are static, so the values set by setCropListener apply to the next crop screen opened
     * in this process. They stay set after the screen closes until they are replaced or removed.
     */
    private static CropPhotoListener sCropListener;
    private static int sQuality = 100;
    private static boolean sIsRound = true;

    private CropView mCropView;
    private String mPath;
    private boolean mIsDone;

    public static Intent getIntent(Context context, String path) {
        Intent intent = new Intent(context, RoundCropImageActivity.class);
        intent.putExtra(VALUE_PATH, path);
        return intent;
    }

    /**
     * @param quality 保存质量 0~100
     * @param isRound true 时圆框外透明（png），否则保存整个正方形（jpg）
     */
    public static void setCropListener(CropPhotoListener listener, int quality, boolean isRound) {
        sCropListener = listener;
        // Clamped to the range that compress accepts; for example 150 becomes 100 and -5 becomes
        // 0.
        sQuality = Math.max(0, Math.min(100, quality));
        sIsRound = isRound;
    }

    /**
     * Only the listener that is registered is removed.
     */
    public static void removeCropListener(CropPhotoListener listener) {
        // Compares identity, so a caller whose listener was already replaced by a later
        // setCropListener cannot clear the newer one.
        if (sCropListener == listener) {
            sCropListener = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("裁剪图片");
        mPath = getIntent().getStringExtra(VALUE_PATH);
        // decode returns null for a null or missing path, or when the file cannot be decoded; the
        // screen then closes without calling the listener.
        Bitmap bitmap = decode(mPath);
        if (bitmap == null) {
            CToastUtil.toastShort(this, "图片读取失败");
            finish();
            return;
        }
        mCropView = new CropView(this, bitmap);
        setContentView(mCropView);
    }

    private static Bitmap decode(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until the longest side fits MAX_SIDE. For a 5000-pixel side,
        // 5000/1 and 5000/2 are too big and 5000/4 is 1250, so sample is 4. If the size could not
        // be read, the sizes are negative and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shown in the action bar as the confirm button; choosing it runs save().
        menu.add(0, MENU_OK, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_OK) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        Bitmap cropped = mCropView.crop(OUTPUT_SIZE, sIsRound);
        // getExternalCacheDir can return null when external storage is unavailable, so the
        // internal cache is the fallback.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The timestamp gives each crop a new file name. Round crops are PNG because the corners
        // outside the circle are transparent, and JPEG has no transparency.
        File out = new File(dir, "crop_" + System.currentTimeMillis() + (sIsRound ? ".png" : ".jpg"));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // compress reports failure by returning false, so that case is turned into an
            // IOException and shares the toast path. On any failure the screen stays open so the
            // user can try again.
            if (!cropped.compress(sIsRound ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, sQuality, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
            // Marked done before the listener is notified, so a later back press cannot also
            // report onCancel.
            mIsDone = true;
            if (sCropListener != null) {
                sCropListener.onSuccess(mPath, out.getAbsolutePath());
            }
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

    @Override
    public void onBackPressed() {
        // onCancel is sent at most once and never after a successful save; the activity is already
        // finishing when the listener runs.
        super.onBackPressed();
        if (!mIsDone && sCropListener != null) {
            mIsDone = true;
            sCropListener.onCancel();
        }
    }

    public interface CropPhotoListener {
        void onSuccess(String srcPath, String path);

        void onCancel();
    }

    /**
     * The image under a round frame whose diameter is 80% of the view's shorter side.
     */
    private static class CropView extends View {
        /**
         * The decoded source image; it is drawn through mMatrix and never changed.
         */
        private final Bitmap mBitmap;
        /**
         * Maps bitmap pixels to view pixels. It is set in onSizeChanged, changed by drags and
         * pinches, and copied by crop.
         */
        private final Matrix mMatrix = new Matrix();
        private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector mScaleDetector;
        /**
         * Bounding square of the round frame, in view coordinates, set in onSizeChanged.
         */
        private final RectF mFrame = new RectF();
        /**
         * Last touch position; each move event is turned into a pan step from here.
         */
        private float mLastX;
        private float mLastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            setBackgroundColor(Color.BLACK);
            // Dims everything outside the frame; the white outline is drawn on top of it.
            mMaskPaint.setColor(Color.parseColor("#99000000"));
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales about the fingers' focus point, so the spot under the fingers stays
                    // in place. Each factor is relative to the previous event, and there is no
                    // zoom limit.
                    mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The frame is 80% of the shorter side and centred. For a 1000x2000 view, d is 800 and
            // the frame runs from (100,600) to (900,1400). A 2000x1000 bitmap then gets scale
            // max(0.4, 0.8) = 0.8, which makes it 1600x800, and it is moved by (-300, 600) to
            // centre it. Any size change resets the matrix and drops the user's pan and zoom.
            float d = Math.min(w, h) * 0.8f;
            mFrame.set((w - d) / 2, (h - d) / 2, (w + d) / 2, (h + d) / 2);
            // The image starts just covering the frame, centred on it.
            float scale = Math.max(d / mBitmap.getWidth(), d / mBitmap.getHeight());
            mMatrix.reset();
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(mBitmap, mMatrix, null);
            // With even-odd filling, the circle inside the full-view rectangle becomes a hole, so
            // only the area outside the frame is darkened.
            Path mask = new Path();
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mask.addCircle(mFrame.centerX(), mFrame.centerY(), mFrame.width() / 2, Path.Direction.CW);
            canvas.drawPath(mask, mMaskPaint);
            canvas.drawCircle(mFrame.centerX(), mFrame.centerY(), mFrame.width() / 2, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first so it can track two-finger gestures.
            mScaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Panning is skipped while pinching or when more than one finger is down. The
                    // last position is still updated, so a later one-finger drag continues from
                    // the current point without a jump.
                    if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                        invalidate();
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                default:
                    break;
            }
            // Returning true claims the whole gesture, so move events keep arriving.
            return true;
        }

        /**
         * The part of the image inside the frame, size x size pixels; round cuts off the corners.
         */
        Bitmap crop(int size, boolean round) {
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            if (round) {
                // For a round crop, an opaque circle is drawn first; SRC_IN then keeps the image
                // only where that circle is, leaving the corners transparent.
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            } else {
                // A square crop has a white background, so any part of the frame the image does
                // not cover comes out white.
                canvas.drawColor(Color.WHITE);
            }
            // Works on a copy, so the on-screen matrix is untouched. The frame's top-left becomes
            // the origin and the frame is scaled to size pixels. With an 800-pixel frame and size
            // 400 the factor is 0.5, so a view point 400 pixels right of the frame's left edge
            // lands at x 200.
            Matrix m = new Matrix(mMatrix);
            m.postTranslate(-mFrame.left, -mFrame.top);
            m.postScale(size / mFrame.width(), size / mFrame.height());
            canvas.drawBitmap(mBitmap, m, paint);
            return result;
        }
    }
}
