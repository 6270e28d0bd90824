/*
 * Drives the bills screen with one course order of student1, made by courseOrder as unpaid or
 * wallet-paid. openFirstExpense waits for the list to fill, checks that the first row shows -99
 * and follows its click into the transaction details. Each test then presses the details button
 * that fits the order's state. It polls the server data until the status changes: 200 after
 * cancelling, 500 after confirming.
 */
package com.dy.rcp.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dy.rcp.activity.wallet.TradeActivity;
import com.dy.rcp.activity.wallet.TransactionDetailsActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bills: an unpaid course order is listed as an expense, and its details cancel it; a
 * paid one is confirmed there.
 */
public class BillsJobTest extends OrderJobTestBase {

    private TransactionDetailsActivity openFirstExpense() throws Exception {
        TradeActivity bills = start(TradeActivity.class, null);
        final RecyclerView list = list(bills);
        // The list fills asynchronously, so the row must exist before getChildAt(0) is read.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("-99", String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.tvPrice)).getText()));
        list.getChildAt(0).performClick();
        // Under Robolectric the click only records the started intent, so the details screen is
        // built from that intent by hand.
        Intent intent = shadowOf(bills).getNextStartedActivity();
        assertEquals(TransactionDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return start(TransactionDetailsActivity.class, intent);
    }

    @Test
    public void unpaidExpenseIsCancelledFromItsDetails() throws Exception {
        signIn("student1", "123456");
        courseOrder(false);
        final TransactionDetailsActivity a = openFirstExpense();
        // The button labels depend on the loaded order, so bt1 reads as cancel only once the
        // details have arrived.
        waitFor(() -> a.getString(R.string.cancelOrder).equals(text(a, R.id.bt1)));
        assertEquals(a.getString(R.string.payNow), text(a, R.id.bt2));
        a.findViewById(R.id.bt1).performClick();
        waitFor(() -> Data.i(orders("course").get(0), "status") == 200);
    }

    @Test
    public void paidExpenseIsConfirmedFromItsDetails() throws Exception {
        signIn("student1", "123456");
        courseOrder(true);
        final TransactionDetailsActivity a = openFirstExpense();
        waitFor(() -> a.getString(R.string.confirmTheEndOfTheTeacherService).equals(text(a, R.id.bt2)));
        a.findViewById(R.id.bt2).performClick();
        waitFor(() -> Data.i(orders("course").get(0), "status") == 500);
    }
}
