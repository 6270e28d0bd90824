package com.dy.rcp.course;

import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: an enrolled student goes from the course's detail to its contents and opens the
 * directory: the chapters with their sections.
 */
public class CourseStudyJobTest extends CourseJobTestBase {

    @Test
    public void enrolledStudentOpensContentsAndDirectory() throws Exception {
        signIn("student1", "123456");
        server().data().insert("enrolments", Data.o("uid", "u1", "cid", "c1", "paid", false, "finished", false));
        final NewlyCourseDetailActivity detail = Robolectric.buildActivity(NewlyCourseDetailActivity.class,
                NewlyCourseDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "Java 入门", "c1")).setup().get();
        final Button go = (Button) detail.findViewById(R.id.newly_course_buy);
        waitUntil(() -> detail.getString(R.string.goToLearn).equals(go.getText().toString()));
        go.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseContentActivity.class.getName(), next.getComponent().getClassName());

        CourseContentActivity content = Robolectric.buildActivity(CourseContentActivity.class, next).setup().get();
        content.findViewById(R.id.rela_directory).performClick();
        final ExpandableListView directory = (ExpandableListView) content.findViewById(R.id.explist_directory);
        waitUntil(() -> directory.getExpandableListAdapter() != null);
        ExpandableListAdapter chapters = directory.getExpandableListAdapter();
        assertEquals(1, chapters.getGroupCount());
        assertEquals(1, chapters.getChildrenCount(0));
    }
}
