package com.dy.sdk.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for ListView adapters over a list of items, in which every change notifies the view. The
 * list given is kept by reference; a null one is taken as empty.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected List<T> mData;

    protected Context mContext;

    public CommonAdapter() {
        mData = new ArrayList<T>();
    }

    public CommonAdapter(Context context, List<T> data) {
        init(context, data);
    }

    public void init(Context context, List<T> dataList) {
        mContext = context;
        mData = dataList == null ? new ArrayList<T>() : dataList;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return checkPositionIsOutOfRange(position) ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新: the list replaces the current one; null empties it.
     */
    public void refresh(List<T> list) {
        if (list == null)
            mData.clear();
        else
            mData = list;
        notifyDataSetChanged();
    }

    /**
     * 加载更多: added at the end.
     */
    public void addAll(List<T> list) {
        if (list != null) {
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    public boolean checkPositionIsOutOfRange(int position) {
        return position < 0 || position >= mData.size();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Wraps one row view so that id lookups search only within that row.
     */
    public static class ViewHolder {
        public View mParent;

        public ViewHolder(View parent) {
            mParent = parent;
        }

        public View findViewById(@IdRes int id) {
            return mParent.findViewById(id);
        }
    }
}
