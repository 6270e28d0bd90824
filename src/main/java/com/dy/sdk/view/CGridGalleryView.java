/*
 * Shows a grid of thumbnails for a list of URLs or local file paths, and opens CPhotoViewActivity
 * at the tapped position. setData stores the list as this view's tag and installs a HandleData
 * that creates SimpleDraweeView cells, each tagged with this view and given id -1. The click
 * listener follows that tag chain back to the list. handleImageView decodes local files on a
 * SingleThread worker, caches each bitmap in BitmapUtil's memory cache and posts it back through
 * the static Handler. Other strings load through setImageURI, and an optional HandleUrl rewrites
 * them into preview and detail forms.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dy.sdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.utils.BitmapUtil;
import com.dy.sdk.utils.SingleThread;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CGridGalleryView extends GridGalleryView {
    /**
     * isFilePath treats a string as local when either substring appears anywhere in it; a match
     * still falls back to setImageURI if no file exists at that path.
     */
    public static final String sdCardPattern = "sdcard";
    public static final String sourcePattern = "storage";
    /**
     * Created when the class loads and shared by every instance; decoded bitmaps are posted
     * through it so setImageBitmap runs on that Handler's looper thread rather than on the worker.
     */
    public static Handler mHandler = new Handler();
    /**
     * Placeholder cached on the first getDrawable call.
     */
    Drawable drawable;
    private HandleUrl mHandleUrl;


    public CGridGalleryView(Context context) {
        super(context);
    }

    public CGridGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CGridGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Drawable getDrawable() {
        if (drawable == null) {
            drawable = getContext().getResources().getDrawable(R.drawable.photo_picker_default_image_1);
        }
        return drawable;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        super.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Must be called before images appear: the urls list becomes this view's tag, its size sets
     * the cell count, and reset rebuilds the cells with the handler installed here. The click
     * listener casts the tag to ArrayList, so urls must be an ArrayList.
     */
    public void setData(final Context context, final List<String> urls, final int maxWidth) {
        setTag(urls);
        setMaxWidth(maxWidth);
        setGridCount(urls.size());
        setHandleData(new HandleData() {
            @Override
            public ImageView getImageView() {
                SimpleDraweeView iv = new SimpleDraweeView(context);
                iv.setBackgroundColor(getResources().getColor(R.color.gray));
                // The tag pointing back to this grid, together with id -1, lets the click listener
                // recognise a cell and recover the url list from the grid's own tag.
                iv.setTag(CGridGalleryView.this);
                iv.setId(-1);
                return iv;
            }

            @Override
            public void handleChildItem(ImageView imageView, int position) {
                final SimpleDraweeView iv = (SimpleDraweeView) imageView;
                handleImageView(iv, urls.get(position));

            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only cells built by getImageView carry id -1; clicks on any other view are
                // ignored.
                if (view.getId() == -1) {
                    GridLayout gridLayout = (GridLayout) view.getTag();
                    ArrayList<String> urls = (ArrayList<String>) gridLayout.getTag();
                    if (urls != null && !urls.isEmpty()) {
                        // With a HandleUrl set, each url is mapped to its detail form into a new
                        // list. Only the local variable is rebound, so the list stored in the tag
                        // keeps its original urls.
                        if (getHandleUrl() != null) {
                            ArrayList<String> targets = new ArrayList<>();
                            for (String s : urls) {
                                targets.add(getHandleUrl().getDetailUrl(s));
                            }
                            urls = targets;
                        }
                        Intent intent = new Intent(context, CPhotoViewActivity.class);
                        intent.putExtra("PhotoUrlList", urls);
                        intent.putExtra("Position", position);
                        context.startActivity(intent);
                    }
                }
            }
        });
        reset();
    }


    /**
     * For an existing local file, a memory-cache hit is shown at once; a miss is decoded on the
     * worker and shown later. Anything else is loaded by URI, using its preview form if a
     * HandleUrl is set. Exceptions are printed and not rethrown.
     */
    public void handleImageView(final SimpleDraweeView iv, final String url) {
        try {
            if (isFilePath(url) && new File(url).exists()) {
                Bitmap bitmap = BitmapUtil.getInstance().getBitmapFromMemoryCache(url);
                if (bitmap == null) {
                    final String filePath = url;
                    SingleThread.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Decoding is sized to the cell's layout params, which are read on the
                            // worker thread; if decoding returns null, nothing is cached or shown.
                            ViewGroup.LayoutParams lp = iv.getLayoutParams();
                            final Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromPath(filePath, lp.width,
                                    lp.height, null);
                            if (bitmap != null) {
                                BitmapUtil.getInstance().addBitmapToMemoryCache(filePath, bitmap);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    iv.setImageBitmap(bitmap);
                }
            } else {
                iv.setImageURI(getHandleUrl() != null ? getHandleUrl().getPreviewUrl(url) : url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For example, a path containing "/storage/" matches, while null or an empty string returns
     * false without any check on disk.
     */
    public boolean isFilePath(String url) {
        return !TextUtils.isEmpty(url) && (url.contains(sourcePattern) || url.contains(sdCardPattern));
    }

    public HandleUrl getHandleUrl() {
        return mHandleUrl;
    }

    public void setHandleUrl(HandleUrl handleUrl) {
        mHandleUrl = handleUrl;
    }

    public interface HandleUrl {
        public String getPreviewUrl(String url);

        public String getDetailUrl(String url);
    }

}
