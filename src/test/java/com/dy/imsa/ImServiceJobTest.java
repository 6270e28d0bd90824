/*
 * Checks the message service against the stub server. After sign-in the service reports the
 * connected status and the user's id. An incoming message with no screen open raises a
 * notification, and a message lights the student home's unread dot. Destroying the service leads
 * to a fresh start of IMService. The service, the message helpers and the im field come from
 * ImJobTestBase.
 */
package com.dy.imsa;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dy.imsa.service.IMTaskStatus;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.im.IMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message service connects and logs the signed-in user in, shows new messages as a
 * notification or as the unread dot of the message tab, and starts again after being stopped.
 */
public class ImServiceJobTest extends ImJobTestBase {

    @Test
    public void connectsAndLogsInTheSignedInUser() throws Exception {
        signIn("student1", "123456");
        IMService srv = startIm();
        assertEquals(IMTaskStatus.CON_D, srv.getTaskStatus().getCons());
        assertEquals("u1", srv.getMineId());
    }

    @Test
    public void messageWithNoScreenOpenIsNotified() throws Exception {
        studentReceivesFromTeacher("u1", "明天交作业");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the presence of a notification is polled for, not its content.
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void messageLightsTheUnreadDotOfTheMessageTab() throws Exception {
        signIn("student1", "123456");
        startIm();
        ActivityController<StudentMainActivity> main = Robolectric.buildActivity(StudentMainActivity.class).setup();
        // messageSpot is read by reflection; the same View object is then polled for its
        // visibility.
        View dot = ReflectionHelpers.getField(main.get(), "messageSpot");
        // Checking GONE first shows that the dot lights because of the message sent next, not from
        // earlier state.
        assertEquals(View.GONE, dot.getVisibility());
        sendAs("teacher1", "u1", 0, "明天交作业");
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        // The activity is taken through its full lifecycle so it does not stay resumed after the
        // test.
        main.pause().stop().destroy();
    }

    @Test
    public void stoppedServiceStartsAgain() throws Exception {
        signIn("student1", "123456");
        startIm();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // the start at the app's launch
        }
        // The service is destroyed directly, and the field is cleared so the base class does not
        // use it again.
        im.destroy();
        im = null;
        // The queue was emptied above, so the intent read here can only come from the destroy.
        Intent again = shadowOf(app).getNextStartedService();
        assertNotNull(again);
        assertEquals(IMService.class.getName(), again.getComponent().getClassName());
    }
}
