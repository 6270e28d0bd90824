/*
 * Opens the student home on its me tab and drives the tab's rows. meTab builds StudentMainActivity
 * with "key" 3, keeps it in main so tests can read the intents it starts, and returns the view of
 * the fragment tagged with the tab's label. Each test clicks a row and checks the next started
 * activity or the preference the row set. Any session is saved before meTab, so the tab sees it
 * when it is created. The tourist test saves a tourist session in place of a sign-in.
 */
package com.dy.rcp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.aldeza.util.OkHttpHelper;
import com.dy.rcp.JobTestBase;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.AuthActivityNew;
import com.dy.sso.activity.BindAccountActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "我" tab shows the signed-in user's name and real-name status from the sign-on server,
 * opens its shortcuts, switches to the teacher side, and asks for real-name verification before an
 * organisation certification; a tourist is sent to bind an account instead of most shortcuts.
 */
public class MeTabJobTest extends JobTestBase {

    /**
     * Set by meTab; every test calls meTab once before reading it.
     */
    private StudentMainActivity main;

    private View meTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentMainActivity.class).putExtra("key", 3);
        main = Robolectric.buildActivity(StudentMainActivity.class, intent).setup().get();
        // The fragment is looked up by its tag, which is the tab's label.
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("我");
        return me.getView();
    }

    @Test
    public void meTabShowsTheProfileOpensSettingsAndSwitchesToTeacher() throws Exception {
        signIn("student1", "123456");
        View me = meTab();
        final TextView status = (TextView) me.findViewById(R.id.tv_status);
        // The profile comes from the sign-on server, so the status text is read only once it
        // becomes visible.
        waitUntil(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.unautherized), status.getText().toString());
        assertEquals("小明", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());

        me.findViewById(R.id.rlt_setting).performClick();
        // getNextStartedActivity consumes each intent, so the checks below see only what the
        // switch row starts.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        me.findViewById(R.id.rlt_change).performClick();
        // The switch stores the teacher flag, then starts the teacher home and finishes the
        // student home.
        assertTrue(SpUtil.isLoginByTeacher(main));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchWithoutSessionAsksToLogIn() throws Exception {
        View me = meTab();
        me.findViewById(R.id.rlt_change).performClick();
        // Without a session the flag stays unset and the log-in screen opens instead.
        assertFalse(SpUtil.isLoginByTeacher(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void organisationCertificationAsksForRealNameFirst() throws Exception {
        signIn("student1", "123456");
        View me = meTab();
        me.findViewById(R.id.rel_org).performClick();
        // A dialog can be the latest before it is showing, or a different dialog can be the
        // latest, so all three conditions are polled together.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && hasText(ShadowDialog.getLatestDialog(), "实名认证"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // findText does not require the view to be shown, and the click goes to the text view
        // itself rather than to a clickable parent as tap would.
        findText(prompt.getWindow().getDecorView(), "实名认证").performClick();
        assertEquals(AuthActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void touristIsSentToBindAnAccountExceptForItsShortcuts() throws Exception {
        // a tourist log-in, kept as the session as the log-in screen keeps it
        Request request = new Request.Builder().url(com.dy.sso.config.Config.getTouristLoginUrl()).build();
        // A plain GET to the tourist URL; its body is saved as the session exactly like a sign-in
        // answer.
        String answer = OkHttpHelper.getClient().newCall(request).execute().body().string();
        assertNotNull(Dysso.saveSession(RuntimeEnvironment.getApplication(), answer));
        assertTrue(Dysso.isTourist());
        View me = meTab();
        // The resume row sends a tourist to bind an account, while the settings row below still
        // opens normally.
        me.findViewById(R.id.rel_resume).performClick();
        assertEquals(BindAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.rlt_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean hasText(Dialog d, String text) {
        // The search covers the dialog's whole decor view, including views that are not shown.
        return findText(d.getWindow().getDecorView(), text) != null;
    }
}
