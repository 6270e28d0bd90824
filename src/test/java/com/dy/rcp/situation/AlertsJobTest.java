/*
 * Drives the teacher side of student warnings against the mock server. teacher1 opens the second
 * tab of the main screen, where the center's head shows one unread warning. The head opens the
 * message screen, whose second page lists the new warning. Claiming it stores the teacher and
 * status on the server and opens its detail, where tests ignore the warning, mark its level or
 * save a remark through the page's script interface. Other tests try to claim a warning another
 * teacher holds, and search, also after the search screen is recreated.
 */
package com.dy.rcp.situation;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.activity.AlertMessageActivity;
import com.dy.imsa.activity.AlertSearchActivity;
import com.dy.imsa.ui.activity.AlertDetailActivity;
import com.dy.imsa.ui.activity.AlertUpdateRemarkActivity;
import com.dy.imsa.ui.fragment.AlertsCenterFragment;
import com.dy.imsa.ui.fragment.AlertsListFragment;
import com.dy.rcp.JobTestBase;
import com.dy.imsa.util.AppUserData;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.im.IMService;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Warnings about students on TeacherMainActivity's second tab: the center with the number
 * of new warnings, the warning lists, claiming one, its detail with mark, ignore and remark, search.
 */
public class AlertsJobTest extends JobTestBase {

    private JsonObject warning(String id) {
        // The stored warning with this id, read through Data.s and Data.i in the checks.
        return server().data().byId("warnings", id);
    }

    /** the warning center's list, as the second tab shows it */
    private AlertsListFragment center(TeacherMainActivity main) throws Exception {
        ((android.support.v4.app.FragmentTabHost) main.findViewById(R.id.main_activity_tabhost)).setCurrentTab(1);
        // Waits until the list fragment exists and has loaded the first item that the head shows.
        waitUntil(() -> centerList(main) != null && centerList(main).getFirstBean() != null);
        return centerList(main);
    }

    /**
     * Looks in the child fragments of each AlertsCenterFragment for the first AlertsListFragment;
     * null until the tab has created them.
     */
    private static AlertsListFragment centerList(TeacherMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertsCenterFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof AlertsListFragment) {
                        return (AlertsListFragment) c;
                    }
                }
            }
        }
        return null;
    }

    /** the new warnings' tab of the warning messages, opened from the center's head */
    private ListView newWarnings() throws Exception {
        signIn("teacher1", "123456");
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        AlertsListFragment center = center(main);
        View head = center.getView();
        // The unread count is one for the test data.
        assertEquals("1", ((TextView) head.findViewById(R.id.tv_unread)).getText().toString());
        String headText = ((TextView) head.findViewById(R.id.tv_content)).getText().toString();
        // The head text begins with the warning's student and course; it is passed as the failure
        // message.
        assertTrue(headText, headText.startsWith("小明在《Java 入门》"));
        head.findViewById(R.id.alert_head_layout).performClick();
        // The head opens the message screen, which is then built from the captured intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertMessageActivity.class.getName(), open.getComponent().getClassName());

        AlertMessageActivity messages = Robolectric.buildActivity(AlertMessageActivity.class, open).setup().get();
        // first finds the first ViewPager in the view tree; its page at index 1 holds the new
        // warnings.
        ViewPager pager = first(messages.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(1);
        // A one-element array lets the lambda hand the list it finds back out.
        final ListView[] list = new ListView[1];
        waitUntil(() -> {
            // Cleared on each poll, so the result depends only on the current fragments.
            list[0] = null;
            for (Fragment f : messages.getSupportFragmentManager().getFragments()) {
                // Counts only the list fragment that the pager's adapter gives for page 1, once
                // its view and its adapter exist.
                if (f instanceof AlertsListFragment && f.getView() != null && ((AlertsListFragment) f).getAdapter() != null
                        && f == ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1)) {
                    list[0] = f.getView().findViewById(R.id.listView);
                }
            }
            // Done once that list shows exactly one warning.
            return list[0] != null && list[0].getAdapter().getCount() == 1;
        });
        return list[0];
    }

    /** claims the warning of the list's first row: the detail screen it opens */
    private AlertDetailActivity claimFirst(ListView list) throws Exception {
        // The row is built by calling the adapter directly, without a layout, which is enough to
        // click its button.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.bt_submit).performClick();
        // The detail is looked for on the application's shadow rather than an activity's.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Claiming stores the teacher id u2 as tid and status 20 on the warning.
        assertEquals("u2", Data.s(warning("w1"), "tid"));
        assertEquals(20, Data.i(warning("w1"), "status"));
        return Robolectric.buildActivity(AlertDetailActivity.class, detail).setup().get();
    }

    @Test
    public void teacherClaimsANewWarningAndIgnoresIt() throws Exception {
        AlertDetailActivity detail = claimFirst(newWarnings());
        detail.findViewById(R.id.btn_alert_detail_ignore).performClick();
        // Ignoring moves the status to 30, then the screen finishes; the level is then expected to
        // be 30 as well.
        waitUntil(() -> Data.i(warning("w1"), "status") == 30);
        waitUntil(detail::isFinishing);
        assertEquals(30, Data.i(warning("w1"), "level"));
    }

    @Test
    public void teacherMarksTheWarningSerious() throws Exception {
        AlertDetailActivity detail = claimFirst(newWarnings());
        detail.findViewById(R.id.tv_right).performClick();
        ListView levels = detail.findViewById(R.id.lv_mark);
        // Clicks the first entry of the mark list, which stores level 10 while the status stays at
        // the claimed 20.
        levels.performItemClick(levels.getAdapter().getView(0, null, levels), 0, 0);
        waitUntil(() -> Data.i(warning("w1"), "level") == 10);
        assertEquals(20, Data.i(warning("w1"), "status"));
    }

    @Test
    public void theRemarkAskedForByTheDetailPageIsSaved() throws Exception {
        AlertDetailActivity detail = claimFirst(newWarnings());
        // the remark screen sends the token of the message service, which the app starts
        CConfigUtil.setHost(RuntimeEnvironment.getApplication(), "127.0.0.1");
        CConfigUtil.setPort(RuntimeEnvironment.getApplication(), server().socketPort());
        Robolectric.buildService(IMService.class).create();
        // Waits until AppUserData holds the same token as the sign-in.
        waitUntil(() -> Dysso.getToken().equals(AppUserData.getToken()));
        // The object the detail's WebView exposes to scripts under JS_INTERFACE_NAME.
        Object page = shadowOf((android.webkit.WebView) detail.findViewById(R.id.xweb_alert))
                .getJavascriptInterface(AlertDetailActivity.JS_INTERFACE_NAME);
        // remarkUser is found by reflection because the object's class is not named here;
        // setAccessible allows the call even if that class is not public.
        Method remark = page.getClass().getMethod("remarkUser", String.class, String.class);
        remark.setAccessible(true);
        // Called with the arguments a script would pass: user u1 and c1.
        remark.invoke(page, "u1", "c1");
        // Runs the posted work, so the remark screen is started before the next line reads it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent open = shadowOf(detail).getNextStartedActivity();
        AlertUpdateRemarkActivity edit = Robolectric.buildActivity(AlertUpdateRemarkActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.et_alert_remark)).setText("最近在准备考试");
        edit.findViewById(R.id.tv_right).performClick();
        waitUntil(edit::isFinishing);
        // The saved remark is the stored appraise of type warning, holding the typed text and the
        // student id u1.
        JsonObject saved = server().data().find("appraises", "type", "warning");
        assertEquals("最近在准备考试", Data.s(saved, "content"));
        assertEquals("u1", Data.s(saved, "sid"));
    }

    @Test
    public void aWarningHandledByAnotherTeacherCannotBeClaimed() throws Exception {
        // Another teacher's id is set as tid before the list loads.
        warning("w1").addProperty("tid", "u3");
        ListView list = newWarnings();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.bt_submit).performClick();
        // Waits for a showing dialog that has a bt_ok button, the information dialog that the
        // failed claim brings up.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        // The dialog's text ends with the name of the teacher who handled it, and the claim leaves
        // tid unchanged.
        assertTrue(((TextView) info.findViewById(R.id.tv_content)).getText().toString().endsWith("已经被客服小美老师处理"));
        assertEquals("u3", Data.s(warning("w1"), "tid"));
    }

    @Test
    public void aWarningClaimedMeanwhileByAnotherTeacherShowsAsBeingHandled() throws Exception {
        ListView list = newWarnings();
        // while the list is open, another teacher claims the warning
        warning("w1").addProperty("tid", "u3");
        // Status 20 is the claimed status, the same one that claimFirst checks for.
        warning("w1").addProperty("status", 20);
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null);
        // After the dialog is dismissed, a freshly built row must show the warning as being
        // handled, with its button disabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        TextView claim = list.getAdapter().getView(0, null, list).findViewById(R.id.bt_submit);
        assertEquals("处理中", claim.getText().toString());
        assertEquals(false, claim.isEnabled());
    }

    @Test
    public void searchFindsWarningsByStudentOrCourse_anUnknownNameShowsNothing() throws Exception {
        signIn("teacher1", "123456");
        // as the warning messages' search button opens it
        Intent intent = AlertSearchActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "10,20,30");
        final AlertSearchActivity search = Robolectric.buildActivity(AlertSearchActivity.class, intent).setup().get();
        EditText key = search.findViewById(R.id.ed_content);
        key.setText("Java 进阶");
        search.findViewById(R.id.img_search).performClick();
        // The result list appears inside fragment_content once the search has been run.
        waitUntil(() -> first(search.findViewById(R.id.fragment_content), ListView.class) != null
                && first(search.findViewById(R.id.fragment_content), ListView.class).getAdapter() != null);
        // The course search finds exactly one warning.
        assertEquals(1, first(search.findViewById(R.id.fragment_content), ListView.class).getAdapter().getCount());

        key.setText("小红");
        search.findViewById(R.id.img_search).performClick();
        // A name with no warnings shows the no-data layout.
        waitUntil(() -> search.findViewById(R.id.layout_not_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSearchAfterTheScreenIsTurnedShowsOneResultList() throws Exception {
        signIn("teacher1", "123456");
        Intent intent = AlertSearchActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "10,20,30");
        // The controller is kept so the activity can be recreated as on a rotation.
        ActivityController<AlertSearchActivity> screen = Robolectric.buildActivity(AlertSearchActivity.class, intent).setup();
        ((EditText) screen.get().findViewById(R.id.ed_content)).setText("Java 进阶");
        screen.get().findViewById(R.id.img_search).performClick();
        waitUntil(() -> first(screen.get().findViewById(R.id.fragment_content), ListView.class) != null);

        // the screen is turned, and the teacher searches again
        screen.recreate();
        // After recreate, the controller returns the new activity, and only its views are used
        // from here on.
        final AlertSearchActivity search = screen.get();
        ((EditText) search.findViewById(R.id.ed_content)).setText("Java 入门");
        search.findViewById(R.id.img_search).performClick();
        ViewGroup results = search.findViewById(R.id.fragment_content);
        waitUntil(() -> first(results, ListView.class) != null && first(results, ListView.class).getAdapter() != null);
        // Exactly one child: the new search must not show its result beside a result restored from
        // before the recreation.
        assertEquals(1, results.getChildCount());
    }
}
