/*
 * Opens the wallet as student1 and waits for the total of 200 to load. It then checks that the
 * second balance field reads 0.00 and that the withdraw row shows 200. The Q&A menu item opens the
 * rules page, whose detail must mention 60%, and the bill row opens TradeActivity.
 */
package com.dy.rcp.order;

import android.content.Intent;

import com.dy.rcp.activity.wallet.MyWalletActivity;
import com.dy.rcp.activity.wallet.TradeActivity;
import com.dy.rcp.activity.wallet.WalletQuesActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet shows the balance from the order server and opens its rules (with the wallet's
 * share) and bills.
 */
public class WalletJobTest extends OrderJobTestBase {

    @Test
    public void walletShowsBalanceAndOpensRulesAndBills() throws Exception {
        signIn("student1", "123456");
        final MyWalletActivity a = start(MyWalletActivity.class, null);
        waitFor(() -> "200".equals(text(a, R.id.tvSumAmount)));
        assertEquals("0.00", text(a, R.id.tvBalance));
        assertEquals("200", String.valueOf(((android.widget.TextView) a.findViewById(R.id.mentionLayout)
                .findViewById(R.id.tvTwo)).getText()));
        // clickMenuItem works on the support action bar's menu, so the bar's presence is checked
        // first.
        assertNotNull(a.getSupportActionBar());
        shadowOf(a).clickMenuItem(R.id.menuQa);
        Intent rules = shadowOf(a).getNextStartedActivity();
        assertEquals(WalletQuesActivity.class.getName(), rules.getComponent().getClassName());
        WalletQuesActivity page = start(WalletQuesActivity.class, rules);
        // The detail text is passed as the failure message, so a mismatch shows what the page
        // actually said.
        assertTrue(text(page, R.id.tvDetail), text(page, R.id.tvDetail).contains("60%"));
        a.findViewById(R.id.billLayout).performClick();
        assertEquals(TradeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
