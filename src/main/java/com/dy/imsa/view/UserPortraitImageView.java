/*
 * Shows a user portrait. All three constructors apply center-crop scaling and register the default
 * portrait drawable with DefaultImageView.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dy.imsa.R;

public class UserPortraitImageView extends DefaultImageView {

    public UserPortraitImageView(Context context) {
        super(context);

        init();
    }

    public UserPortraitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public UserPortraitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Runs after the superclass constructor, so these settings override any scale type set from
     * XML attributes.
     */
    private void init() {
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setDefaultDrawable(getResources().getDrawable(R.drawable.ic_default_portrait));
    }

}
