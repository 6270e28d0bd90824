package com.dy.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps one inflated view (the main view) for the fragment's lifetime. initView runs only on the
 * first inflation.
 */
public abstract class CommonFragment extends Fragment {
    private View mainView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(getLayoutResId(), container, false);
            initView(inflater, container, savedInstanceState);
        } else {
            // A reused view may still be attached to its old container.
            ViewGroup group = (ViewGroup) mainView.getParent();
            if (group != null) {
                group.removeView(mainView);
            }
        }
        return mainView;
    }

    /**
     * null before the first onCreateView.
     */
    public View getMainView() {
        return mainView;
    }

    /**
     * Valid only after the first onCreateView, while the main view is set.
     */
    public View findViewById(@IdRes int id) {
        return mainView.findViewById(id);
    }

    @LayoutRes
    public abstract int getLayoutResId();

    public abstract void initView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState);
}
