/*
 * Extracts the work entries from a loaded resume entity. getList returns the resume's work list
 * directly when entity, data, resume and work are all present, and a new empty ArrayList when any
 * of them is null.
 */
package com.dy.rcp.module.recruitment.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.LoadResumeEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityResumeWorkListAdapterHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<LoadResumeEntity> {

  @Override
  public List getList(int page, LoadResumeEntity entity) {
    List list;
    if (entity != null && entity.getData() != null && entity.getData().getResume() != null && entity
            .getData().getResume().getWork() != null)
    {
      list = entity.getData().getResume().getWork();
    } else
    {
      list = new ArrayList();
    }
    return list;
  }

  /**
   * Gives false for every input, whatever the size of the work list.
   */
  @Override
  public boolean isMore(LoadResumeEntity entity, List list) {
    return false;
  }
}
