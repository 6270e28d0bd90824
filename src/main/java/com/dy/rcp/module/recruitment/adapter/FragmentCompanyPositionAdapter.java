/*
 * List adapter for company position items; its holder array holds a single
 * FragmentCompanyPositionAdapterHolder, built with argument 0.
 */
package com.dy.rcp.module.recruitment.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.module.recruitment.adapter.holder.FragmentCompanyPositionAdapterHolder;

public class FragmentCompanyPositionAdapter extends BaseMultipleTypeAdapter {
    public FragmentCompanyPositionAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new FragmentCompanyPositionAdapterHolder(0)};
    }
}
