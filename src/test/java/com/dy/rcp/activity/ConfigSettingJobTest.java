/*
 * Reaches the server settings screen the way a user does and tests the address check.
 * openFromMeTab builds the student home on tab 3 and sends five downward swipes to the me title.
 * It then skips started intents until ConfigSettingActivity and builds it. type fills in the
 * realm, host and port and every address field with the stub server's addresses, with only the
 * order address given by the test. The commit button counts as on when it has a click listener;
 * the screen attaches one only after the test button's check.
 */
package com.dy.rcp.activity;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dy.rcp.JobTestBase;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.Dysso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Five downward swipes on the title of the "我" tab open the server settings; addresses that
 * all answer can be committed (saved, and the session ends), one that does not keeps commit off.
 */
public class ConfigSettingJobTest extends JobTestBase {

    /** the row fields and the server keys typed into them */
    private static final int[] FIELDS = {R.id.edt_sso, R.id.edt_rcp, R.id.edt_dms, R.id.edt_fs, R.id.edt_order,
            R.id.edt_imhs, R.id.edt_imsd, R.id.edt_course, R.id.edt_appraise, R.id.edt_pes, R.id.edt_pes2,
            R.id.edt_ars, R.id.edt_extra, R.id.edt_count, R.id.edt_recruit, R.id.edt_bbs, R.id.edt_mobile};
    /**
     * KEYS pairs with FIELDS by index, so the two arrays must keep the same length and order, 17
     * entries each.
     */
    private static final String[] KEYS = {"sso", "rcp", "dms", "fs", "order", "imhs", "imsd", "course", "appraise",
            "pes", "pes2", "ars", "extra", "count", "recruit", "bbs", "mobile"};

    private ConfigSettingActivity openFromMeTab() {
        Application app = RuntimeEnvironment.getApplication();
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class,
                new Intent(app, StudentMainActivity.class).putExtra("key", 3)).setup().get();
        View title = main.findViewById(R.id.lin_person_title_me);
        for (int i = 0; i < 5; i++) {
            // Both events of a swipe share a fresh uptime as their down time.
            long t = SystemClock.uptimeMillis();
            // Down at y 2, then up at y 80 about 50 ms later: a 78-pixel downward move, repeated
            // five times.
            title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 80, 0));
        }
        Intent next;
        do { // a swipe is also a tap on the title (the profile)
            next = shadowOf(main).getNextStartedActivity();
            // If the settings screen never starts, the queue runs out and this fails instead of
            // looping on null.
            assertNotNull(next);
        } while (!ConfigSettingActivity.class.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(ConfigSettingActivity.class, next).setup().get();
    }

    private void type(ConfigSettingActivity config, String orderAddress) {
        ((EditText) config.findViewById(R.id.edt_srrel)).setText("local");
        ((EditText) config.findViewById(R.id.edt_host)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.edt_port)).setText(String.valueOf(server().socketPort()));
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) config.findViewById(FIELDS[i])).setText(KEYS[i].equals("order") ? orderAddress : server().address(KEYS[i]));
        }
    }

    @Test
    public void checkedAddressesAreSavedAndTheSessionEnds() throws Exception {
        signIn("student1", "123456");
        ConfigSettingActivity config = openFromMeTab();
        type(config, server().address("order"));
        final Button commit = (Button) config.findViewById(R.id.btn_commit);
        // Before the check, commit has no listener, which is how the screen keeps it off.
        assertFalse(commit.hasOnClickListeners());
        config.findViewById(R.id.btn_test).performClick();
        // The check runs in the background; the commit listener appears once every address has
        // answered.
        waitUntil(commit::hasOnClickListeners);

        commit.performClick();
        assertEquals("local", CConfigUtil.getSrrel(config));
        // Saved addresses carry a trailing slash, the same form TestRCPApp writes into dy_config.
        assertEquals(server().address("sso") + "/", CConfigUtil.getSso(config));
        assertEquals(server().socketPort(), CConfigUtil.getPort(config));
        // Committing ends the session that signIn saved.
        assertFalse(Dysso.isSessionValid());
    }

    @Test
    public void anAddressThatDoesNotAnswerKeepsCommitOff() throws Exception {
        ConfigSettingActivity config = openFromMeTab();
        // No server is expected on local port 1, so only the order address fails while the rest
        // answer.
        type(config, "http://127.0.0.1:1/order");
        config.findViewById(R.id.btn_test).performClick();
        final ImageView order = (ImageView) config.findViewById(R.id.img_order);
        final ImageView sso = (ImageView) config.findViewById(R.id.img_sso);
        // Both icons are polled: a red warning on order and a check mark on sso show that the
        // check ran and finished, not merely that it never started.
        waitUntil(() -> shadowOf(order.getDrawable()).getCreatedFromResId() == R.drawable.ic_warning_red
                && shadowOf(sso.getDrawable()).getCreatedFromResId() == R.drawable.rcp_img_check_true);
        assertFalse(config.findViewById(R.id.btn_commit).hasOnClickListeners());
    }
}
