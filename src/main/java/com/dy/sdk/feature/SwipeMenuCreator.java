package com.dy.sdk.feature;

import com.dy.sdk.bean.SwipeMenu;

/**
 * Fills the menu shown when a row of a SwipeMenuListView is swiped left.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
