/*
 * Exercises the buyer's order list and order detail against one course order made by courseOrder.
 * firstRow waits until the first row has bound its button bar, since the list fills and binds
 * asynchronously. It is called again after each action because the rows are rebound. Cancelling
 * sets status 200 and shows the delete button, and deleting adds one entry to deletedBy and
 * empties the list. Confirming a paid order sets 500 and leaves wallet u2 at 99. Pay again opens
 * the order screen flagged IsFromOrderList without adding an order.
 */
package com.dy.rcp.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.module.order.activity.ActivityOrderDetail;
import com.dy.rcp.module.order.activity.OrderBuyersListActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders, as a buyer: the list, the detail, cancel, delete, confirm and pay again.
 */
public class MyOrdersJobTest extends OrderJobTestBase {

    private View firstRow(OrderBuyersListActivity a) throws Exception {
        final RecyclerView list = list(a);
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.btLayout) != null);
        return list.getChildAt(0);
    }

    @Test
    public void unpaidOrderIsCancelledThenDeleted() throws Exception {
        signIn("student1", "123456");
        final String ono = courseOrder(false);
        OrderBuyersListActivity a = start(OrderBuyersListActivity.class, null);
        View row = firstRow(a);
        // The displayed number may carry a prefix, so only its end is matched against ono.
        assertTrue(String.valueOf(((android.widget.TextView) row.findViewById(R.id.tvOrderNumber)).getText()).endsWith(ono));
        row.findViewById(R.id.btCancelOrder).performClick();
        // Both the server status and the rebound row must change before the delete button can be
        // pressed.
        waitFor(() -> Data.i(orders("course").get(0), "status") == 200
                && firstRow(a).findViewById(R.id.btDelOrder).getVisibility() == View.VISIBLE);
        firstRow(a).findViewById(R.id.btDelOrder).performClick();
        waitFor(() -> Data.arr(orders("course").get(0), "deletedBy").size() == 1);
        // Either check ends the wait, as the adapter count or the laid-out children may lag behind
        // the other.
        waitFor(() -> list(a).getAdapter().getItemCount() == 0 || list(a).getChildCount() == 0);
    }

    @Test
    public void paidOrderIsConfirmedFromItsDetail() throws Exception {
        signIn("student1", "123456");
        courseOrder(true);
        OrderBuyersListActivity list = start(OrderBuyersListActivity.class, null);
        firstRow(list).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityOrderDetail.class.getName(), intent.getComponent().getClassName());
        final ActivityOrderDetail a = start(ActivityOrderDetail.class, intent);
        waitFor(() -> "Java 进阶".equals(text(a, R.id.tvCourseName)));
        // The price is rendered as a double, so 99 coins shows as "99.0".
        assertEquals("99.0", text(a, R.id.tvActivityPrice));
        a.findViewById(R.id.bt1).performClick();
        waitFor(() -> Data.i(orders("course").get(0), "status") == 500);
        assertEquals(99.0, Data.d(server().data().find("wallets", "uid", "u2"), "balance"), 0.001);
    }

    @Test
    public void payAgainOpensOrderScreenWithTheOrder() throws Exception {
        signIn("student1", "123456");
        courseOrder(false);
        OrderBuyersListActivity a = start(OrderBuyersListActivity.class, null);
        firstRow(a).findViewById(R.id.btBuy).performClick();
        // The order screen opens only after a response, so the intent is peeked (not consumed)
        // until it exists.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderVerifyActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("IsFromOrderList", false));
        // Pay again reuses the existing order, so the store still holds exactly one course order.
        assertEquals(1, orders("course").size());
    }
}
