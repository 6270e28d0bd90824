/*
 * Generic list adapter base in which a subclass supplies the row layout id, builds a holder from
 * each newly inflated row, and binds items into it. Holders are created once per inflated row,
 * cached in the row's tag and reused when the list recycles the row.
 */
package com.dy.imsa.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.imsa.adapter.viewholder.ItemViewHolder;

import java.util.List;

public abstract class ViewHolderAdapter<T, VH extends ItemViewHolder> extends CommonAdapter<T>{
    /**
     * Skips init(...), so whatever init sets up must be done before getView runs.
     */
    public ViewHolderAdapter() {
    }

    public ViewHolderAdapter(Context context, List<T> data) {
        init(context, data);
    }

    @LayoutRes
    public abstract int getItemLayoutId();

    public abstract VH onCreateViewHolder(View itemView, ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, T item, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;

        if (convertView == null) {
            // Passing parent with false applies the parent's layout parameters without attaching
            // the row.
            convertView = LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false);
            holder = onCreateViewHolder(convertView, parent);
            convertView.setTag(holder);
        } else {
            // Unchecked cast; the tag must be the holder created by this adapter.
            holder = (VH) convertView.getTag();
        }

        // Exceptions from subclass binding are printed and swallowed so that one bad item does not
        // stop the list from drawing.
        try {
            onBindViewHolder(holder, getItem(position), position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
