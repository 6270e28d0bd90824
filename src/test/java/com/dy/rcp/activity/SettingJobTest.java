/*
 * Drives SettingActivity against the stub server. checkVersion taps the version row, runs one
 * second of main-looper time for the delayed request, then waits for the version label to show the
 * expected text. Raising the server's apk record makes the same check offer an update, whose
 * download ends in an install intent. The log-out test follows the session to the server. The
 * history test starts IMService and waits until it holds the session token before the clear
 * request goes out.
 */
package com.dy.rcp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dy.rcp.JobTestBase;
import com.dy.imsa.util.AppUserData;
import com.dy.rcp.im.IMService;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen checks for a new version (and downloads it), logs out, and clears the
 * chat history.
 */
public class SettingJobTest extends JobTestBase {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void checkVersion(final SettingActivity setting, final String expected) throws Exception {
        setting.findViewById(R.id.ra_version).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the check goes out a second after the tap
        final TextView version = (TextView) setting.findViewById(R.id.tv_version);
        // The label must be visible and hold the expected text together; visibility alone would
        // pass before the answer is known.
        waitUntil(() -> version.getVisibility() == View.VISIBLE && expected.equals(version.getText().toString()));
    }

    @Test
    public void updateCheckSaysUpToDate() throws Exception {
        SettingActivity setting = open();
        checkVersion(setting, setting.getString(R.string.currentMostNewVersion));
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        JsonObject apk = server().data().section("apk");
        // The apk record is changed before the screen opens, so the first check already sees code
        // 102161 and a download url on the file server.
        apk.addProperty("versionCode", 102161);
        apk.addProperty("version", "1.0.2.161");
        apk.addProperty("title", "发现新版本");
        apk.addProperty("url", server().address("fs") + "/files/f1/kuxiao.apk");
        final SettingActivity setting = open();
        checkVersion(setting, setting.getString(R.string.findMostNewVersion));

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The offer dialog's update button is found and clicked by its text.
        findText(offer.getWindow().getDecorView(), "立即更新").performClick();
        waitUntil(() -> {
            // peek leaves the intent queued, so it can still be read once the wait ends; only the
            // next queued intent is examined.
            Intent i = shadowOf(setting).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        Intent install = shadowOf(setting).getNextStartedActivity();
        // This is the standard APK MIME type, so the view intent is an install request for the
        // downloaded file.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToStudentHome() throws Exception {
        signIn("student1", "123456");
        // The token is read before log-out, because the session is gone afterwards and the server
        // check needs it.
        String token = Dysso.getToken();
        SettingActivity setting = open();
        TextView label = (TextView) setting.findViewById(R.id.tv_login);
        assertEquals(setting.getString(R.string.logOut), label.getText().toString());

        setting.findViewById(R.id.ra_logOut).performClick();
        assertFalse(Dysso.isSessionValid());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(StudentMainActivity.class.getName(), next.getComponent().getClassName());
        // Extra 3 is the value these tests use to open the student home on its me tab.
        assertEquals(3, next.getIntExtra("key", 0));
        assertTrue(setting.isFinishing());
        // The local session is already invalid here, while the server drops the token later, so
        // that is polled for.
        waitUntil(() -> server().data().userOfToken(token) == null);
    }

    @Test
    public void clearChatHistoryEmptiesTheRecentChats() throws Exception {
        signIn("student1", "123456");
        // A recent chat between u1 and u2 is seeded so the clear has something to remove.
        server().data().insert("recents", Data.o("uid", "u1", "a", "u2", "msg", "你好"));
        // the message service, which the app starts, logs in and holds the token of the request
        CConfigUtil.setHost(RuntimeEnvironment.getApplication(), "127.0.0.1");
        // Host and port are set before the service is created, so its socket goes to the stub
        // server.
        CConfigUtil.setPort(RuntimeEnvironment.getApplication(), server().socketPort());
        ServiceController<IMService> im = Robolectric.buildService(IMService.class).create();
        // Waits until the service holds the session's token, so the clear goes out as the
        // logged-in user.
        waitUntil(() -> Dysso.getToken().equals(AppUserData.getToken()));
        SettingActivity setting = open();
        setting.findViewById(R.id.item_delete_im_record).performClick();

        Dialog options = ShadowDialog.getLatestDialog();
        final RecyclerView list = (RecyclerView) options.findViewById(R.id.recyclerView);
        // Rows are bound only after layout, so the wait polls until the first row has a view
        // holder.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The first option in the dialog's list is the one that clears the history.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> "清空聊天记录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's recents for u1 must be empty, not just the list on screen.
        assertTrue(server().data().where("recents", "uid", "u1").isEmpty());
        // The service is destroyed so it does not keep running into the next test.
        im.destroy();
    }
}
