/*
 * Adapter for the assessment list with a single row type, ActivityRenarenTestListAdapterHolder
 * registered as type 0, so every row renders through that holder.
 */
package com.dy.rcp.module.renaren.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.module.renaren.adapter.holder.ActivityRenarenTestListAdapterHolder;

/**
 * 玩转人才测评
 */
public class ActivityRenarenTestListAdapter extends BaseMultipleTypeAdapter {
    public ActivityRenarenTestListAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{
                new ActivityRenarenTestListAdapterHolder(0)
        };
    }
}
