/*
 * Frame that switches between one content child and a KxStatusView, created on demand, that shows
 * loading, load-error, no-network or empty pages, fading between the two. The starting state comes
 * from the kxCommonViewStyle attribute or from a show call made before the first layout. Until
 * that layout the show methods only record the state in mStyle. The first onLayout finds the
 * content child, hides the view that should start hidden and replays the recorded state; after
 * that, show calls animate at once.
 */
package com.dy.kxmodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dy.kxmodule.R;

public class KxCommonView extends FrameLayout {

    /**
     * Fade length in milliseconds, used for both the show and the hide animations.
     */
    private static final long ANIMATOR_DURATION = 200;
    /**
     * 加载中...
     */
    public static final int STATUS_LOADING = 0x1;
    /**
     * 加载错误
     */
    public static final int STATUS_LOAD_ERROR = 0x2;
    /**
     * 网络错误
     */
    public static final int STATUS_NO_NET = 0x3;
    /**
     * 空数据
     */
    public static final int STATUS_EMPTY = 0x4;
    /**
     * 正常显示
     */
    public static final int STATUS_CONTENT = 0x5;
    private KxStatusView mStatusView;
    private int mStyle;
    private int mAttrStyle;
    private View mContentView;
    /**
     * 首次加载
     */
    private boolean mFirstOnLayout = true;
    /**
     * Kept so the status view, created later, receives the same XML attributes as this frame.
     */
    private AttributeSet mAttrs;
    private ObjectAnimator mHiddenAnimation;
    private ObjectAnimator mShowAnimation;

    public KxCommonView(Context context) {
        this(context, null);
    }

    public KxCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KxCommonView);
        // Defaults to loading when the attribute is absent.
        mAttrStyle = typedArray.getInt(R.styleable.KxCommonView_kxCommonViewStyle, KxCommonView.STATUS_LOADING);
        mStyle = mAttrStyle;
        mAttrs = attrs;
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The status view counts as a child, so once it exists at most one content child is
        // allowed. The content view is found again on every layout as the last child that is not
        // the status view.
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        if (childCount > 2) {
            throw new RuntimeException("Child cannot exceed a");
        } else {
            mContentView = null;
        }
        //获取内容视图
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                if (childAt != mStatusView) {
                    mContentView = childAt;
                }
            }
        }
        if (mFirstOnLayout) {
            // Evaluates to mStyle in both branches, so a show call made before this first layout
            // overrides the XML style.
            int tempStyle = mStyle == mAttrStyle ? mAttrStyle : mStyle;
            if (tempStyle == STATUS_CONTENT) {
                // For content, the status view is created now and kept hidden; for any other state
                // the content is hidden so only the status view fades in.
                readyStatusView();
                mStatusView.setVisibility(View.GONE);
            } else {
                if (mContentView != null) {
                    mContentView.setVisibility(GONE);
                }
            }
            // Cleared before the state is replayed, because the show methods do nothing while this
            // flag is set.
            mFirstOnLayout = false;
            switch (tempStyle) {
                case STATUS_CONTENT:
                    showContent();
                    break;
                case STATUS_EMPTY:
                    showEmpty();
                    break;
                case STATUS_LOAD_ERROR:
                    showLoadError();
                    break;
                case STATUS_LOADING:
                    showLoading();
                    break;
                case STATUS_NO_NET:
                    showNoNet();
                    break;
            }
        }
    }

    public int getStatusStyle() {
        return mStyle;
    }

    public void showLoading() {
        mStyle = STATUS_LOADING;
        if (!mFirstOnLayout) {
            readyStatusView();
            mStatusView.showStatusLoading();
            startAnimation(mStatusView, mContentView);
        }

    }

    public void showLoadError() {
        mStyle = STATUS_LOAD_ERROR;
        if (!mFirstOnLayout) {
            readyStatusView();
            mStatusView.showStatusLoadDataError();
            startAnimation(mStatusView, mContentView);
        }
    }

    public void showNoNet() {
        mStyle = STATUS_NO_NET;
        if (!mFirstOnLayout) {
            readyStatusView();
            mStatusView.showStatusNotNet();
            startAnimation(mStatusView, mContentView);
        }
    }

    public void showEmpty() {
        mStyle = STATUS_EMPTY;
        if (!mFirstOnLayout) {
            readyStatusView();
            mStatusView.showStatusDataEmpty();
            startAnimation(mStatusView, mContentView);
        }
    }

    /**
     * Does not create the status view; startAnimation skips a null hidden view, so showing content
     * before any status page has appeared works.
     */
    public void showContent() {
        mStyle = STATUS_CONTENT;
        if (!mFirstOnLayout) {
            startAnimation(mContentView, mStatusView);
        }
    }

    /**
     * Adds the status view only once, full size and GONE, so startAnimation can fade it in.
     */
    private void readyStatusView() {
        if (mStatusView == null) {
            mStatusView = new KxStatusView(getContext(), mAttrs);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mStatusView.setLayoutParams(params);
            mStatusView.setVisibility(View.GONE);
            addView(mStatusView);
        }
    }

    /**
     * Ends any running fades first so their listeners set the final visibility before new fades
     * start. A view fades in only if it is not already visible at full alpha, and fades out only
     * if it is not already transparent and GONE. For example, showContent while loading fades the
     * content from alpha 0 to 1, making it VISIBLE at the start, and fades the status view from 1
     * to 0 over 200 ms before setting it GONE.
     */
    private void startAnimation(View showView, View hiddenView) {
        if (mHiddenAnimation != null && mHiddenAnimation.isRunning()) {
            mHiddenAnimation.end();
        }
        if (mShowAnimation != null && mShowAnimation.isRunning()) {
            mShowAnimation.end();
        }
        if (showView != null && (showView.getVisibility() != VISIBLE || showView.getAlpha() != 1)) {
            mShowAnimation = ObjectAnimator.ofFloat(showView, "alpha", 0, 1);
            mShowAnimation.setDuration(ANIMATOR_DURATION);
            mShowAnimation.addListener(new ShowAnimatorListener(showView));
            mShowAnimation.start();
        }
        if (hiddenView != null && (hiddenView.getAlpha() != 0 || hiddenView.getVisibility() != GONE)) {
            mHiddenAnimation = ObjectAnimator.ofFloat(hiddenView, "alpha", 1, 0);
            mHiddenAnimation.addListener(new HideAnimatorListener(hiddenView));
            mHiddenAnimation.setDuration(ANIMATOR_DURATION);
            mHiddenAnimation.start();
        }

    }

    /**
     * Creates and adds the status view on first request, even before the first layout, so callers
     * can configure it early.
     */
    public KxStatusView getStatusView() {
        if (mStatusView == null) {
            readyStatusView();
        }
        return mStatusView;
    }

    /**
     * 显示
     */
    class ShowAnimatorListener extends AnimatorListenerAdapter {

        private View view;

        ShowAnimatorListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏
     */
    class HideAnimatorListener extends AnimatorListenerAdapter {

        private View view;

        HideAnimatorListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            view.setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            view.setVisibility(GONE);
        }
    }
}
