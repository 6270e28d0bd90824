/*
 * Feeds WXEntryActivity the intent form of a WeChat SDK response and checks how it reacts. answer
 * builds an intent with only a command type and an error code. deliver creates the activity with
 * it, so the response is handled in onCreate. Every test then checks that the activity is
 * finishing and what it tells the user. A denied log-in shows a toast and a cancelled one shows
 * none. A cancelled share is passed on as a local broadcast with a result code.
 */
package com.dy.kuxiao.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.rcp.JobTestBase;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat calls the app back at wxapi.WXEntryActivity with its answer to a log-in (bind) or a
 * share. The WeChat stand-in never answers success, so these are the refusals and cancels.
 */
public class WXEntryJobTest extends JobTestBase {

    /** the intent WeChat delivers with its answer (extras as the SDK reads them in handleIntent) */
    private static Intent answer(int command, int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra("_wxapi_command_type", command);
        intent.putExtra("_wxapi_baseresp_errcode", errCode);
        return intent;
    }

    private static WXEntryActivity deliver(Intent intent) {
        // Only create runs, so isFinishing shows whether handling the answer in onCreate called
        // finish.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    @Test
    public void deniedLogInTellsUserAndCloses() {
        // An auth command with the denied code is the refused log-in case.
        WXEntryActivity entry = deliver(answer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_AUTH_DENIED));

        assertTrue(entry.isFinishing());
        assertEquals("获取信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledLogInClosesQuietly() {
        WXEntryActivity entry = deliver(answer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_USER_CANCEL));

        assertTrue(entry.isFinishing());
        // getLatestToast is null only if no toast was shown at all during the test.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void cancelledShareIsBroadcastAsCancelled() {
        final List<Integer> results = new ArrayList<Integer>();
        // The receiver is registered before delivery, so the broadcast cannot go out before anyone
        // listens.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("share_result", 0));
            }
        }, new IntentFilter("com.dy.share.action"));

        WXEntryActivity entry = deliver(answer(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_USER_CANCEL));
        // Local broadcasts are handed out on the main looper, so it is idled before the results
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(entry.isFinishing());
        // Exactly one broadcast is expected; a second send on cancel would fail here.
        assertEquals(1, results.size());
        // A user cancel maps to share result 2; the receiver's default of 0 would show that the
        // extra was missing.
        assertEquals(2, (int) results.get(0));
    }
}
