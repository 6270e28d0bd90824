/*
 * Wraps an inflated row view so that subclasses can look up its children without writing casts.
 */
package com.dy.imsa.adapter.viewholder;

import android.support.annotation.IdRes;
import android.view.View;

public class ItemViewHolder {
    public View mParent;

    public ItemViewHolder(View parent) {
        mParent = parent;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return (T) mParent.findViewById(id);
    }

    public View getParent() {
        return mParent;
    }
}
