/*
 * Stand-in for org.cny.awf.view.ImageView of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers and subclasses (CImageView,
 * DefaultImageView, ImageViewMaxWidth).
 */
package org.cny.awf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.pool.BitmapPool;
import org.cny.awf.pool.UrlKey;
import org.cny.awf.util.Util;

/**
 * An image view that shows the image at a url. setUrl looks in BitmapPool first; otherwise the
 * image is fetched on IMG_POOL_EXECUTOR through H (kept as a file, "_hc_=I"), decoded there with
 * BitmapFactory, put in BitmapPool and shown if the view still shows that url. A url not starting
 * with "http" is read as a local file. Until an image arrives, and for an empty url, the view
 * shows bg (the drawable it was inflated with).
 */
public class ImageView extends android.widget.ImageView {
    private static final String TAG = "ImageView";

    public static Executor IMG_POOL_EXECUTOR = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "Img #" + count.getAndIncrement());
                    t.setDaemon(true);
                    return t;
                }
            });

    /** The url shown or being loaded; "" when none. */
    protected String url;
    /** The drawable shown while there is no image. */
    protected Drawable bg;
    /** Corner radius in pixels of the shown image; 0 for square corners. */
    protected int roundCorner;
    /** Fade-in time in ms of a loaded image; 0 for none. */
    protected int showTime;

    public ImageView(Context context) {
        super(context);
        bg = getDrawable();
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bg = getDrawable();
    }

    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bg = getDrawable();
    }

    /**
     * Shows the image at url (see the class comment). Returns false for an empty url.
     */
    public synchronized boolean setUrl(String url) {
        if (Util.isNullOrEmpty(url)) {
            this.url = "";
            reset_bg();
            return false;
        }
        if (url.equals(this.url)) {
            return true;
        }
        this.url = url;
        ImgCallback cb = new ImgCallback(url, roundCorner);
        Bitmap bm = BitmapPool.cache(cb.key());
        if (bm != null) {
            setImageBitmap(bm);
            return true;
        }
        reset_bg();
        if (url.startsWith("http")) {
            H.doGetNH(getContext(), IMG_POOL_EXECUTOR, url, Args.A("_hc_", "I"), null, cb);
        } else {
            cb.loadFile(url);
        }
        return true;
    }

    public void reset_bg() {
        setImageDrawable(bg);
    }

    public int getRoundCorner() {
        return roundCorner;
    }

    public void setRoundCorner(int roundCorner) {
        this.roundCorner = roundCorner;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    /**
     * Fades a newly loaded image in over showTime.
     */
    public void doAnimation() {
        if (showTime > 0) {
            AlphaAnimation a = new AlphaAnimation(0f, 1f);
            a.setDuration(showTime);
            startAnimation(a);
        }
    }

    /**
     * The width images are decoded to: the view's fixed layout width, or 0 for the image's own.
     */
    public int getImgWidth() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp != null && lp.width > 0 ? lp.width : 0;
    }

    /**
     * The height images are decoded to: the view's fixed layout height, or 0 for the image's own.
     */
    public int getImgHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp != null && lp.height > 0 ? lp.height : 0;
    }

    /**
     * Loads one url for this view: decodes the fetched file (bounded by getImgMaxWidth and
     * getImgMaxHeight, scaled to getImgWidth x getImgHeight when both are set, corners rounded by
     * roundCorner), keeps it in BitmapPool and shows it if the view still shows the url.
     */
    public class ImgCallback extends HCallback {
        protected final String url;
        protected final int roundCorner;

        public ImgCallback(String url, int roundCorner) {
            this.url = url;
            this.roundCorner = roundCorner;
        }

        public int getImgWidth() {
            return ImageView.this.getImgWidth();
        }

        public int getImgHeight() {
            return ImageView.this.getImgHeight();
        }

        public int getImgMaxWidth() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            return Math.max(dm.widthPixels, dm.heightPixels);
        }

        public int getImgMaxHeight() {
            return getImgMaxWidth();
        }

        UrlKey key() {
            return UrlKey.create(CBase.parseUrl(url), null, roundCorner, getImgWidth(),
                    getImgHeight());
        }

        @Override
        public void onProcEnd(CBase c, HResp res, OutputStream out) throws Exception {
            if (res.getPath() != null) {
                show(decode(res.getPath(), null));
            } else if (out instanceof ByteArrayOutputStream) {
                show(decode(null, ((ByteArrayOutputStream) out).toByteArray()));
            }
        }

        @Override
        public void onError(CBase c, Throwable err) throws Exception {
            Log.w(TAG, "image not loaded: " + url, err);
        }

        void loadFile(final String path) {
            IMG_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    show(decode(path, null));
                }
            });
        }

        /**
         * Decodes the file at path (or data when path is null); null when it is no image.
         */
        protected Bitmap decode(String path, byte[] data) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            if (path != null) {
                BitmapFactory.decodeFile(path, o);
            } else {
                BitmapFactory.decodeByteArray(data, 0, data.length, o);
            }
            if (o.outWidth <= 0 || o.outHeight <= 0) {
                Log.w(TAG, "not an image: " + url);
                return null;
            }
            int maxW = getImgWidth() > 0 ? getImgWidth() : getImgMaxWidth();
            int maxH = getImgHeight() > 0 ? getImgHeight() : getImgMaxHeight();
            int sample = 1;
            while (maxW > 0 && o.outWidth / (sample * 2) >= maxW
                    || maxH > 0 && o.outHeight / (sample * 2) >= maxH) {
                sample *= 2;
            }
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            Bitmap bm = path != null ? BitmapFactory.decodeFile(path, o)
                    : BitmapFactory.decodeByteArray(data, 0, data.length, o);
            if (bm == null) {
                return null;
            }
            if (getImgWidth() > 0 && getImgHeight() > 0
                    && (bm.getWidth() != getImgWidth() || bm.getHeight() != getImgHeight())) {
                Bitmap scaled = Bitmap.createScaledBitmap(bm, getImgWidth(), getImgHeight(), true);
                if (scaled != bm) {
                    bm.recycle();
                    bm = scaled;
                }
            }
            if (roundCorner > 0) {
                Bitmap round = Util.toRoundCorner(bm, roundCorner);
                bm.recycle();
                bm = round;
            }
            BitmapPool.cache(key(), bm);
            return bm;
        }

        protected void show(final Bitmap bm) {
            if (bm == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (url.equals(ImageView.this.url)) {
                        setImageBitmap(bm);
                        doAnimation();
                    }
                }
            });
        }
    }
}
