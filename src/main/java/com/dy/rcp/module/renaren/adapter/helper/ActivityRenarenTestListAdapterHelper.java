/*
 * Turns each loaded ListRenarenEntity into the row list for KxDataSwipeRefreshLayout and decides
 * whether another page exists. getList stores the latest entity for getListRenarenEntity. When
 * that entity carries a list, getList notifies the dataChanged listener before returning the list.
 * A null entity, data or list gives an empty list and no notification. isMore reports another page
 * when the page holds 30 or more rows.
 */
package com.dy.rcp.module.renaren.adapter.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.ListRenarenEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试列表配置器
 */
public class ActivityRenarenTestListAdapterHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<ListRenarenEntity> {

    private ListRenarenEntity mListEntity;
    private onDataChangeListener mlistener;

    public ActivityRenarenTestListAdapterHelper() {
    }

    public ActivityRenarenTestListAdapterHelper(onDataChangeListener listener) {
        mlistener = listener;
    }

    @Override
    public List getList(int page, ListRenarenEntity listRenarenEntity) {
        // Stored before the null checks, so a null response also replaces the previous entity.
        mListEntity = listRenarenEntity;
        List<ListRenarenEntity.RenarenEntity> list;
        if (listRenarenEntity == null || listRenarenEntity.getData() == null
                || listRenarenEntity.getData().getList() == null) {
            list = new ArrayList<>();
        } else {
            if (mlistener != null) {
                mlistener.dataChanged(listRenarenEntity);
            }
            list = listRenarenEntity.getData().getList();
        }
        return list;
    }

    @Override
    public boolean isMore(ListRenarenEntity listRenarenEntity, List list) {
        // A page of 30 rows reports more to load, while 29 rows marks the last page.
        return list.size() >= 30;
    }

    public interface onDataChangeListener {
        void dataChanged(ListRenarenEntity listEntity);
    }

    public ListRenarenEntity getListRenarenEntity(){
        return mListEntity;
    }
}
