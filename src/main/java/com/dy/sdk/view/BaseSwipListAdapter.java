package com.dy.sdk.view;

import android.widget.BaseAdapter;

/**
 * SwipeMenuListView 的 adapter 基类：getSwipEnableByPosition 决定哪一行可以侧滑出菜单。
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    public abstract boolean getSwipEnableByPosition(int position);
}
