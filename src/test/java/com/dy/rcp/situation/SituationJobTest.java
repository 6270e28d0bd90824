/*
 * Walks a signed-in teacher from the course list of TeacherMainActivity to SituationClassActivity
 * and then to SituationStudentActivity, checking the rows each screen shows. Each click's started
 * intent is captured through Robolectric's shadow and used to build the next screen by hand. The
 * rows helper waits for a list to reach an exact size and lays it out, so that row and text can
 * read its view holders. classStudents is the shared path for two tests. The rotation test
 * recreates each screen and counts the fragments in fragmentLayout. The QUIT test changes the
 * server's student record before any screen loads it.
 */
package com.dy.rcp.situation;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dy.rcp.JobTestBase;
import com.dy.imsa.ui.activity.GuideStudyActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.activity.situation.activity.SituationClassActivity;
import com.dy.rcp.activity.situation.activity.SituationStudentActivity;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning situation of a teacher, from TeacherMainActivity's first tab: the courses the
 * teacher teaches, a course's classes, a class's students.
 */
public class SituationJobTest extends JobTestBase {

    /** the list of a DataSwipeRecyclerView (id dataList) under root, once it has n rows */
    private RecyclerView rows(Activity activity, final int n) throws Exception {
        // The wait compares with an exact count, so n must equal the adapter's final size; a list
        // that grows past n never satisfies it.
        final RecyclerView list = first(activity.findViewById(R.id.dataList), RecyclerView.class);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        // Measuring and laying out at a fixed 1080x1920 creates the child view holders. Without
        // this, findViewHolderForAdapterPosition in row returns null and the caller fails with a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Only positions that were laid out by rows have a holder, so the tests ask only for rows
        // that fit on the 1920-pixel screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the students of class cl1 of course c1, as the class list opens them */
    private SituationStudentActivity classStudents() throws Exception {
        signIn("teacher1", "123456");
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        // There are three courses, newest first, so index 2 is the oldest, Java 入门, which is the
        // one this path follows.
        RecyclerView courses = rows(main, 3);
        // newest first: 商务英语, Java 进阶, Java 入门
        assertEquals("商务英语", text(row(courses, 0), R.id.tvTitle));
        assertEquals("角色：课程拥有者", text(row(courses, 0), R.id.tvRole));
        View first = row(courses, 2);
        assertEquals("Java 入门", text(first, R.id.tvTitle));
        assertEquals("角色：课程拥有者、班级老师", text(first, R.id.tvRole));
        // Robolectric records the started activity instead of launching it, so the next started
        // intent is read and the class screen is built from it.
        first.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SituationClassActivity.class.getName(), open.getComponent().getClassName());

        SituationClassActivity classes = Robolectric.buildActivity(SituationClassActivity.class, open).setup().get();
        RecyclerView classRows = rows(classes, 1);
        assertEquals("Java 一班", text(row(classRows, 0), R.id.tvCoursesName));
        row(classRows, 0).performClick();
        Intent students = shadowOf(classes).getNextStartedActivity();
        // The class row passes its class id under the extra clsId; cl1 is the class whose students
        // the next screen lists.
        assertEquals("cl1", students.getStringExtra("clsId"));
        return Robolectric.buildActivity(SituationStudentActivity.class, students).setup().get();
    }

    @Test
    public void teacherGoesFromCoursesToClassesToStudents() throws Exception {
        SituationStudentActivity students = classStudents();
        RecyclerView rows = rows(students, 1);
        assertEquals("状态：学习中", text(row(rows, 0), R.id.tvStatus));
        row(rows, 0).performClick();
        Intent guide = shadowOf(students).getNextStartedActivity();
        assertEquals(GuideStudyActivity.class.getName(), guide.getComponent().getClassName());
        // The uid is the student's and the cid c1 is the course clicked two screens back, so the
        // course id must travel through both the class and the student intents.
        assertEquals("u1", guide.getStringExtra("uid"));
        assertEquals("c1", guide.getStringExtra("cid"));
    }

    /** the fragments that a screen holds in its list container */
    private static int lists(FragmentActivity screen) {
        // Only fragments placed in the fragmentLayout container are counted. A screen that adds
        // its list again in onCreate after a recreate would count 2 here.
        int n = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            n += f.getId() == R.id.fragmentLayout ? 1 : 0;
        }
        return n;
    }

    @Test
    public void rotatedClassAndStudentScreensKeepOneList() throws Exception {
        signIn("teacher1", "123456");
        ActivityController<SituationClassActivity> classes = Robolectric.buildActivity(SituationClassActivity.class,
                SituationClassActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "c1", "Java 入门")).setup();
        rows(classes.get(), 1);
        // recreate destroys the activity and rebuilds it from saved state, as a rotation does, and
        // the fragment manager restores its fragments.
        classes.recreate();
        assertEquals(1, lists(classes.get()));
        // classes.get() is now the new instance with a new view tree, so its list is waited for
        // and laid out again before a row is clicked.
        row(rows(classes.get(), 1), 0).performClick();

        ActivityController<SituationStudentActivity> students = Robolectric.buildActivity(SituationStudentActivity.class,
                shadowOf(classes.get()).getNextStartedActivity()).setup();
        rows(students.get(), 1);
        students.recreate();
        assertEquals(1, lists(students.get()));
    }

    @Test
    public void aStudentWhoLeftTheCourseIsNotOpened() throws Exception {
        // Editing the record before classStudents runs means the student list is loaded with
        // status QUIT from the start.
        JsonObject record = server().data().find("classes", "gid", "cl1")
                .getAsJsonArray("students").get(0).getAsJsonObject();
        record.addProperty("status", "QUIT");
        SituationStudentActivity students = classStudents();
        RecyclerView rows = rows(students, 1);
        assertEquals("状态：已退出", text(row(rows, 0), R.id.tvStatus));
        row(rows, 0).performClick();
        // A null next intent means that tapping the exited student started no activity.
        assertNull(shadowOf(students).getNextStartedActivity());
    }
}
