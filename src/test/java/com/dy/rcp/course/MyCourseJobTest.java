package com.dy.rcp.course;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * J19: the learning tab lists the courses the student studies; a long press quits one.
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
}
