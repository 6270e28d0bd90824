/*
 * Pulls the complaint rows out of a ListInfoEntity for the refresh layout and returns an empty
 * list when any level of the response is null.
 */
package com.dy.rcp.module.usr.complaints.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.ListInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentCourseComplaintsListEntityToList implements KxDataSwipeRefreshLayout.EntityToListHelper<ListInfoEntity> {
    @Override
    public List getList(int page, ListInfoEntity data) {
        if (data == null || data.getData() == null || data.getData().getData() == null) {
            return new ArrayList();
        }
        return data.getData().getData();
    }

    @Override
    public boolean isMore(ListInfoEntity data, List list) {
        // Paging continues while a page is full. For example, 29 rows stop loading, and 30 or more
        // rows ask for the next page.
        return list.size() >= 30;
    }
}
