/*
 * Backs the search suggestion list with a single holder type. It stores the current typed key,
 * returning "" when none is set, and the edit-change callback passed in at construction, so item
 * holders can reach both.
 */
package com.dy.rcp.module.search.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.kxmodule.module.search.itf.KxSearchEditChangeItf;
import com.dy.rcp.module.search.holder.FragmentSearchPromptedListAdapterHolder;

public class FragmentSearchPromptedListAdapter extends BaseMultipleTypeAdapter {
  private String mKey;
  private KxSearchEditChangeItf mSearchChangeeItf;

  public FragmentSearchPromptedListAdapter(Context context, KxSearchEditChangeItf searchChangeeItf) {
    super(context);
    mSearchChangeeItf = searchChangeeItf;
  }

  @Override
  public ItemHolder[] getItemHolder() {
    return new ItemHolder[]{
        new FragmentSearchPromptedListAdapterHolder(0)
    };
  }

  public void setKey(String key) {
    mKey = key;
  }

  public String getKey() {
    return mKey == null ? "" : mKey;
  }

  public KxSearchEditChangeItf getSearchChangeeItf() {
    return mSearchChangeeItf;
  }
}
