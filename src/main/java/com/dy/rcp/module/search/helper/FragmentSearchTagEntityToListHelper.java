/*
 * Turns a tag-search response into the course list that KxDataSwipeRefreshLayout pages through,
 * and tells it whether another page may follow.
 */
package com.dy.rcp.module.search.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.SearchTagEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment search tag
 * entity to list helper
 */

public class FragmentSearchTagEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<SearchTagEntity> {
    @Override
    public List getList(int page, SearchTagEntity data) {
        return data == null || data.getData() == null || data.getData().getCourse() == null ? new ArrayList() : data.getData().getCourse();
    }

    @Override
    public boolean isMore(SearchTagEntity data, List list) {
        // A null list, or fewer than 30 items, ends paging. For example, 30 items returns true.
        return !(list == null || list.size() < 30);
    }
}
