/*
 * Adapter for the first-level category page: every item is bound by a single HomeClassItemHolder
 * registered under view type 0.
 */
package com.dy.rcp.module.home.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.module.home.adapter.holder.home.child.HomeClassItemHolder;

/**********************************
 * @category 一级类目页面适配器
 **********************************/
public class HomeClassAdapter extends BaseMultipleTypeAdapter {

    public HomeClassAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{
                new HomeClassItemHolder(0)
        };
    }

}
