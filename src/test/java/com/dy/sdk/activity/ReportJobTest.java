/*
 * Sends reports from ReportActivity as a signed-in student and checks what the server stores.
 * openReport builds the intent for post d1 of type discuss. pickFirstReasonAndSend selects the
 * first reason row and presses send. reports reads the server's stored reports for d1. The tests
 * cover a post report, a chat report of user u2 that carries message ids, sending with no reason,
 * a second report of the same post, and opening the notice screen.
 */
package com.dy.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.JobTestBase;
import com.dy.sdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reporting a learning-circle post (the intent the post's copy/delete/report menu builds):
 * pick a reason, send, and the report reaches the server.
 */
public class ReportJobTest extends JobTestBase {

    /** the report screen as CopyDelReportPopupWindow opens it for post d1 */
    private ReportActivity openReport() {
        Intent intent = ReportActivity.getJumpIntent(Dysso.getToken(), "d1", RuntimeEnvironment.getApplication(), "discuss");
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    private String pickFirstReasonAndSend(ReportActivity report) {
        ListView list = report.findViewById(R.id.listView);
        // populateItems makes the ListView create its child views; without it getChildAt(0)
        // returns null.
        shadowOf(list).populateItems();
        // The reason text is read before the click so the caller can compare it with the text the
        // server stores.
        String reason = ((TextView) list.getChildAt(0).findViewById(R.id.tv_1)).getText().toString();
        list.performItemClick(list.getChildAt(0), 0, 0);
        report.findViewById(R.id.bt_send).performClick();
        return reason;
    }

    private List<JsonObject> reports() {
        return server().data().where("reports", "tid", "d1");
    }

    @Test
    public void pickedReasonIsReported() throws Exception {
        signIn("student1", "123456");
        ReportActivity report = openReport();
        String reason = pickFirstReasonAndSend(report);

        // The screen finishes as soon as send is pressed, before the server answers, so the
        // success toast and the stored record are waited for.
        assertTrue(report.isFinishing());
        waitUntil(() -> report.getString(R.string.reportSucceed).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = reports().get(0);
        assertEquals("u1", Data.s(stored, "uid"));
        assertEquals("discuss", Data.s(stored, "type"));
        assertEquals(reason, Data.s(stored, "text"));
    }

    @Test
    public void chatReportCarriesTheLastMessages() throws Exception {
        signIn("student1", "123456");
        // as ThirdUtil.startReportActivity opens it from a chat with user u2
        Intent intent = ReportActivity.getJumpIntent(Dysso.getToken(), "u2", RuntimeEnvironment.getApplication(),
                Arrays.asList("m1", "m2"), ReportActivity.TYPE_USR);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, report.findViewById(R.id.text_message).getVisibility());
        pickFirstReasonAndSend(report);

        waitUntil(() -> !server().data().where("reports", "tid", "u2").isEmpty());
        JsonObject stored = server().data().where("reports", "tid", "u2").get(0);
        assertEquals("user", Data.s(stored, "type"));
        // The message ids reach the server as a JSON object whose data array holds them in order.
        assertEquals("{\"data\":[\"m1\",\"m2\"]}", Data.s(stored, "ext"));
    }

    @Test
    public void sendingWithoutReasonIsRefused() throws Exception {
        signIn("student1", "123456");
        ReportActivity report = openReport();
        report.findViewById(R.id.bt_send).performClick();

        // With no reason picked, the screen stays open, shows a toast and sends nothing, so no
        // report is stored.
        assertFalse(report.isFinishing());
        assertEquals(report.getString(R.string.selectReportContent), ShadowToast.getTextOfLatestToast());
        assertTrue(reports().isEmpty());
    }

    @Test
    public void secondReportOfSamePostIsToldAlreadyReported() throws Exception {
        signIn("student1", "123456");
        pickFirstReasonAndSend(openReport());
        // Waiting for the first record to be stored means the second send reaches a server that
        // already holds a report for d1.
        waitUntil(() -> reports().size() == 1);
        ReportActivity again = openReport();
        pickFirstReasonAndSend(again);

        waitUntil(() -> again.getString(R.string.itSBeenReported).equals(ShadowToast.getTextOfLatestToast()));
        // The refused second report adds no record, so the count stays at 1.
        assertEquals(1, reports().size());
    }

    @Test
    public void noticeOpensFromReportScreen() throws Exception {
        signIn("student1", "123456");
        ReportActivity report = openReport();
        report.findViewById(R.id.tv_reportDetail).performClick();

        Intent next = shadowOf(report).getNextStartedActivity();
        ReportDetailActivity notice = Robolectric.buildActivity(ReportDetailActivity.class, next).setup().get();
        assertEquals(notice.getString(R.string.reportDetailText),
                ((TextView) notice.findViewById(R.id.tv_1)).getText().toString());
    }
}
