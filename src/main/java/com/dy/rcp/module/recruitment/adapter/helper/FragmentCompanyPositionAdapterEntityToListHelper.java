/*
 * Maps a loaded company entity to its data's recruits list, returning that list itself. getList
 * falls back to a new empty ArrayList when the entity, its data or the recruits list is null.
 */
package com.dy.rcp.module.recruitment.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.LoadCompanyEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentCompanyPositionAdapterEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<LoadCompanyEntity> {

    @Override
    public List getList(int page, LoadCompanyEntity entity) {
        List list;
        if (entity != null && entity.getData() != null && entity.getData().getRecruits() != null) {
            list = entity.getData().getRecruits();
        } else {
            list = new ArrayList();
        }
        return list;
    }

    /**
     * True at 30 or more recruits; an empty fallback list gives false.
     */
    @Override
    public boolean isMore(LoadCompanyEntity entity, List list) {
        return list.size() >= 30;
    }
}
