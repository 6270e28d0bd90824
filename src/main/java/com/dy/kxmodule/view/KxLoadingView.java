/*
 * Plays the animated loading image through Fresco. The Animatable only exists once the image has
 * loaded, so startLoading and stopLoading record the wanted state in mIsPlay and act on the
 * animation only when it exists. With auto-play on, becoming visible or hidden starts or stops it
 * and detaching from the window stops it; with auto-play off, only explicit calls control it.
 */
package com.dy.kxmodule.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.dy.kxmodule.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class KxLoadingView extends SimpleDraweeView {

    private Animatable mAnimatable;
    private boolean mIsAutoPlay = true;
    /**
     * The wanted play state, applied in onFinalImageSet when the animation arrives; it starts
     * true, so a new view plays by default.
     */
    private boolean mIsPlay = true;

    public KxLoadingView(Context context) {
        this(context, null);
    }

    public KxLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        DraweeController mDraweeController;
        PipelineDraweeControllerBuilder draw = Fresco.newDraweeControllerBuilder();
        draw.setControllerListener(new MControllerListener());
        draw.setUri(Uri.parse("res:// /" + R.drawable.kx_img_gif_loading));
        mDraweeController = draw.build();
        setController(mDraweeController);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Before the image has loaded, mAnimatable is null and nothing happens here;
        // onFinalImageSet applies the state later.
        if (mAnimatable != null && mIsAutoPlay) {
            if (visibility == View.VISIBLE) {
                startLoading();
            } else {
                stopLoading();
            }
        }
    }

    public void startLoading() {
        // The flag is set even while mAnimatable is still null, so a start requested early still
        // takes effect once the image loads.
        mIsPlay = true;
        if (mAnimatable != null && !mAnimatable.isRunning()) {
            mAnimatable.start();
        }
    }

    public void stopLoading() {
        mIsPlay = false;
        if (mAnimatable != null && mAnimatable.isRunning()) {
            mAnimatable.stop();
        }
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }


    class MControllerListener implements ControllerListener {

        @Override
        public void onSubmit(String s, Object o) {

        }

        @Override
        public void onFinalImageSet(String s, Object o, Animatable animatable) {
            mAnimatable = animatable;
            // Example: with auto-play off and stopLoading already called, mIsPlay is false and the
            // animation stays stopped. A view left at its defaults plays even while hidden,
            // because mIsPlay starts true.
            if ((getVisibility() == VISIBLE && mIsAutoPlay) || mIsPlay) {
                startLoading();
            } else {
                stopLoading();
            }
        }

        @Override
        public void onIntermediateImageSet(String s, Object o) {

        }

        @Override
        public void onIntermediateImageFailed(String s, Throwable throwable) {

        }

        @Override
        public void onFailure(String s, Throwable throwable) {

        }

        @Override
        public void onRelease(String s) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Views with auto-play off keep their state when detached.
        if (mIsAutoPlay) {
            stopLoading();
        }
    }
}
