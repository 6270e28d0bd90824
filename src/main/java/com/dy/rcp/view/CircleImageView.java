/*
 * Shows an avatar as a circle loaded by Fresco. Every constructor ends by giving the drawee
 * hierarchy circular rounding, and later calls adjust that rounding or load an address.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 圆形头像，图片由Fresco加载
 */
public class CircleImageView extends SimpleDraweeView {

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    /**
     * 设置头像边框颜色，边框宽1dp
     */
    public void setBorderColor(int color) {
        // Reuses the current rounding so that the circle is kept. A fresh circle is made only when
        // no rounding is set.
        RoundingParams params = getHierarchy().getRoundingParams();
        if (params == null) {
            params = RoundingParams.asCircle();
        }
        // The border width is the display density in pixels, which equals 1dp. For example, a
        // density of 3.0 gives a 3px border.
        params.setBorder(color, getResources().getDisplayMetrics().density);
        getHierarchy().setRoundingParams(params);
    }

    /**
     * 按地址加载头像，地址为空时不加载
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            setImageURI(Uri.parse(url));
        }
    }
}
