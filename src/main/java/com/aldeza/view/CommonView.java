/*
 * Layers a lazily created StatusView over the content children to show loading, error or no-data,
 * optionally fading in or out over ANIMATOR_DURATION. Each show call lets StatusView switch its
 * child and visibility, then fadeIn sets the alpha. showContent hides at once, or fades alpha to 0
 * and hides only when that fade ends. mAnimator holds the single fade in progress, and
 * cancelAnimator runs before any new one so two fades never fight over the alpha.
 */
package com.aldeza.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Description：内容容器，可在内容上显示加载中、加载失败、无数据；初始显示内容
 * <p>
 * 参数anim为true时状态视图以200ms淡入。
 */
public class CommonView extends FrameLayout {
    private static final long ANIMATOR_DURATION = 200;
    private StatusView mStatusView;
    /**
     * The one fade in progress, or null; replaced on every state change.
     */
    private ObjectAnimator mAnimator;

    public CommonView(Context context) {
        this(context, null);
    }

    public CommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading(boolean anim) {
        getStatusView().showLoading();
        fadeIn(anim);
    }

    public void showError(boolean anim) {
        getStatusView().showError();
        fadeIn(anim);
    }

    public void showNoData(boolean anim) {
        getStatusView().showNoData();
        fadeIn(anim);
    }

    public void showContent(boolean anim) {
        // Before any show call the status view does not exist and the content is already visible,
        // so there is nothing to hide.
        if (mStatusView == null) {
            return;
        }
        cancelAnimator();
        // A hidden status view needs no fade; starting from its current alpha lets a half-done
        // fade-in reverse smoothly.
        if (anim && mStatusView.getVisibility() == VISIBLE) {
            // 淡出结束后才隐藏状态视图
            mAnimator = ObjectAnimator.ofFloat(mStatusView, "alpha", mStatusView.getAlpha(), 0f);
            mAnimator.setDuration(ANIMATOR_DURATION);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                // Set when a newer state change cancels this fade, because the end callback still
                // fires after cancel and must not hide the newer state.
                private boolean mCanceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCanceled) {
                        mStatusView.showContent();
                        // Restores full alpha so a later show without animation starts from a
                        // visible view.
                        mStatusView.setAlpha(1f);
                    }
                }
            });
            mAnimator.start();
        } else {
            mStatusView.showContent();
            mStatusView.setAlpha(1f);
        }
    }

    private void cancelAnimator() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mAnimator = null;
    }

    /**
     * 状态视图第一次使用时加到最上层
     */
    private StatusView getStatusView() {
        if (mStatusView == null) {
            mStatusView = new StatusView(getContext());
            addView(mStatusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return mStatusView;
    }

    /**
     * Always called right after getStatusView, so mStatusView is set here.
     */
    private void fadeIn(boolean anim) {
        cancelAnimator();
        if (anim) {
            mAnimator = ObjectAnimator.ofFloat(mStatusView, "alpha", 0f, 1f);
            mAnimator.setDuration(ANIMATOR_DURATION);
            mAnimator.start();
        } else {
            mStatusView.setAlpha(1f);
        }
    }
}
