/*
 * Exercises the course-relationship notices shown by HandleCourseRelationshipActivity. Each test
 * signs a user in and starts IM. It then creates the event on the server, through CourseRoutes or
 * a direct HTTP post of an application form, and opens the only notice. After the agree or reject
 * button is tapped, the test waits for the server's records (invites, courses, forms, enrolments)
 * to change. It also waits for the reject button's text to show the outcome. openTheNotice returns
 * the notice's page only once its buttons are shown, so every tap follows loading.
 */
package com.dy.imsa;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.util.OkHttpHelper;
import com.dy.imsa.ui.activity.HandleCourseRelationshipActivity;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.CourseRoutes;
import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Course notices in the system notices: a team invitation is accepted or refused by the
 * invited user, an offered course is taken over, and a course's owner passes a student's
 * application.
 */
public class ImCourseNoticeJobTest extends ImJobTestBase {

    /** the only notice of the only kind there is, once its page shows its buttons */
    private Activity openTheNotice() throws Exception {
        // The page fills its buttons after loading the notice, so taps wait until the agree button
        // is shown.
        Activity page = openOnlyNotice(HandleCourseRelationshipActivity.class);
        waitFor(() -> page.findViewById(R.id.btn_agree).isShown());
        return page;
    }

    /** teacher1 invites the signed-in student1 to assist with c1; student1 opens the notice */
    private Activity invitation() throws Exception {
        signIn("student1", "123456");
        startIm();
        JsonObject role = new JsonObject();
        // The role grants assistant. The notice shows it as the permission value checked just
        // below.
        role.addProperty("assistant", "1");
        // u2 invites u1 to the team of course c1, with a remark.
        CourseRoutes.inviteToTeam(server(), "u2", "c1", "u1", role, "来帮忙答疑");
        Activity page = openTheNotice();
        assertEquals("课程助教", ((TextView) page.findViewById(R.id.item_permission).findViewById(R.id.tv_value)).getText().toString());
        return page;
    }

    @Test
    public void teamInvitationIsAcceptedFromItsNotice() throws Exception {
        Activity page = invitation();
        page.findViewById(R.id.btn_agree).performClick();
        // The invite addressed to u1 (tuid) turns AGREED, and u1 then appears among the course's
        // assistants.
        waitFor(() -> "AGREED".equals(Data.s(server().data().where("invites", "tuid", "u1").get(0), "status")));
        assertEquals(true, Data.arrHas(Data.arr(server().data().byId("courses", "c1"), "assistants"), "u1"));
        // After an answer, the reject button's text reports the result.
        waitFor(() -> "你已同意该邀请".equals(((Button) page.findViewById(R.id.btn_reject)).getText().toString()));
    }

    @Test
    public void teamInvitationIsRefusedWithAReason() throws Exception {
        Activity page = invitation();
        page.findViewById(R.id.btn_reject).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_dialog_content)).setText("最近没空");
        // The reason dialog's send button is tapped by its label.
        tap(reason.getWindow().getDecorView(), "发送");
        waitFor(() -> "REFUSED".equals(Data.s(server().data().where("invites", "tuid", "u1").get(0), "status")));
        assertEquals("最近没空", Data.s(server().data().where("invites", "tuid", "u1").get(0), "refuseRemark"));
        // Refusing leaves the course's assistants list empty.
        assertEquals(0, Data.arr(server().data().byId("courses", "c1"), "assistants").size());
    }

    @Test
    public void offeredCourseIsTakenOverFromItsNotice() throws Exception {
        signIn("student1", "123456");
        startIm();
        CourseRoutes.offerCourse(server(), "c2", "u1");
        Activity page = openTheNotice();
        page.findViewById(R.id.btn_agree).performClick();
        // Taking the offered course over makes u1 the owner (uid) of c2.
        waitFor(() -> "u1".equals(Data.s(server().data().byId("courses", "c2"), "uid")));
        waitFor(() -> "已接收该课程".equals(((Button) page.findViewById(R.id.btn_reject)).getText().toString()));
    }

    @Test
    public void courseOwnerPassesAnApplicationFromItsNotice() throws Exception {
        signIn("teacher1", "123456");
        startIm();
        String form = "{\"cid\":\"c3\",\"msg\":{\"basic\":{\"姓名\":\"小明\"}}}";
        // The application is posted as student1 with that user's token, outside the UI, so
        // teacher1 gets a notice about course c3.
        Request apply = new Request.Builder().url(server().address("course") + "/usr/api/upsertForm?token=" + tokenOf("student1"))
                .post(RequestBody.create(MediaType.parse("application/json"), form)).build();
        // The call is synchronous, and closing the response releases it.
        OkHttpHelper.getClient().newCall(apply).execute().close();

        Activity page = openTheNotice();
        // The applicant's name from the form's basic fields shows on the notice page.
        assertNotNull(find(page.getWindow().getDecorView(), "小明"));
        page.findViewById(R.id.btn_agree).performClick();
        waitFor(() -> "已同意该申请".equals(((Button) page.findViewById(R.id.btn_reject)).getText().toString()));
        // Passing the application marks the form AGREED and enrols u1 once. The agree button is
        // then gone.
        assertEquals("AGREED", Data.s(server().data().where("forms", "uid", "u1").get(0), "status"));
        assertEquals(1, server().data().where("enrolments", "uid", "u1").size());
        assertEquals(View.GONE, page.findViewById(R.id.btn_agree).getVisibility());
    }
}
