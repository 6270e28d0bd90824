/*
 * Shows the questions of one course, holding the course id and a search key. Its single row holder
 * reads the key to highlight question text.
 */
package com.dy.rcp.module.qa.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.module.qa.adapter.holder.FragmentQaListAdapterHolder;

public class FragmentQaListAdapter extends BaseMultipleTypeAdapter {

    /**
     * When null or empty, the holder shows question text without highlighting.
     */
    private String mContentKey;

    private String mCid;

    public FragmentQaListAdapter(Context context, String key, String cid) {
        super(context);
        mContentKey = key;
        mCid = cid;
    }

    public String getCid() {
        return mCid;
    }

    public String getContentKey() {
        return mContentKey;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new FragmentQaListAdapterHolder(0)};
    }
}
