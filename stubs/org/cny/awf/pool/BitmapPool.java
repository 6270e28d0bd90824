/*
 * Stand-in for org.cny.awf.pool.BitmapPool of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.pool;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded images in memory, keyed by UrlKey and bounded to an eighth of the heap (least recently
 * used images go first).
 */
public class BitmapPool {
    private static final LruCache<UrlKey, Bitmap> POOL = new LruCache<UrlKey, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(UrlKey key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * The image kept for key, or null (also when it has been recycled).
     */
    public static Bitmap cache(UrlKey key) {
        Bitmap bm = POOL.get(key);
        if (bm != null && bm.isRecycled()) {
            POOL.remove(key);
            return null;
        }
        return bm;
    }

    /**
     * Keeps bm under key.
     */
    public static void cache(UrlKey key, Bitmap bm) {
        if (key != null && bm != null) {
            POOL.put(key, bm);
        }
    }
}
