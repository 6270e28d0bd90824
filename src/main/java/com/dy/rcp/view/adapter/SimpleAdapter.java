/*
 * Keeps one list of items behind a BaseAdapter and answers count, item and id from it, leaving
 * only view creation to subclasses.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView用的单一数据列表适配器，子类只需实现getView
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * 列表数据，直接引用传入的List，调用方改动该List后刷新即可
     */
    protected List<T> mData;

    public SimpleAdapter(Context context, List<T> data) {
        this.mContext = context;
        // A null list becomes an empty ArrayList, so getCount returns 0 instead of failing.
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    /**
     * 替换数据并刷新，传null清空列表
     */
    public void refresh(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * @return position不在数据范围内时为true
     */
    public boolean checkPositionIsOutOfRange(int position) {
        // getItem throws on an index outside the list, so callers with positions from elsewhere
        // can check here first. With an empty list, every position is out of range.
        return position < 0 || position >= mData.size();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items move.
        return position;
    }
}
