/*
 * List adapter for resume certificate entries; its item holder array holds a single
 * ActivityResumeCertificateListAdapterHolder, built with argument 0.
 */
package com.dy.rcp.module.recruitment.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.module.recruitment.adapter.holder.ActivityResumeCertificateListAdapterHolder;

public class ActivityResumeCertificateListAdapter extends BaseMultipleTypeAdapter {
    public ActivityResumeCertificateListAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new ActivityResumeCertificateListAdapterHolder(0)};
    }
}
