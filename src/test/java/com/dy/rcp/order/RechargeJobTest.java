/*
 * Opens the recharge screen from the wallet as student1 and submits amounts. With 10 and Alipay
 * chosen, a recharge order is created at status 100 and the app moves to the order result screen.
 * The first row of that screen shows the trading error, and wallet u1 stays at 200. With 0 the
 * screen shows a toast and no recharge order exists; both are checked right after the click,
 * without waiting.
 */
package com.dy.rcp.order;

import android.content.Intent;
import android.widget.EditText;

import com.dy.rcp.activity.wallet.MentionOrderActivity;
import com.dy.rcp.activity.wallet.MyWalletActivity;
import com.dy.rcp.activity.wallet.RechargeActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recharging the wallet. Alipay cannot be reached here, so the recharge order is created and
 * stays unpaid; an amount of 0 is refused before any request.
 */
public class RechargeJobTest extends OrderJobTestBase {

    private RechargeActivity openRecharge() throws Exception {
        signIn("student1", "123456");
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        // The click only records the intent, so RechargeActivity is built from it explicitly.
        wallet.findViewById(R.id.rechargeLayout).performClick();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        return start(RechargeActivity.class, intent);
    }

    @Test
    public void alipayRechargeOrderStaysUnpaid() throws Exception {
        final RechargeActivity a = openRecharge();
        ((EditText) a.findViewById(R.id.edAmount)).setText("10");
        a.findViewById(R.id.zfbLayout).performClick();
        a.findViewById(R.id.btSubmit).performClick();
        // The result screen is started only after the order request answers, hence the polling.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MentionOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, orders("recharge").size());
        assertEquals(100, Data.i(orders("recharge").get(0), "status"));
        final MentionOrderActivity order = start(MentionOrderActivity.class, intent);
        assertEquals(order.getString(R.string.tradingError),
                String.valueOf(((android.widget.TextView) order.findViewById(R.id.layout1).findViewById(R.id.tvDes)).getText()));
        assertEquals(200.0, Data.d(server().data().find("wallets", "uid", "u1"), "balance"), 0.001);
    }

    @Test
    public void zeroAmountIsRefusedBeforeAnyRequest() throws Exception {
        RechargeActivity a = openRecharge();
        ((EditText) a.findViewById(R.id.edAmount)).setText("0");
        a.findViewById(R.id.btSubmit).performClick();
        // The toast is read at once, with no waitFor, so the refusal must happen synchronously
        // before any request.
        assertEquals("充值金额不能为0元", toast());
        assertTrue(orders("recharge").isEmpty());
    }
}
