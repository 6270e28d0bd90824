/*
 * Holds a process-wide LRU memory cache of decoded chat images, keyed by string, together with
 * static helpers that decode local image files at a reduced size. decodeSampledBitmapFromPath
 * first reads only the bounds, picks a power-of-two sample size with calculateInSampleSize and
 * then decodes. decodeSampledBitmapFromPathFilterSmall also scales the result down to fit a
 * maximum box. Each result keeps the original height alongside the bitmap.
 */
package com.dy.imsa.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

/**
 * 聊天图片的内存缓存(占最大内存的 1/8), 以及按尺寸缩小解码本地图片.
 */
public class ImageLoader {

    /**
     * Created lazily under the class lock by getInstance, so every caller shares one cache.
     */
    private static ImageLoader sInstance;

    private final LruCache<String, BitmapData> mMemoryCache;

    /**
     * 解码后的图片以及原图的高
     */
    public static class BitmapData {
        private Bitmap bitmap;
        private final int height;

        public BitmapData(Bitmap bitmap, int height) {
            this.bitmap = bitmap;
            this.height = height;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** 原图的高 **/
        public int getHeight() {
            return height;
        }
    }

    private ImageLoader() {
        // The limit is in bytes, as sizeOf returns bytes; for example, a 256 MB heap limit gives a
        // 32 MB cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, BitmapData>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapData value) {
                Bitmap b = value.getBitmap();
                // The size is the bitmap's byte count (row bytes times height), and an entry
                // without a bitmap counts as 1 so it still takes up room.
                return b == null ? 1 : b.getRowBytes() * b.getHeight();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public void addBitmapToMemoryCache(String key, BitmapData data) {
        // Null keys, null data and data without a bitmap are silently not cached.
        if (key != null && data != null && data.getBitmap() != null) {
            mMemoryCache.put(key, data);
        }
    }

    public BitmapData getBitmapFromMemoryCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /**
     * 缩小解码, 使宽高不小于 reqWidth x reqHeight 中的较小倍数
     */
    public static BitmapData decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file gives non-positive bounds and returns null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Saved before sampling, so getHeight reports the original height, not the decoded one.
        int originalHeight = options.outHeight;
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new BitmapData(bitmap, originalHeight);
    }

    /**
     * 缩小到 maxWidth x maxHeight 之内; 本来就小的图片不放大
     */
    public static BitmapData decodeSampledBitmapFromPathFilterSmall(String path, int maxWidth, int maxHeight) {
        BitmapData data = decodeSampledBitmapFromPath(path, maxWidth, maxHeight);
        if (data == null) {
            return null;
        }
        Bitmap b = data.getBitmap();
        // Fits the whole bitmap inside the box; for example, 2000x1500 into 1000x1000 gives
        // min(0.5, 0.667) = 0.5 and produces 1000x750.
        float scale = Math.min((float) maxWidth / b.getWidth(), (float) maxHeight / b.getHeight());
        if (scale < 1f) {
            int w = Math.max(1, Math.round(b.getWidth() * scale));
            int h = Math.max(1, Math.round(b.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(b, w, h, true);
            // createScaledBitmap may return the same bitmap, and recycling it then would break the
            // result, so only a replaced bitmap is recycled.
            if (scaled != b) {
                b.recycle();
            }
            data.setBitmap(scaled);
        }
        return data;
    }

    /**
     * Doubles the sample size while both halved dimensions still reach the request. For example,
     * 4000x3000 with a 1000x1000 request: 2 gives 2000x1500, which passes, but 4 gives 1000x750,
     * whose height is too small, so the result is 2. A request size of 0 or below returns 1.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
