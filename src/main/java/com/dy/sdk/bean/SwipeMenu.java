package com.dy.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuListView row shows when swiped, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return mItems.get(index);
    }
}
