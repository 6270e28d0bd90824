/*
 * Drives the complaint flow end to end against the test server. openForm signs in a student and
 * enrols them in course c1 through the course API. It then walks from the settings screen to the
 * complaint list and its add menu, and builds the form from the intent that menu queued. pick runs
 * each picker screen by hand and returns its result to the form. The two tests either submit a
 * reason and check both the stored report and the refreshed list, or submit a blank reason and
 * check that nothing is sent.
 */
package com.dy.rcp.complaints;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.util.OkHttpHelper;
import com.dy.rcp.JobTestBase;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.activity.SettingActivity;
import com.dy.rcp.module.usr.complaints.activity.ActivityComplaintsList;
import com.dy.rcp.module.usr.complaints.activity.ActivitySelectCourseTeach;
import com.dy.rcp.module.usr.complaints.activity.ActivitySelectUsrCourse;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;
import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the settings of the Me tab, "my complaints" lists the student's complaints; a new one
 * picks one of the student's courses and its teacher, gives a reason and is submitted.
 */
public class ComplaintsJobTest extends JobTestBase {

    /** student1, enrolled in c1 (taught by teacher1), on the complaint form opened from the list */
    private Activity list;
    /**
     * The intent the list's add menu started, kept so the form's outcome can later be delivered to
     * the list for that same request.
     */
    private Intent addIntent;

    private Activity openForm() throws Exception {
        signIn("student1", "123456");
        // Enrols the student in c1 directly over HTTP with the sign-in token, so the course picker
        // has a course to show; the response is only closed, not checked.
        String join = server().address("course") + "/usr/api/joinCourse?cid=c1&token=" + Dysso.getToken();
        OkHttpHelper.getClient().newCall(new Request.Builder().url(join).build()).execute().close();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.item_feedback).performClick();
        // Robolectric does not launch started activities, so each screen is built by hand from the
        // intent the previous one queued.
        Intent complaints = shadowOf(setting).getNextStartedActivity();
        assertEquals(ActivityComplaintsList.class.getName(), complaints.getComponent().getClassName());
        list = Robolectric.buildActivity(ActivityComplaintsList.class, complaints).setup().get();
        shadowOf(list).clickMenuItem(R.id.menuAdd);
        addIntent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(CommonFragmentActivity.class, addIntent).setup().get();
    }

    /** picks a row in the picker that the form starts on a tap of view id, and hands its answer back */
    private void pick(Activity form, int id, Class<? extends Activity> picker, String row) throws Exception {
        form.findViewById(id).performClick();
        // The picker must be the activity the tap started, or the assert fails before anything is
        // built from the intent.
        Intent start = shadowOf(form).getNextStartedActivity();
        assertEquals(picker.getName(), start.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(picker, start).setup().get();
        // The row appears only after the picker's data loads, so the tap has to wait for it.
        waitUntil(() -> find(page.getWindow().getDecorView(), row) != null);
        tap(page.getWindow().getDecorView(), row);
        // Picking a row finishes the picker; its result code and intent are then handed to the
        // form as the system would return them.
        assertTrue(page.isFinishing());
        shadowOf(form).receiveResult(start, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private Activity formWithCourseAndTeacher() throws Exception {
        Activity form = openForm();
        pick(form, R.id.item_select_course, ActivitySelectUsrCourse.class, "Java 入门");
        // Each pick is checked on the form's text view, so a lost result fails here rather than at
        // submit.
        assertEquals("Java 入门", ((TextView) form.findViewById(R.id.tv_feedback_course)).getText().toString());
        pick(form, R.id.item_select_object, ActivitySelectCourseTeach.class, "王老师");
        assertEquals("王老师", ((TextView) form.findViewById(R.id.tv_feedback_object)).getText().toString());
        return form;
    }

    @Test
    public void complaintAboutACourseTeacherIsSubmittedAndListed() throws Exception {
        Activity form = formWithCourseAndTeacher();
        // Ticks a preset reason; the free text goes into a separate field.
        tap(form.getWindow().getDecorView(), "答疑不及时");
        ((EditText) form.findViewById(R.id.et_other_reason)).setText("提问三天没人回");
        shadowOf(form).clickMenuItem(R.id.submit);
        waitUntil(form::isFinishing);

        // The report is found by the student's uid u1; tid u2 is the chosen teacher and text holds
        // the preset reason, while the free text is checked later on the list.
        JsonObject stored = server().data().where("reports", "uid", "u1").get(0);
        assertEquals("complain", Data.s(stored, "type"));
        assertEquals("u2", Data.s(stored, "tid"));
        assertEquals("答疑不及时", Data.s(stored, "text"));
        // Hands RESULT_OK for the add request to the list, as if the form had returned it, before
        // the list is searched for the new complaint.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        View root = list.getWindow().getDecorView();
        // Both the course name and the teacher name must be shown before the status and free text
        // of the row are read.
        waitUntil(() -> find(root, "Java 入门") != null && find(root, "王老师") != null);
        assertEquals("处理中", ((TextView) list.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("提问三天没人回", ((TextView) list.findViewById(R.id.tv_other)).getText().toString());
    }

    @Test
    public void complaintWithoutReasonIsRefusedBeforeSending() throws Exception {
        Activity form = formWithCourseAndTeacher();
        ((EditText) form.findViewById(R.id.et_other_reason)).setText("   ");
        shadowOf(form).clickMenuItem(R.id.submit);

        assertEquals("请选择投诉原因", ShadowToast.getTextOfLatestToast());
        // The form stays open and no report reaches the server, so the refusal happens before any
        // request.
        assertFalse(form.isFinishing());
        assertTrue(server().data().where("reports", "uid", "u1").isEmpty());
    }
}
