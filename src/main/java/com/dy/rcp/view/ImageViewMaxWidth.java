/*
 * Image view that sets its own height so that a loaded bitmap, stretched to the screen width minus
 * 20 dp, keeps its aspect ratio. zoomImg is a separate static helper that scales a bitmap by the
 * same factor on both axes.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;

import org.cny.awf.view.ImageView;

public class ImageViewMaxWidth extends ImageView {
	public ImageViewMaxWidth(Context context) {
		super(context);
	}

	public ImageViewMaxWidth(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewMaxWidth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    LogUtil logger = new LogUtil("ImageViewMaxWidth");

    @Override
    public synchronized boolean setUrl(String url) {
        return super.setUrl(url);
    }

    /**
     * Both size getters return 0 unconditionally, whatever image is loaded.
     */
    @Override
    public int getImgHeight() {
        return 0;
    }

    @Override
    public int getImgWidth() {
        return 0;
    }

    /**
     * Needs a non-null bitmap and existing layout params. Example: if the screen is 1080 px wide
     * and 20 dp is 60 px, w is 1020, so a 500×300 bitmap gives a factor of 2.04 and a height of
     * 612 px.
     */
    @Override
	public void setImageBitmap(Bitmap bm) {
		int bitHeight = bm.getHeight();
	    int bitWidth = bm.getWidth();

	    int s = ScreenUtil.dip2px(getContext(), 20);
	    int w = ScreenUtil.getScreenWidth(getContext()) - s;

	    float bw = w * 1f / bitWidth;

	    int bh = (int) (bitHeight * bw);
	    int i = (int) (bitHeight * 1f / (bitWidth * (w*1f)));
	    this.getLayoutParams().height = bh;

        // requestLayout makes the changed height apply on the next layout pass.
        requestLayout();
        super.setImageBitmap(bm);
	}

	/**
	 * Scales both axes by newWidth divided by the original width, so a 400×300 bitmap with
	 * newWidth 200 comes out at 200×150. The result comes from Bitmap.createBitmap with filtering
	 * on.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
        int bmH1 = bm.getHeight();
        int bmW1 = bm.getWidth();
        int bmS1 = bm.getByteCount();
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        int bmH2 = newbm.getHeight();
        int bmW2 = newbm.getWidth();
        int bmS2 = newbm.getByteCount();
		return newbm;
	}
}
