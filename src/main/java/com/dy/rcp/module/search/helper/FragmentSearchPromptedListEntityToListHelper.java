/*
 * Turns a prompted-search response into the course list that KxDataSwipeRefreshLayout pages
 * through, and tells it whether another page may follow.
 */
package com.dy.rcp.module.search.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.IntelSearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment search prompted list
 * entity to list helper
 */

public class FragmentSearchPromptedListEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<IntelSearchEntity> {
    @Override
    public List getList(int page, IntelSearchEntity data) {
        return data == null || data.getData() == null || data.getData().getCourses() == null ? new ArrayList() : data.getData().getCourses();
    }

    @Override
    public boolean isMore(IntelSearchEntity data, List list) {
        // A page of 30 or more courses means more may follow. A page of 29 or fewer ends paging.
        return list.size() >= 30;
    }
}
