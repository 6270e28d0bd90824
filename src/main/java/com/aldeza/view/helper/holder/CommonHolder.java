/*
 * ViewHolder that caches the child views it finds by id in itemView, so repeated lookups during
 * binding skip the search through the view tree.
 */
package com.aldeza.view.helper.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Description：列表通用ViewHolder，按id缓存查找过的子View
 * <p>
 */
public class CommonHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();

    public CommonHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * 查找itemView中的子View，查找结果按id缓存
     * @param id 子View的id
     * @return 子View，不存在时为null
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // Only views that were found are cached, so an id missing from the layout is searched
            // again on each call.
            if (view != null) {
                mViews.put(id, view);
            }
        }
        return (T) view;
    }
}
