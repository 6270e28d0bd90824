/*
 * Draws a horizontal divider line: the background is the split-line colour and the height is fixed
 * from a dimension resource, whatever the parent asks for.
 */
package com.dy.kxmodule.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dy.kxmodule.R;

public class KxSplitLineView extends View {

    public KxSplitLineView(Context context) {
        this(context, null);
    }

    public KxSplitLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.kx_split_line);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed through unchanged, while the height always becomes the
        // kx_spit_line_height dimension.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) getResources().getDimension(R.dimen.kx_spit_line_height), MeasureSpec.EXACTLY));
    }
}
