/*
 * Supplies the top and bottom refresh indicators for ActionExecutionView. Both are KxLoadingViews
 * inflated from the same layout with auto-play off, so visibility changes never start them. An
 * indicator starts animating when its pull completes, and resetView stops both. The start and
 * halfway callbacks do nothing.
 */
package com.dy.kxmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aldeza.view.ActionExecutionView;
import com.dy.kxmodule.R;

public class KxSwipeRefreshLayout extends ActionExecutionView {

    private KxLoadingView mTopLoadingView;
    private KxLoadingView mBottomLoadingView;

    public KxSwipeRefreshLayout(Context context) {
        super(context, null);
    }

    public KxSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View prepareBottomView() {
        View view = View.inflate(getContext(), R.layout.kx_swipe_refresh_layout_action_view, null);
        mBottomLoadingView = (KxLoadingView) view.findViewById(R.id.loadingView);
        // Stopping here sets mIsPlay false, so when Fresco delivers the animation, onFinalImageSet
        // keeps it still until completePullUp starts it.
        mBottomLoadingView.setIsAutoPlay(false);
        mBottomLoadingView.stopLoading();
        return view;
    }

    @Override
    protected View prepareTopView() {
        View view = View.inflate(getContext(), R.layout.kx_swipe_refresh_layout_action_view, null);
        mTopLoadingView = (KxLoadingView) view.findViewById(R.id.loadingView);
        mTopLoadingView.setIsAutoPlay(false);
        mTopLoadingView.stopLoading();
        return view;
    }


    @Override
    protected void startDropDown(View view) {

    }

    @Override
    protected void dropDownHalfway(View view) {

    }

    @Override
    protected void completeDropDown(View view) {
        // Only starts the animation after the pull has fully completed; dragging part of the way
        // leaves the indicator still.
        mTopLoadingView.startLoading();
    }

    @Override
    protected void startPullUp(View view) {

    }

    @Override
    protected void pullUpHalfway(View view) {

    }

    @Override
    protected void completePullUp(View view) {
        mBottomLoadingView.startLoading();
    }


    @Override
    protected void resetView(View topView, View bottomView) {
        // Both indicators stop whichever gesture ran, so a reset after either gesture leaves both
        // still.
        mTopLoadingView.stopLoading();
        mBottomLoadingView.stopLoading();
    }
}
