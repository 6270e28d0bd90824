/*
 * A ViewPager page that calls lazyLoad each time it becomes the page the user sees. Subclasses
 * also call lazyLoad themselves once their views exist, and must check isVisible there.
 */
package com.dy.rcp.view;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：放在ViewPager中，页面对用户可见时才加载数据。
 * 子类在视图准备好后自己调用lazyLoad，并在其中判断isVisible。
 */
public abstract class LazyFragment extends Fragment {
    /**
     * 当前页面是否对用户可见
     */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        // 切换到该页时加载
        if (isVisible) {
            lazyLoad();
        }
    }

    /**
     * 加载数据，视图未准备好或页面不可见时子类应直接返回
     */
    protected abstract void lazyLoad();
}
