/*
 * An image view that loads from an http URL or a local file path. setUrl skips a repeated url and
 * hands off to loadUrl. Http urls check BitmapPool, then fetch through H.doGetNH with a
 * CImgCallback bounded by cMaxWidth and cMaxHeight. Paths check ImageLoader's memory cache; on a
 * miss they are decoded on SingleThread, rounded if needed, cached under getCacheKey and posted
 * back to the UI thread. Set the key and the max sizes before setUrl, because the load reads them.
 */
package com.dy.imsa.util;

import com.dy.sdk.utils.SingleThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.dy.imsa.im.ImageLoader;
import com.dy.imsa.im.ImageLoader.BitmapData;

import java.util.List;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.pool.BitmapPool;
import org.cny.awf.pool.UrlKey;
import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;

public class CImageView extends ImageView {
	/**
	 * Any url with this prefix, "https" included, takes the network path; everything else is read
	 * as a file path.
	 */
	public static final String PREFIX_HTTP = "http";

	private String key;

	private int cMaxWidth;

	private int cMaxHeight;

	public CImageView(Context context) {
		super(context);
	}

	public CImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized boolean setUrl(String url) {
		boolean result = false;
		if (Util.isNullOrEmpty(url)) {
			this.url = "";
			reset_bg();
		} else if (this.url != null && this.url.equals(url)) {
			return true;
		} else {
			try {
				reset_bg();
				this.url = url;
				loadUrl(url);
				result = true;
			} catch (Throwable e) {
				result = false;
			}
		}
		return result;
	}

	public void loadUrl(String url) {
		if (url.startsWith(PREFIX_HTTP)) {
			loadUrlByHttp(url);
		} else {
			loadUrlByPath(url);
		}
	}

	@Override
	public void doAnimation() {
	}

	public Bitmap getCacheBitmap(String url) {
		Bitmap result = null;
		if (url.startsWith(PREFIX_HTTP)) {
			result = getCacheBitmapFromHttp(url);
		} else {
			result = getCacheBitmapFromPath(url);
		}
		return result;
	}

	public Bitmap getCacheBitmapFromPath(String url) {
		Bitmap result = null;
		BitmapData bitmapData = ImageLoader.getInstance().getBitmapFromMemoryCache(getCacheKey(url));
		if (bitmapData != null && bitmapData.getBitmap() != null) {
			result = bitmapData.getBitmap();
		}
		return result;
	}

	public Bitmap getCacheBitmapFromHttp(String url) {
		// The pool key uses roundCorner with width and height 0, matching the key built in
		// loadUrlByHttp.
		return BitmapPool.cache(UrlKey.create(CBase.parseUrl(url), null, roundCorner, 0, 0));
	}
	
	/**
	 * A set key replaces the url-based key for every url, so all paths shown in this view share
	 * one cache entry. By default "/sdcard/a.jpg" gives "CImg:/sdcard/a.jpg".
	 */
	public String getCacheKey(String url) {
		return key != null ? key : "CImg:" + url;
	}
	
	public void loadUrlByPath(final String url) {
		BitmapData bitmapData = ImageLoader.getInstance().getBitmapFromMemoryCache(getCacheKey(url));
		if (bitmapData != null && bitmapData.getBitmap() != null) {
			setImageBitmap(bitmapData.getBitmap());
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread, and reads the max sizes at run time, not when the
					// task was queued.
					BitmapData bitmapData = ImageLoader.decodeSampledBitmapFromPathFilterSmall(url, getcMaxWidth(), getcMaxHeight());
					if (bitmapData != null && bitmapData.getBitmap() != null) {
						Bitmap temp = bitmapData.getBitmap();
						if (getRoundCorner() != 0) {
							Bitmap bitmap = Util.toRoundCorner(temp, getRoundCorner());
							bitmapData.setBitmap(bitmap);
							// The decoded bitmap is recycled only after a rounded copy has
							// replaced it in bitmapData.
							temp.recycle();
						}
						ImageLoader.getInstance().addBitmapToMemoryCache(getCacheKey(url), bitmapData);
						setBitmap(url, bitmapData.getBitmap());
					}
				}
			};
			SingleThread.getInstance().execute(r);
		}
	}
	
	private void setBitmap(final String targetUrl, final Bitmap bitmap) {
		post(new Runnable() {
			@Override
			public void run() {
				// The view may have been given another url while decoding ran. This check drops
				// the late result, so it cannot overwrite the current image.
				if (CImageView.this.url != null && CImageView.this.url.equals(targetUrl)) {
					setImageBitmap(bitmap);
				}
			}
		});
	}
	
	public void loadUrlByHttp(String url) {
		ImgCallback callback = new CImgCallback(url, roundCorner);
		Bitmap img = BitmapPool.cache(UrlKey.create(CBase.parseUrl(url), null, roundCorner, callback.getImgWidth(), callback.getImgHeight()));
		if (img == null) {
			// On a pool miss, the image is fetched on the view's image executor with the argument
			// "_hc_"="I"; the callback does the rest.
			H.doGetNH(getContext(), IMG_POOL_EXECUTOR, url, Args.A("_hc_", "I"), (List) null, callback);
		} else {
			setImageBitmap(img);
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getcMaxWidth() {
		return cMaxWidth;
	}

	public void setcMaxWidth(int cMaxWidth) {
		this.cMaxWidth = cMaxWidth;
	}

	public int getcMaxHeight() {
		return cMaxHeight;
	}

	public void setcMaxHeight(int cMaxHeight) {
		this.cMaxHeight = cMaxHeight;
	}
	
	/**
	 * Asks for no fixed size (0 by 0) and supplies the view's cMax fields as upper bounds, read
	 * when the callback queries them.
	 */
	protected class CImgCallback extends ImgCallback {
		
		public CImgCallback(String url, int roundCorner) {
			super(url, roundCorner);
		}

		@Override
		public int getImgWidth() {
			return 0;
		}
		
		@Override
		public int getImgHeight() {
			return 0;
		}
		
		@Override
		public int getImgMaxHeight() {
			return getcMaxHeight();
		}
		
		@Override
		public int getImgMaxWidth() {
			return getcMaxWidth();
		}
	}
}
