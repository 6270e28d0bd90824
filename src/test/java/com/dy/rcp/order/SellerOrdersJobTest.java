/*
 * An order made as student1 must still appear after the session switches to teacher1, as the first
 * row of the seller list, matched by the end of its order number. That row's btLayout must be
 * GONE, so the buyer's action buttons are hidden from the seller.
 */
package com.dy.rcp.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dy.rcp.module.order.activity.OrderSellersListActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The teacher sees the orders of the courses he sells, without the buyer's buttons.
 */
public class SellerOrdersJobTest extends OrderJobTestBase {

    @Test
    public void teacherSeesStudentsOrderInRecentTab() throws Exception {
        signIn("student1", "123456");
        String ono = courseOrder(false);
        // Signing in again replaces the session, while the order made before stays in the server
        // data.
        signIn("teacher1", "123456");
        OrderSellersListActivity a = start(OrderSellersListActivity.class, null);
        final RecyclerView list = list(a);
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.tvOrderNumber)).getText()).endsWith(ono));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btLayout).getVisibility());
    }
}
