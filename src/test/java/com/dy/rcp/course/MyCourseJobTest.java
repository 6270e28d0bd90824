/*
 * Checks the learning tab, tab 1 of the student home. The first test enrols student1 in c1 and c3
 * through learningList, long-presses the first row, picks the dialog's first option and expects
 * one row left on screen and one enrolment of u1 on the server. The second opens the tab signed
 * out, checks that its log-in button starts the login screen, then signs in and expects the button
 * gone and the enrolled course listed.
 */
package com.dy.rcp.course;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning tab lists the courses the student studies; a long press quits one. Logged out
 * it offers the log-in, and after it the courses.
 */
public class MyCourseJobTest extends CourseJobTestBase {

    @Test
    public void learningTabListsCoursesAndQuitsOne() throws Exception {
        final RecyclerView learning = learningList("c1", "c3");
        learning.getChildAt(0).performLongClick();
        chooseOption(0);
        waitUntil(() -> rows(learning) == 1);
        assertEquals(1, server().data().where("enrolments", "uid", "u1").size());
    }

    @Test
    public void learningTabShowsCoursesOnReturnFromLogIn() throws Exception {
        server().data().insert("enrolments", Data.o("uid", "u1", "cid", "c1", "paid", false, "finished", false, "time", 0));
        ActivityController<StudentMainActivity> controller = Robolectric.buildActivity(StudentMainActivity.class).setup();
        StudentMainActivity main = controller.get();
        ((FragmentTabHost) main.findViewById(R.id.main_activity_tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.goLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signIn("student1", "123456");
        // Pausing and resuming the home plays the return from the login screen, which is never
        // built here.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById gives null once goLogin has left the view tree.
        assertNull(main.findViewById(R.id.goLogin));
        final RecyclerView learning = list(((ViewPager) main.findViewById(R.id.viewPager)).getChildAt(0));
        waitUntil(() -> rows(learning) == 1);
    }
}
