/*
 * Merges a job search entity's recruits and companies into one new list, recruits first and
 * companies after. Either part is skipped when it, the data or the entity is null.
 */
package com.dy.rcp.module.recruitment.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.FindJobEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentPositionListAdapterEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<FindJobEntity> {

  @Override
  public List getList(int page, FindJobEntity entity) {
    List list = new ArrayList();
    if (entity != null && entity.getData() != null && entity.getData().getRecruit() != null) {
      list.addAll(entity.getData().getRecruit());
    }
    if (entity != null && entity.getData() != null && entity.getData().getCompany() != null) {
      list.addAll(entity.getData().getCompany());
    }
    return list;
  }

  /**
   * The threshold counts both parts together: 20 recruits plus 10 companies make 30, so this
   * returns true.
   */
  @Override
  public boolean isMore(FindJobEntity entity, List list) {
    return list.size() >= 30;
  }
}
