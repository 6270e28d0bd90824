/*
 * Pulls the contact list out of a FindContactEntity for the course picker and returns an empty
 * list when the response, its data or its contact list is null.
 */
package com.dy.rcp.module.usr.complaints.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.FindContactEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectUsrCourseAdapterEntityToList implements KxDataSwipeRefreshLayout.EntityToListHelper<FindContactEntity> {
    @Override
    public List getList(int page, FindContactEntity findContactEntity) {
        if (findContactEntity == null || findContactEntity.getData() == null || findContactEntity.getData().getContact() == null) {
            return new ArrayList();
        }
        return findContactEntity.getData().getContact();
    }

    @Override
    public boolean isMore(FindContactEntity findContactEntity, List list) {
        // A page with 30 or more contacts requests the next page, and a page with fewer ends
        // loading. An empty fallback list also ends it.
        return list.size() >= 30;
    }
}
