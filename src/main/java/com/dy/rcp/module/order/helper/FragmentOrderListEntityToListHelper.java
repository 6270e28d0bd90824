/*
 * Pulls the orders out of an order-list response for the refreshing list view, returning an empty
 * list when the entity, its data or its orders are null. It reports a further page only when the
 * current page held at least 30 items.
 */
package com.dy.rcp.module.order.helper;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.entity.ListOrderEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentOrderListEntityToListHelper implements KxDataSwipeRefreshLayout.EntityToListHelper<ListOrderEntity> {
    @Override
    public List getList(int page, ListOrderEntity entity) {
        return entity != null
                && entity.getData() != null
                && entity.getData().getOrders() != null ? entity.getData().getOrders()
                : new ArrayList<>();
    }

    @Override
    public boolean isMore(ListOrderEntity entity, List listData) {
        return listData.size() >= 30;
    }
}
