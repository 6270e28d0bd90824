/*
 * Turns one page of `ListUsrCourseEntity` into the course list that `KxDataSwipeRefreshLayout`
 * displays, and tells it whether to request a further page.
 */
package com.dy.rcp.module.qa.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.ListUsrCourseEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentQaCourseListAdapterHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<ListUsrCourseEntity> {

    @Override
    public List getList(int i, ListUsrCourseEntity listUsrCourseEntity) {

        // Any missing link in the chain yields an empty list rather than null.
        if(listUsrCourseEntity == null || listUsrCourseEntity.getData() == null || listUsrCourseEntity.getData().getCourseInfo() == null)
            return new ArrayList();

        return listUsrCourseEntity.getData().getCourseInfo();
    }

    @Override
    public boolean isMore(ListUsrCourseEntity entity, List list) {
        // A full page of 30 or more means another page may exist: 30 items gives true, 29 gives
        // false.
        return list.size() >= 30;
    }
}
