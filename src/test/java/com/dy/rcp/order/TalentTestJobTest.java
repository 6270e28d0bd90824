/*
 * Runs the talent test through the test list, the order confirm screen and the payment dialog.
 * Answering on the web page is replaced by a direct finishRenarenTest request carrying the session
 * token. A fresh list screen then shows the finished test with bt2 visible, and its bt1 leads to
 * ActivityOrderConfirm. A signed-in student pays 30 coins from the wallet, so the test's payStatus
 * becomes 300 and wallet u1 goes from 200 to 170. A tourist session comes from the tourist login
 * answer. Choosing WeChat asks for confirmation, and continuing creates one renaren order for the
 * tourist before the app asks for another payment method.
 */
package com.dy.rcp.order;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldeza.util.OkHttpHelper;
import com.dy.rcp.module.order.activity.ActivityOrderConfirm;
import com.dy.rcp.module.order.dialog.OrderPayDialog;
import com.dy.rcp.module.renaren.activity.ActivityRenarenTestList;
import com.dy.rcp.module.renaren.activity.ActivityRenarenWeb;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Request;
import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The talent test: it is started, answered on its page, and its full report is bought with
 * wallet coins; a tourist confirms the payment first and then goes on to pay.
 */
public class TalentTestJobTest extends OrderJobTestBase {

    @Test
    public void takeTestThenBuyFullReportWithCoins() throws Exception {
        signIn("student1", "123456");
        // Pressing btTest creates the test record on the server before the web page opens; the
        // polling below waits for that start.
        final ActivityRenarenTestList a = start(ActivityRenarenTestList.class, null);
        a.findViewById(R.id.btTest).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityRenarenWeb.class.getName(), web.getComponent().getClassName());
        // the user answers the test page, which sends its form
        JsonObject test = server().data().all("renaren").get(0);
        get(server().address("course") + "/pub/api/finishRenarenTest", "id", Data.s(test, "id"), "a1", "B", "a2", "A");

        // A new list screen is built so that it loads the finished test, since the first one holds
        // the state from before answering.
        final ActivityRenarenTestList list = start(ActivityRenarenTestList.class, null);
        final RecyclerView rows = list(list);
        // bt2 is visible only once the test is finished, so its visibility marks the reloaded row.
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.bt2).getVisibility() == View.VISIBLE);
        rows.getChildAt(0).findViewById(R.id.bt1).performClick();
        Intent confirm = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityOrderConfirm.class.getName(), confirm.getComponent().getClassName());

        final ActivityOrderConfirm order = start(ActivityOrderConfirm.class, confirm);
        // The coin option is enabled only after the price and balance have loaded.
        waitFor(() -> order.findViewById(R.id.layout_pay_kubi).isEnabled());
        assertEquals("30.0", text(order, R.id.tv_pay_sum));
        order.findViewById(R.id.layout_pay_kubi).performClick();
        order.findViewById(R.id.btn_verify_pay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OrderPayDialog);
        OrderPayDialog dialog = (OrderPayDialog) ShadowDialog.getLatestDialog();
        dialog.getEdPwd().setText("654321");
        dialog.getBtSubmit().performClick();
        waitFor(order::isFinishing);
        assertEquals(300, Data.i(test, "payStatus"));
        // 200 - 30 = 170: the report price is taken from wallet u1.
        assertEquals(170.0, Data.d(server().data().find("wallets", "uid", "u1"), "balance"), 0.001);
    }

    @Test
    public void touristWhoConfirmsPaymentGetsAnOrder() throws Exception {
        // The tourist session is fetched from the SSO tourist login URL and stored with
        // saveSession in place of signIn.
        Request request = new Request.Builder().url(com.dy.sso.config.Config.getTouristLoginUrl()).build();
        String answer = OkHttpHelper.getClient().newCall(request).execute().body().string();
        assertNotNull(Dysso.saveSession(RuntimeEnvironment.getApplication(), answer));
        assertTrue(Dysso.isTourist());
        final ActivityRenarenTestList a = start(ActivityRenarenTestList.class, null);
        a.findViewById(R.id.btTest).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The test is filtered by uid so that the tourist's own record is found.
        JsonObject test = server().data().where("renaren", "uid", Dysso.getUid()).get(0);
        get(server().address("course") + "/pub/api/finishRenarenTest", "id", Data.s(test, "id"), "a1", "B", "a2", "A");

        final ActivityRenarenTestList list = start(ActivityRenarenTestList.class, null);
        final RecyclerView rows = list(list);
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.bt2).getVisibility() == View.VISIBLE);
        rows.getChildAt(0).findViewById(R.id.bt1).performClick();
        final ActivityOrderConfirm order = start(ActivityOrderConfirm.class, shadowOf(list).getNextStartedActivity());
        order.findViewById(R.id.layout_pay_weixin).performClick();
        order.findViewById(R.id.btn_verify_pay).performClick();
        // The confirmation dialog is read without waiting, so it must be shown synchronously on
        // the pay click; tap finds its button by the label text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.getWindow().getDecorView(), order.getString(R.string.rcp_order_continue_to_pay));
        // The toast asking to change the payment method arrives after the order is made, which is
        // why the order count is checked only after it.
        waitFor(() -> order.getString(R.string.rcp_pay_change_payment_method).equals(toast()));
        assertEquals(1, orders("renaren").size());
        assertEquals(Dysso.getUid(), Data.s(orders("renaren").get(0), "buyer"));
    }
}
