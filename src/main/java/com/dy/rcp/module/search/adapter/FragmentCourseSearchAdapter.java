/*
 * Drives the course search result list with a single item holder type. It also collects side data
 * from each SearchTagEntity it is handed: it keeps the latest total count and accumulates activity
 * lists and user records keyed by id, so holders can look them up.
 */
package com.dy.rcp.module.search.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.SearchTagEntity;
import com.dy.rcp.entity.independent.ActivityEntity;
import com.dy.rcp.module.search.holder.FragmentCourseSearchAdapterHolder;
import com.dy.sso.bean.NewUserData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCourseSearchAdapter extends BaseMultipleTypeAdapter {
  private int mTotalCount;
  private Map<String, List<ActivityEntity>> mActivity;
  private Map<String, NewUserData.Data.Usr> mUsr;

  public FragmentCourseSearchAdapter(Context context) {
    super(context);
    mActivity = new HashMap<>();
    mUsr = new HashMap<>();
  }

  @Override
  public ItemHolder[] getItemHolder() {
    return new ItemHolder[]{
        new FragmentCourseSearchAdapterHolder(0)
    };
  }

  /**
   * Runs after the base handling. Every SearchTagEntity among the arguments overwrites the total
   * count, while its activity and user maps are merged in. Entries from earlier pages stay, and a
   * repeated id takes the newer value.
   */
  @Override
  public void call(Object... objs) {
    super.call(objs);
    if (objs == null || objs.length == 0) return;

    for (int i = 0; i < objs.length; i++) {
      if (objs[i] instanceof SearchTagEntity) {
        SearchTagEntity entity = (SearchTagEntity) objs[i];
        if (entity.getData() != null) {
          mTotalCount = entity.getData().getCount();
          if (entity.getData().getActivity() != null) {
            mActivity.putAll(entity.getData().getActivity());
          }
          if (entity.getData().getUsr() != null) {
            mUsr.putAll(entity.getData().getUsr());
          }
        }
      }
    }
  }

  public int getTotalCount() {
    return mTotalCount;
  }

  /**
   * Returns null for an id that no handed-in entity supplied; getUsr behaves the same way.
   */
  public List<ActivityEntity> getActivity(String aid) {
    return mActivity.get(aid);
  }

  public NewUserData.Data.Usr getUsr(String uid) {
    return mUsr.get(uid);
  }
}
