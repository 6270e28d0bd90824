package com.dy.sdk.utils;

import com.dy.rcp.JobTestBase;
import com.dy.sdk.activity.ReportDetailActivity;
import com.dy.sdk.bean.ActionRecord;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The time a signed-in user stays on a screen is recorded under the user (CollectActionTool)
 * and sent in the background by the upload task RCPApp starts (first run three seconds after the
 * start), after which the local records are cleared.
 */
public class LearnDataJobTest extends JobTestBase {

    @Test
    public void staysOnScreensAreUploadedInBackground() throws Exception {
        signIn("student1", "123456");
        ActivityController<ReportDetailActivity> screen = Robolectric.buildActivity(ReportDetailActivity.class).setup();
        Thread.sleep(20);
        screen.pause();
        ActionRecord[] stays = new Gson().fromJson(CollectActionTool.getJsonNow(), ActionRecord[].class);
        assertEquals(ReportDetailActivity.class.getName(), stays[stays.length - 1].getKey());
        assertEquals("u1", stays[stays.length - 1].getUid());

        // a slow machine may sign in and record only after the task's first run: the next comes
        // five minutes later
        waitUntil(() -> !server().data().where("records", "uid", "u1").isEmpty(), Duration.ofMinutes(15));
        List<JsonObject> records = server().data().where("records", "uid", "u1");
        String sent = records.get(0).get("data").toString();
        assertTrue(sent, sent.contains(ReportDetailActivity.class.getName()));
        waitUntil(() -> CollectActionTool.getJsonNow() == null);
        assertNull(CollectActionTool.getJsonNow());
    }
}
