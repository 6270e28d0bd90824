package com.dy.imsa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.util.OkHttpHelper;
import com.dy.imsa.im.IMSystemMsgActivity;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.ui.activity.HandleCourseRelationshipActivity;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.CourseRoutes;
import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J52: course notices in the system notices: a team invitation is accepted or refused by the
 * invited user, an offered course is taken over, and a course's owner passes a student's
 * application.
 */
public class ImCourseNoticeJobTest extends ImJobTestBase {

    /** the only notice of the only kind there is, opened from the message tab's "系统通知" */
    private Activity openTheNotice() throws Exception {
        Fragment tab = openMessageTab();
        ListView recent = (ListView) tab.getView().findViewById(R.id.msl_ms);
        waitFor(() -> position(recent, "系统通知") >= 0);
        int at = position(recent, "系统通知");
        recent.performItemClick(recent.getAdapter().getView(at, null, recent), at, 0);
        Intent kinds = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(IMSystemMsgActivity.class.getName(), kinds.getComponent().getClassName());
        Activity kindsPage = Robolectric.buildActivity(IMSystemMsgActivity.class, kinds).setup().get();
        ListView kindList = (ListView) kindsPage.findViewById(R.id.list_view);
        waitFor(() -> kindList.getAdapter().getCount() == 1);
        kindList.performItemClick(kindList.getAdapter().getView(0, null, kindList), 0, 0);
        Activity notices = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(kindsPage).getNextStartedActivity()).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent handle = shadowOf(notices).getNextStartedActivity();
        assertEquals(HandleCourseRelationshipActivity.class.getName(), handle.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(HandleCourseRelationshipActivity.class, handle).setup().get();
        waitFor(() -> page.findViewById(R.id.btn_agree).isShown());
        return page;
    }

    /** teacher1 invites the signed-in student1 to assist with c1; student1 opens the notice */
    private Activity invitation() throws Exception {
        signIn("student1", "123456");
        startIm();
        JsonObject role = new JsonObject();
        role.addProperty("assistant", "1");
        CourseRoutes.inviteToTeam(server(), "u2", "c1", "u1", role, "来帮忙答疑");
        Activity page = openTheNotice();
        assertEquals("课程助教", ((TextView) page.findViewById(R.id.item_permission).findViewById(R.id.tv_value)).getText().toString());
        return page;
    }

    @Test
    public void teamInvitationIsAcceptedFromItsNotice() throws Exception {
        Activity page = invitation();
        page.findViewById(R.id.btn_agree).performClick();
        waitFor(() -> "AGREED".equals(Data.s(server().data().where("invites", "tuid", "u1").get(0), "status")));
        assertEquals(true, Data.arrHas(Data.arr(server().data().byId("courses", "c1"), "assistants"), "u1"));
        waitFor(() -> "你已同意该邀请".equals(((Button) page.findViewById(R.id.btn_reject)).getText().toString()));
    }

    @Test
    public void teamInvitationIsRefusedWithAReason() throws Exception {
        Activity page = invitation();
        page.findViewById(R.id.btn_reject).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_dialog_content)).setText("最近没空");
        tap(reason.getWindow().getDecorView(), "发送");
        waitFor(() -> "REFUSED".equals(Data.s(server().data().where("invites", "tuid", "u1").get(0), "status")));
        assertEquals("最近没空", Data.s(server().data().where("invites", "tuid", "u1").get(0), "refuseRemark"));
        assertEquals(0, Data.arr(server().data().byId("courses", "c1"), "assistants").size());
    }

    @Test
    public void offeredCourseIsTakenOverFromItsNotice() throws Exception {
        signIn("student1", "123456");
        startIm();
        CourseRoutes.offerCourse(server(), "c2", "u1");
        Activity page = openTheNotice();
        page.findViewById(R.id.btn_agree).performClick();
        waitFor(() -> "u1".equals(Data.s(server().data().byId("courses", "c2"), "uid")));
        waitFor(() -> "已接收该课程".equals(((Button) page.findViewById(R.id.btn_reject)).getText().toString()));
    }

    @Test
    public void courseOwnerPassesAnApplicationFromItsNotice() throws Exception {
        signIn("teacher1", "123456");
        startIm();
        String form = "{\"cid\":\"c3\",\"msg\":{\"basic\":{\"姓名\":\"小明\"}}}";
        Request apply = new Request.Builder().url(server().address("course") + "/usr/api/upsertForm?token=" + tokenOf("student1"))
                .post(RequestBody.create(MediaType.parse("application/json"), form)).build();
        OkHttpHelper.getClient().newCall(apply).execute().close();

        Activity page = openTheNotice();
        assertNotNull(find(page.getWindow().getDecorView(), "小明"));
        page.findViewById(R.id.btn_agree).performClick();
        waitFor(() -> "已同意该申请".equals(((Button) page.findViewById(R.id.btn_reject)).getText().toString()));
        assertEquals("AGREED", Data.s(server().data().where("forms", "uid", "u1").get(0), "status"));
        assertEquals(1, server().data().where("enrolments", "uid", "u1").size());
        assertEquals(View.GONE, page.findViewById(R.id.btn_agree).getVisibility());
    }
}
