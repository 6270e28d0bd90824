/*
 * Adapts a loaded resume entity to the certificate list. getList follows entity, data, resume and
 * certificate, and returns that certificate list itself; if any link in that chain is null it
 * returns a new empty ArrayList instead.
 */
package com.dy.rcp.module.recruitment.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.LoadResumeEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityResumeCertificateListAdapterHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<LoadResumeEntity> {

  @Override
  public List getList(int page, LoadResumeEntity entity) {
    List list;
    if (entity != null && entity.getData() != null && entity.getData().getResume() != null && entity.getData().getResume().getCertificate() != null) {
      list = entity.getData().getResume().getCertificate();
    } else {
      list = new ArrayList();
    }
    return list;
  }

  /**
   * Reports no further page for every entity and list, whatever their size.
   */
  @Override
  public boolean isMore(LoadResumeEntity entity, List list) {
    return false;
  }
}
