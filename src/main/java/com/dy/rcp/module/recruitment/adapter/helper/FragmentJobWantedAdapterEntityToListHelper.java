/*
 * Copies a resume entity's deliveries into a new ArrayList, so the returned list is never the
 * entity's own. A null entity, data or deliveries list yields an empty list.
 */
package com.dy.rcp.module.recruitment.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.ResumeEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentJobWantedAdapterEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<ResumeEntity> {

  @Override
  public List getList(int page, ResumeEntity entity) {
    List list = new ArrayList();
    if (entity != null && entity.getData() != null) {
      if (entity.getData().getDeliverys() != null) {
        list.addAll(entity.getData().getDeliverys());
      }
    }
    return list;
  }

  /**
   * Returns true at 30 or more copied items; an empty result gives false.
   */
  @Override
  public boolean isMore(ResumeEntity entity, List list) {
    return list.size() >= 30;
  }
}
