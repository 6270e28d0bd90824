/*
 * Base fragment that binds itself to FetchBind and HandleMsg, inflates its content once from
 * getContentLayoutId, runs init once, and returns the same view each time the fragment's view is
 * recreated.
 */
package com.aldeza.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.ope.android.action.FetchBind;

/**
 * Description：由布局id创建内容的Fragment
 * <p>
 * 内容View只创建一次，创建后调用init()；再次创建视图时复用同一个内容View。
 * 创建时把arguments赋给@BundleBind字段，并注册@Mark方法，销毁时注销。
 */
public abstract class StatusFragment extends Fragment {
    /**
     * Kept after the fragment's view is destroyed; null until the first onCreateView.
     */
    protected View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FetchBind.bind(this);
        HandleMsg.bind(this);
    }

    @Override
    public void onDestroy() {
        HandleMsg.unbind(this);
        super.onDestroy();
    }

    /**
     * @return 内容布局id
     */
    protected abstract int getContentLayoutId();

    /**
     * 内容View创建后调用一次
     */
    protected abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later onCreateView, such as a return from the back stack, the kept view may still
        // be attached to its old container; detaching it prevents an IllegalStateException when
        // the fragment manager adds it again, because a view can have only one parent.
        if (mContentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; the container still supplies layout parameters.
            mContentView = inflater.inflate(getContentLayoutId(), container, false);
            init();
        } else if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * 在内容View中查找子View
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Fails with a NullPointerException before the first onCreateView, because mContentView is
        // still null; call it only after the view exists.
        return (T) mContentView.findViewById(id);
    }
}
