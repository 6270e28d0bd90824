/*
 * Buys course c2 (99 coins) on the order-verify screen, built with the intent factory the course
 * detail uses, and checks the result both on screen and in the server data. openOrderScreen signs
 * in student1 and waits for the coin balance to load. payWithCoins presses pay, fills in and
 * submits the password dialog, and returns the dialog so a test can check that it stays open.
 * Wallet payment with the right password moves the order to 300 and wallet u1 from 200 to 101. A
 * wrong password leaves 100 and 200, WeChat stops before any order exists, and Alipay leaves a 100
 * order behind an error dialog.
 */
package com.dy.rcp.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.activity.wallet.dialog.BuyCourseDialog;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.module.order.activity.OrderBuyersListActivity;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a paid course (c2, 99 coins) from its order screen, as the course detail opens it.
 */
public class BuyCourseJobTest extends OrderJobTestBase {

    private OrderVerifyActivity openOrderScreen() throws Exception {
        signIn("student1", "123456");
        // This activity object carries only the course id and is passed to getStartIntent together
        // with the OrderCourse.
        NewlyCourseDetailBean.CourseData.Activity act = new NewlyCourseDetailBean.CourseData.Activity();
        act.setCid("c2");
        OrderCourse course = new OrderCourse(200, Dysso.getUid(), "", "c2", "Java 进阶", 99, Dysso.getToken(),
                "10", 0, null, false, "a2");
        // getStartIntent needs a Context, and a bare created Activity serves because only the
        // returned intent is kept.
        Intent intent = OrderVerifyActivity.getStartIntent(Robolectric.buildActivity(Activity.class).create().get(),
                "Java 进阶", "", act, course, false);
        final OrderVerifyActivity a = start(OrderVerifyActivity.class, intent);
        // Only the prefix is matched because the balance text is set asynchronously; the exact
        // value 200.0 is asserted by the test that needs it.
        waitFor(() -> text(a, R.id.tv_pay_kubi_description).startsWith("酷币余额2"));
        return a;
    }

    private BuyCourseDialog payWithCoins(OrderVerifyActivity a, String pwd) throws Exception {
        a.findViewById(R.id.btn_verify_pay).performClick();
        // The dialog appears only after the click is handled, so it is polled for rather than read
        // at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyCourseDialog);
        BuyCourseDialog dialog = (BuyCourseDialog) ShadowDialog.getLatestDialog();
        dialog.getEdPwd().setText(pwd);
        dialog.getBtSubmit().performClick();
        return dialog;
    }

    @Test
    public void walletPayWithPayPasswordJoinsCourse() throws Exception {
        OrderVerifyActivity a = openOrderScreen();
        assertEquals("酷币余额200.0", text(a, R.id.tv_pay_kubi_description));
        payWithCoins(a, "654321");
        // A successful payment finishes the screen and starts the buyer's order list.
        waitFor(a::isFinishing);
        assertEquals(OrderBuyersListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JsonObject order = orders("course").get(0);
        assertEquals(300, Data.i(order, "status"));
        // 200 - 99 = 101: the course price is taken from the wallet.
        assertEquals(101.0, Data.d(server().data().find("wallets", "uid", "u1"), "balance"), 0.001);
    }

    @Test
    public void wrongPayPasswordLeavesOrderUnpaid() throws Exception {
        OrderVerifyActivity a = openOrderScreen();
        BuyCourseDialog dialog = payWithCoins(a, "111111");
        waitFor(() -> "支付密码错误".equals(toast()));
        assertTrue(dialog.isShowing());
        assertEquals(100, Data.i(orders("course").get(0), "status"));
        assertEquals(200.0, Data.d(server().data().find("wallets", "uid", "u1"), "balance"), 0.001);
    }

    @Test
    public void weChatNotInstalledCreatesNoOrder() throws Exception {
        OrderVerifyActivity a = openOrderScreen();
        a.findViewById(R.id.layout_pay_weixin).performClick();
        a.findViewById(R.id.btn_verify_pay).performClick();
        // There is no waitFor here, so the toast must appear synchronously on the click, before
        // any order request.
        assertEquals("请先安装微信客户端", toast());
        assertTrue(orders("course").isEmpty());
    }

    @Test
    public void alipayFailsAndOrderStaysUnpaid() throws Exception {
        OrderVerifyActivity a = openOrderScreen();
        a.findViewById(R.id.layout_pay_ali).performClick();
        a.findViewById(R.id.btn_verify_pay).performClick();
        // The Alipay failure shows as a CommonDialog, and waiting for it lets the order request
        // finish, so the status of 100 is read after the order exists.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CommonDialog && d.isShowing();
        });
        assertEquals(100, Data.i(orders("course").get(0), "status"));
    }
}
