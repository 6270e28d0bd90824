/*
 * A padded frame that inflates a tag layout holding a text label and an arrow image. The check
 * methods rotate the arrow between 0 and -180 degrees over 200 ms, and the color methods swap both
 * the label color and the arrow drawable, so callers pair them to show a selected or unselected
 * state.
 */
package com.dy.sdk.view.tab;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.util.ScreenUtil;
import com.dy.sdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CommonTagChildView extends FrameLayout {

    private TextView mTvTagNmae;
    private SimpleDraweeView mImgTag;

    public CommonTagChildView(@NonNull Context context) {
        this(context, null);
    }

    public CommonTagChildView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The 5dp padding is horizontal only; top and bottom stay at zero.
        int padding = ScreenUtil.dip2px(getContext(), 5);
        setPadding(padding, 0, padding, 0);
        initView();
    }

    private void initView() {
        // No parent is passed, so the root layout's own XML layout params are not applied; addView
        // then gives it the frame's default params.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_tag_select_child, null);
        addView(rootView);
        // These lookups only find the children once the inflated root has been added to this
        // frame.
        mTvTagNmae = (TextView) findViewById(R.id.tv1);
        mImgTag = (SimpleDraweeView) findViewById(R.id.imgPhoto1);
    }

    public void check() {
        // The animation always starts from 0, not from the current angle, so a second check() in a
        // row snaps the arrow back before rotating again.
        ObjectAnimator op1 = ObjectAnimator.ofFloat(mImgTag, View.ROTATION, 0, -180);
        op1.setDuration(200);
        op1.start();
    }

    public void unCheck() {
        ObjectAnimator op1 = ObjectAnimator.ofFloat(mImgTag, View.ROTATION, -180, 0);
        op1.setDuration(200);
        op1.start();
    }

    public void setColorCheck() {
        mTvTagNmae.setTextColor(getResources().getColor(R.color.kx_theme_auxiliary));
        mImgTag.setImageResource(R.drawable.common_img_select_tag_arrow_blue_bottom);
    }

    public void setColorUnCheck() {
        mTvTagNmae.setTextColor(getResources().getColor(R.color.kx_font_two));
        mImgTag.setImageResource(R.drawable.common_img_select_tag_arrow_grey_bottom);
    }

    public void setTagText(String text) {
        mTvTagNmae.setText(text);
    }
}
