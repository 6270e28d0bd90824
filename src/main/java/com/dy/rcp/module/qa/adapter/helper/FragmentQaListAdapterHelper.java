/*
 * Turns one page of `ListCourseQaEntity` into its list of favs for `KxDataSwipeRefreshLayout`, and
 * tells it whether to request a further page.
 */
package com.dy.rcp.module.qa.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.ListCourseQaEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentQaListAdapterHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<ListCourseQaEntity> {

    @Override
    public List getList(int i, ListCourseQaEntity listUsrCourseEntity) {

        // Any missing link in the chain yields an empty list rather than null.
        if(listUsrCourseEntity == null || listUsrCourseEntity.getData() == null || listUsrCourseEntity.getData().getFavs() == null)
            return new ArrayList();

        return listUsrCourseEntity.getData().getFavs();
    }

    @Override
    public boolean isMore(ListCourseQaEntity entity, List list) {
        // A page of 30 or more items signals more; 29 or fewer ends paging.
        return list.size() >= 30;
    }
}
