/*
 * Maps a ListTeacherAndAppraiseEntity page straight to its user list, giving an empty list when
 * the entity, its data or its appraisals are null.
 */
package com.dy.rcp.module.course.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.ListTeacherAndAppraiseEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCourseServiceAppraiseTeacherListAdapterHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<ListTeacherAndAppraiseEntity> {

    @Override
    public List getList(int postion, ListTeacherAndAppraiseEntity listTeacherAndAppraiseEntity) {
        if (listTeacherAndAppraiseEntity != null) {
            if (listTeacherAndAppraiseEntity.getData() != null) {
                if (listTeacherAndAppraiseEntity.getData().getApps() != null) {
                    // The users are returned as they are, without filtering by who has appraisals.
                    return listTeacherAndAppraiseEntity.getData().getUser();
                }
            }
        }
        return new ArrayList<>();
    }

    @Override
    public boolean isMore(ListTeacherAndAppraiseEntity listTeacherAndAppraiseEntity, List list) {
        // Fewer than 30 returned users marks the last page; 30 or more requests another.
        return !(list.size() < 30);

    }
}
