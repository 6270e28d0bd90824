/*
 * Walks the course detail screen against the test server for c1 (free), c2 (paid) and c3, which is
 * made to check its students by editing its stored record. open signs in as student1 and waits for
 * the buy button's label to start with an expected prefix. That prefix shows both that the course
 * has loaded and which join path it offers. enrolment scans u1's enrolments for a course id, so
 * tests can see whether a join was stored. Other tests edit course or appraisal records before
 * opening, then check the certification pager and the appraisal tab.
 */
package com.dy.rcp.course;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dy.rcp.activity.CourseValidateActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcpsdk.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A course's detail page; a free course is joined with one tap, a course that checks its
 * students takes an application form first, and a paid one goes to the order; the organisations
 * that certify it page two to a page; its appraisal tab lists the appraisals with their teacher
 * replies.
 */
public class CourseEnrolJobTest extends CourseJobTestBase {

    /** opens the course's detail and waits until its button shows a label starting with label */
    private NewlyCourseDetailActivity open(String cid, final String label) throws Exception {
        signIn("student1", "123456");
        final NewlyCourseDetailActivity detail = Robolectric.buildActivity(NewlyCourseDetailActivity.class,
                NewlyCourseDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "", cid)).setup().get();
        final Button buy = (Button) detail.findViewById(R.id.newly_course_buy);
        // The label is set once the course loads, so matching its prefix proves the load and the
        // join path, such as a price sign for a paid course.
        waitUntil(() -> buy.getText().toString().startsWith(label));
        return detail;
    }

    private JsonObject enrolment(String cid) {
        // Linear scan of u1's enrolments; returns null when none has this cid.
        for (JsonObject e : server().data().where("enrolments", "uid", "u1")) {
            if (cid.equals(Data.s(e, "cid"))) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void freeCourseJoinsAndOpensItsContents() throws Exception {
        final NewlyCourseDetailActivity detail = open("c1", "免费学习");
        final Button buy = (Button) detail.findViewById(R.id.newly_course_buy);
        buy.performClick();
        // Joining stores the enrolment and turns the label into the go-to-learn string; both are
        // awaited before the started intent is read.
        waitUntil(() -> enrolment("c1") != null && detail.getString(R.string.goToLearn).equals(buy.getText().toString()));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.dy.rcp.activity.CourseContentActivity", next.getComponent().getClassName());
    }

    @Test
    public void paidCourseGoesToTheOrderWithoutJoining() throws Exception {
        NewlyCourseDetailActivity detail = open("c2", "￥");
        detail.findViewById(R.id.newly_course_buy).performClick();
        // Runs pending main-thread tasks so the order screen's start is queued before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.dy.rcp.activity.OrderVerifyActivity", next.getComponent().getClassName());
        // No enrolment for c2, so going to the order does not join the course.
        assertNull(enrolment("c2"));
    }

    @Test
    public void checkedCourseTakesTheFormAndWaitsForReview() throws Exception {
        JsonObject c3 = server().data().byId("courses", "c3");
        // The stored record is changed before open, so the detail reads joinMode 9 and one
        // required string field and offers an application.
        c3.addProperty("joinMode", 9);
        c3.add("validates", new JsonParser().parse("[{\"key\":\"姓名\",\"value\":\"string\"}]"));
        NewlyCourseDetailActivity detail = open("c3", "申请学习");
        detail.findViewById(R.id.newly_course_buy).performClick();
        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseValidateActivity.class.getName(), form.getComponent().getClassName());

        final CourseValidateActivity validate = Robolectric.buildActivity(CourseValidateActivity.class, form).setup().get();
        // an empty field is refused before any request
        validate.findViewById(R.id.btn_confirm).performClick();
        // The toast names the empty field, and no form row reaches the server.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server().data().where("forms", "cid", "c3").isEmpty());

        // Each form field is a child row of this layout; the first row is the only field here.
        LinearLayout rows = (LinearLayout) validate.findViewById(R.id.ll_course_validate);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_value)).setText("小明");
        validate.findViewById(R.id.btn_confirm).performClick();
        waitUntil(validate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
        // The form returns joinMode 5 to the detail in its result intent.
        assertEquals(5, shadowOf(validate).getResultIntent().getIntExtra("joinMode", -1));
        assertEquals(1, server().data().where("forms", "cid", "c3").size());
    }

    @Test
    public void everyCertifyingOrganisationHasItsPage() throws Exception {
        // three organisations certify c1, two to a page: its teacher, the third, is on the second
        server().data().byId("courses", "c1").add("auth", new JsonParser().parse("[{\"orgId\":\"o1\",\"status\":\"NORMAL\"},"
                + "{\"orgId\":\"o2\",\"status\":\"NORMAL\"},{\"orgId\":\"u2\",\"status\":\"NORMAL\"}]"));
        NewlyCourseDetailActivity detail = open("c1", "免费学习");
        final ViewPager pages = (ViewPager) detail.findViewById(R.id.approceViewPager);
        // Three organisations at two to a page give two pages.
        assertEquals(2, pages.getAdapter().getCount());
        // The test moves to the second page and waits for the teacher's certification text to
        // appear there.
        pages.setCurrentItem(1);
        waitUntil(() -> find(pages, "王老师认证") != null);
    }

    @Test
    public void appraisalTabShowsTheTeacherReplies() throws Exception {
        // Adds two u2 replies to fixture appraisal ap1; all three texts must then be found under
        // the pager.
        JsonArray contents = Data.arr(server().data().byId("appraises", "ap1"), "contents");
        contents.add(Data.o("uid", "u2", "text", "谢谢，继续加油", "time", 1700001100000L));
        contents.add(Data.o("uid", "u2", "text", "第二章有练习题", "time", 1700001200000L));
        NewlyCourseDetailActivity detail = open("c1", "免费学习");
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_course);
        // Index 2 of the course pager is the appraisal tab.
        pager.setCurrentItem(2);
        waitUntil(() -> find(pager, "讲得很清楚") != null);
        assertNotNull(find(pager, "谢谢，继续加油"));
        assertNotNull(find(pager, "第二章有练习题"));
    }
}
