/*
 * Tests withdrawing as student1 with and without a WeChat binding. Without one, the wallet's
 * withdraw row opens the unbound screen. That screen shows 200.0 withdrawable, keeps its button
 * disabled and toasts on bind because WeChat is absent. The binding is made by writing a weixin
 * object into user u1's private attributes before signing in. Withdrawing 50 with the pay password
 * then creates one withdraw order priced 50 and lowers wallet u1 from 200 to 150. The last test
 * checks that "." alone keeps submit disabled while ".5" enables it.
 */
package com.dy.rcp.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dy.rcp.activity.wallet.MentionActivity;
import com.dy.rcp.activity.wallet.MentionNoBindWeiXinActivity;
import com.dy.rcp.activity.wallet.MyWalletActivity;
import com.dy.rcp.activity.wallet.dialog.MentionDialog;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Withdrawing to WeChat. Without a bound WeChat the withdrawal is closed and binding needs
 * the WeChat app; with one bound the pay password sends the request, which holds its amount
 * from the balance while it waits for WeChat.
 */
public class WithdrawJobTest extends OrderJobTestBase {

    @Test
    public void unboundWeChatCannotWithdraw() throws Exception {
        signIn("student1", "123456");
        final MyWalletActivity wallet = start(MyWalletActivity.class, null);
        // The balance is awaited so that the withdraw row routes with the loaded data.
        waitFor(() -> "200".equals(text(wallet, R.id.tvSumAmount)));
        wallet.findViewById(R.id.mentionLayout).performClick();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(MentionNoBindWeiXinActivity.class.getName(), intent.getComponent().getClassName());
        final MentionNoBindWeiXinActivity a = start(MentionNoBindWeiXinActivity.class, intent);
        waitFor(() -> "200.0".equals(text(a, R.id.tvMention)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutNotBind).getVisibility());
        assertFalse(a.findViewById(R.id.btMention).isEnabled());
        a.findViewById(R.id.tvBind).performClick();
        assertEquals(a.getString(R.string.pleaseInstallWx), toast());
    }

    @Test
    public void boundWeChatWithdrawsWithPayPassword() throws Exception {
        // The user data is edited before signIn so that the session and the withdraw screen load
        // the binding.
        JsonObject privated = Data.obj(Data.obj(server().data().byId("users", "u1"), "attrs"), "privated");
        privated.add("weixin", Data.o("openId", "wx-openid-1", "unionId", "wx-union-1"));
        signIn("student1", "123456");
        final MentionActivity a = start(MentionActivity.class, null);
        // Either condition ends the wait: the button enables once the data arrives, or the refresh
        // ends without enabling it.
        waitFor(() -> a.findViewById(R.id.btSubmit).isEnabled() || !((android.support.v4.widget.SwipeRefreshLayout)
                a.findViewById(R.id.refreshLayout)).isRefreshing());
        ((android.widget.TextView) a.findViewById(R.id.edMention)).setText("50");
        a.findViewById(R.id.btSubmit).performClick();
        // The password dialog is read with no waiting, so submit must show it synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MentionDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edPwd)).setText("654321");
        dialog.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> a.getString(R.string.mentionSuccess).equals(toast()));
        assertEquals(1, orders("withdraw").size());
        assertEquals(50.0, Data.d(orders("withdraw").get(0), "price"), 0.001);
        // 200 - 50 = 150: the requested amount is held from the balance as soon as the request is
        // made.
        assertEquals(150.0, Data.d(server().data().find("wallets", "uid", "u1"), "balance"), 0.001);
    }

    @Test
    public void amountStartedWithADecimalPointKeepsSubmitOff() throws Exception {
        signIn("student1", "123456");
        final MentionActivity a = start(MentionActivity.class, null);
        final android.support.v4.widget.SwipeRefreshLayout refresh =
                (android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.refreshLayout);
        waitFor(() -> !refresh.isRefreshing());
        ((android.widget.TextView) a.findViewById(R.id.edMention)).setText(".");
        // There is no waiting between setText and the checks, so the button state must follow each
        // text change synchronously.
        assertFalse(a.findViewById(R.id.btSubmit).isEnabled());
        ((android.widget.TextView) a.findViewById(R.id.edMention)).setText(".5");
        assertTrue(a.findViewById(R.id.btSubmit).isEnabled());
    }
}
