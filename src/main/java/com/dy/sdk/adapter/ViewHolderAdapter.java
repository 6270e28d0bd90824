/*
 * Adapts a list to an AdapterView using the view-holder pattern. getView inflates
 * getItemLayoutId() only when no recycled row is passed in, and it asks the subclass for a holder
 * once per inflated row. It then calls onBindViewHolder on every call, so each reused row is
 * refilled for its new position.
 */
package com.dy.sdk.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Inflates each row once, keeps the subclass's holder in the view tag, and leaves binding to
 * subclasses.
 */
public abstract class ViewHolderAdapter<T, VH extends CommonAdapter.ViewHolder> extends CommonAdapter<T> {

    public ViewHolderAdapter() {
    }

    public ViewHolderAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @LayoutRes
    public abstract int getItemLayoutId();

    public abstract VH onCreateViewHolder(View itemView, ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, T item, int position);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            // Passing parent with false takes the parent's layout params without attaching the
            // row, because the list adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false);
            holder = onCreateViewHolder(convertView, parent);
            convertView.setTag(holder);
        } else {
            // A recycled row still carries the holder that was stored in its tag when it was
            // inflated.
            holder = (VH) convertView.getTag();
        }
        onBindViewHolder(holder, getItem(position), position);
        return convertView;
    }
}
