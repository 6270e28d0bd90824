/*
 * Maps a loaded comment entity to the list of its data's apps. getList returns that same apps
 * list, or a new empty ArrayList when the entity, its data or the apps list is null.
 */
package com.dy.rcp.module.recruitment.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.LoadCommentEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentCompanyEvaAdapterEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<LoadCommentEntity> {

    @Override
    public List getList(int page, LoadCommentEntity entity) {
        List list;
        if (entity != null && entity.getData() != null && entity.getData().getApps() != null) {
            list = entity.getData().getApps();
        } else {
            list = new ArrayList();
        }
        return list;
    }

    /**
     * Returns true once the list holds 30 or more items. For example, 30 comments give true and 29
     * give false.
     */
    @Override
    public boolean isMore(LoadCommentEntity entity, List list) {
        return list.size() >= 30;
    }
}
