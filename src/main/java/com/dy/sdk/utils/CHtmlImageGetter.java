/*
 * Supplies the drawables for images in Html.fromHtml text, which calls getDrawable once per img
 * src. Local and resource images are decoded at once through CBitmapTool and sized by toDrawable.
 * A net image is first looked up in BitmapUtil's shared memory cache. On a miss an empty
 * UrlDrawable is returned right away, and a pool thread downloads the bitmap and caches it. Then,
 * on the TextView's thread, it fills the placeholder and resets the text so the layout picks up
 * the new size.
 */
package com.dy.sdk.utils;

import com.aldeza.util.StreamHelper;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gives the images of Html.fromHtml text. type tells where the src points, as
 * CFileTool.getPathType: 1 a drawable of the app by name, 2 a local file, 3 a net address. Net
 * images are loaded in the background; the text is set again when one arrives.
 */
public class CHtmlImageGetter implements Html.ImageGetter {

    private static final int TYPE_RES = 1;
    private static final int TYPE_FILE = 2;
    private static final int TYPE_NET = 3;

    private Context mContext;
    private TextView mTextView;
    private int mType;
    /** 固定显示宽高, 0: the image's own size, shrunk to the text's width */
    private int mWidth;
    private int mHeight;
    /** 最大宽高 for the image's own size, 0: no limit */
    private int mMaxWidth;
    private int mMaxHeight;

    /**
     * All sizes 0: each image keeps its own size, narrowed to the text view's inner width.
     */
    public CHtmlImageGetter(Context context, TextView textView, int type) {
        this(context, textView, 0, 0, 0, 0, type);
    }

    public CHtmlImageGetter(Context context, TextView textView, int width, int height, int maxWidth, int maxHeight, int type) {
        this.mContext = context;
        this.mTextView = textView;
        this.mWidth = width;
        this.mHeight = height;
        this.mMaxWidth = maxWidth;
        this.mMaxHeight = maxHeight;
        this.mType = type;
    }

    @Override
    public Drawable getDrawable(String source) {
        if (source == null)
            return null;
        if (mType == TYPE_NET) {
            Bitmap cached = BitmapUtil.getInstance().getBitmapFromMemoryCache(source);
            if (cached != null)
                return toDrawable(cached);
            UrlDrawable drawable = new UrlDrawable();
            // With the default 0 x 0 size the placeholder takes no room until the image arrives.
            drawable.setBounds(0, 0, mWidth, mHeight);
            load(source, drawable);
            return drawable;
        }
        // Any type other than TYPE_NET and TYPE_RES, 0 included, is decoded as a local file.
        Bitmap bitmap = CBitmapTool.getRightBitmap(mContext, mType == TYPE_RES ? CBitmapTool.TYPE_RES : CBitmapTool.TYPE_FILE,
                source, mWidth, mHeight, null);
        return bitmap == null ? null : toDrawable(bitmap);
    }

    private void load(final String source, final UrlDrawable target) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(source);
                if (bitmap == null)
                    return;
                // Caching by source lets a later getDrawable for the same address return at once
                // without downloading.
                BitmapUtil.getInstance().addBitmapToMemoryCache(source, bitmap);
                mTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable d = toDrawable(bitmap);
                        target.inner = d;
                        // The span holds the UrlDrawable, not d, so the placeholder must take d's
                        // final bounds to be laid out at that size.
                        target.setBounds(d.getBounds());
                        // Setting the same text again lays it out with the image's size.
                        mTextView.setText(mTextView.getText());
                    }
                });
            }
        });
    }

    private Bitmap download(String source) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(source).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamHelper.close(in);
            if (conn != null)
                conn.disconnect();
        }
    }

    private Drawable toDrawable(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        int w;
        int h;
        // Both fixed sizes must be set; if either is 0, the image's own size is used instead.
        if (mWidth > 0 && mHeight > 0) {
            w = mWidth;
            h = mHeight;
        } else {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            // Without a max width the limit is the view's width less its padding; before layout
            // that is 0 or less, and the width check is skipped.
            int maxW = mMaxWidth > 0 ? mMaxWidth : mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
            if (maxW > 0 && w > maxW) {
                // Scales while keeping the aspect ratio: an 800 x 600 image with maxW 400 becomes
                // 400 x 300, and mMaxHeight 200 then makes it 266 x 200.
                h = h * maxW / w;
                w = maxW;
            }
            if (mMaxHeight > 0 && h > mMaxHeight) {
                w = w * mMaxHeight / h;
                h = mMaxHeight;
            }
        }
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    /**
     * Stands in the text until the net image arrives.
     */
    static class UrlDrawable extends BitmapDrawable {
        /**
         * Set on the TextView's thread once the download succeeds; until then draw paints nothing.
         */
        Drawable inner;

        @Override
        public void draw(Canvas canvas) {
            if (inner != null)
                inner.draw(canvas);
        }
    }
}
