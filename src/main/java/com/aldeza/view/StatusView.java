/*
 * Keeps one view per status inside a group layout, inflated on first use, and shows one at a time.
 * It makes itself visible for any status except content and goes GONE for content. showStatus
 * makes sure the view exists, then leaves only that child of the group visible. mStatus records
 * the current status, so replaceView can show a replacement at once if its status is on screen.
 * Error and no-net views forward clicks to OnReloadListener, and subclasses change layouts by
 * overriding the layout id getters.
 */
package com.aldeza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dy.kxmodule.R;

/**
 * Description：状态视图，盖在内容之上显示加载中、无数据、加载失败、无网络；显示内容时自身隐藏
 * <p>
 * 各状态的视图在第一次显示时由对应的布局id填充，也可以用replace系列方法换成自己的视图。
 * 加载失败、无网络视图点击时回调OnReloadListener。
 */
public class StatusView extends FrameLayout implements View.OnClickListener {
    /**
     * Status keys; they index mStatusViews, and STATUS_CONTENT has no view of its own.
     */
    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_NO_DATA = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NO_NET = 4;

    private ViewGroup mGroupView;
    /**
     * Views by status, filled on first show or by replaceView.
     */
    private SparseArray<View> mStatusViews = new SparseArray<>();
    private int mStatus = STATUS_CONTENT;
    private OnReloadListener mOnReloadListener;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is passed only for layout params; attachToRoot is false because the next line adds
        // the view.
        mGroupView = (ViewGroup) LayoutInflater.from(context).inflate(getStatusGroupViewId(), this, false);
        addView(mGroupView);
        // Starts hidden, so the content underneath shows until a show call.
        setVisibility(GONE);
    }

    /**
     * @return 放置各状态视图的容器布局
     */
    protected int getStatusGroupViewId() {
        return R.layout.views_status_group;
    }

    protected int getNoDataViewId() {
        return R.layout.views_status_no_data;
    }

    protected int getErrorViewId() {
        return R.layout.views_status_error;
    }

    protected int getNoNetViewId() {
        return R.layout.views_status_no_net;
    }

    protected int getLoadingViewId() {
        return R.layout.views_status_loading;
    }

    public void replaceNoDataView(View view) {
        replaceView(STATUS_NO_DATA, view);
    }

    public void replaceNoNetView(View view) {
        replaceView(STATUS_NO_NET, view);
    }

    public void showLoading() {
        showStatus(STATUS_LOADING);
    }

    public void showNoData() {
        showStatus(STATUS_NO_DATA);
    }

    public void showError() {
        showStatus(STATUS_ERROR);
    }

    public void showNoNet() {
        showStatus(STATUS_NO_NET);
    }

    public void showContent() {
        mStatus = STATUS_CONTENT;
        setVisibility(GONE);
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.mOnReloadListener = onReloadListener;
    }

    private void showStatus(int status) {
        mStatus = status;
        View show = getStatusView(status);
        for (int i = 0; i < mGroupView.getChildCount(); i++) {
            View child = mGroupView.getChildAt(i);
            // Every other child of the group is hidden, including any that the group layout itself
            // declares.
            child.setVisibility(child == show ? VISIBLE : GONE);
        }
        setVisibility(VISIBLE);
    }

    private View getStatusView(int status) {
        View view = mStatusViews.get(status);
        if (view == null) {
            int layoutId;
            switch (status) {
                case STATUS_NO_DATA:
                    layoutId = getNoDataViewId();
                    break;
                case STATUS_ERROR:
                    layoutId = getErrorViewId();
                    break;
                case STATUS_NO_NET:
                    layoutId = getNoNetViewId();
                    break;
                // STATUS_LOADING and any unknown status fall to the loading layout.
                default:
                    layoutId = getLoadingViewId();
                    break;
            }
            view = LayoutInflater.from(getContext()).inflate(layoutId, mGroupView, false);
            addStatusView(status, view);
        }
        return view;
    }

    private void replaceView(int status, View view) {
        View old = mStatusViews.get(status);
        if (old != null) {
            mGroupView.removeView(old);
        }
        // A view can have only one parent, so it is detached from its current one before addView.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addStatusView(status, view);
        // If the replaced status is on screen the new view shows at once; otherwise it stays
        // hidden until its status is shown.
        if (mStatus == status) {
            showStatus(status);
        } else {
            view.setVisibility(GONE);
        }
    }

    private void addStatusView(int status, View view) {
        mStatusViews.put(status, view);
        // A view created in code without params fills the group.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // 加载失败和无网络可点击重新加载
        if (status == STATUS_ERROR || status == STATUS_NO_NET) {
            view.setOnClickListener(this);
        }
        mGroupView.addView(view);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored; error and no-net both lead to the same reload.
        if (mOnReloadListener != null) {
            mOnReloadListener.onReload();
        }
    }

    public interface OnReloadListener {
        void onReload();
    }
}
