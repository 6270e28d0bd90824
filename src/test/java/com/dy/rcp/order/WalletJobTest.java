package com.dy.rcp.order;

import com.dy.rcp.activity.wallet.MyWalletActivity;
import com.dy.rcp.activity.wallet.TradeActivity;
import com.dy.rcp.activity.wallet.WalletQuesActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28: the wallet shows the balance from the order server and opens its rules and bills.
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
        shadowOf(a).clickMenuItem(R.id.menuQa);
        assertEquals(WalletQuesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.billLayout).performClick();
        assertEquals(TradeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
