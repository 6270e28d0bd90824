/*
 * Extends the library's ImageView only so callers can set its inherited bg drawable; the three
 * constructors pass straight to the parent.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.cny.awf.view.ImageView;

public class DefaultImageView extends ImageView {
	public DefaultImageView(Context context) {
		super(context);
	}

	public DefaultImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DefaultImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Writes the inherited bg field directly; how bg is drawn depends on the parent class.
     */
    public void setDefaultDrawable(Drawable drawable){
        bg = drawable;
    }

}
