package com.dy.rcp.course;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dy.rcp.activity.KnowledgeMapActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course detail shows the knowledge row of a course with points; it opens the knowledge
 * map of the course's content (its aid): its points with those under them.
 */
public class KnowledgeMapJobTest extends CourseJobTestBase {

    @Test
    public void knowledgeRowOpensTheMapOfThePoints() throws Exception {
        signIn("student1", "123456");
        NewlyCourseDetailActivity detail = Robolectric.buildActivity(NewlyCourseDetailActivity.class,
                NewlyCourseDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "Java 入门", "c1")).setup().get();
        final View row = detail.findViewById(R.id.knowledge_layout);
        waitUntil(row::isShown);
        row.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        KnowledgeMapActivity map = Robolectric.buildActivity(KnowledgeMapActivity.class, next).setup().get();
        final ListView points = (ListView) map.findViewById(R.id.listView);
        waitUntil(() -> points.getAdapter() != null);
        assertEquals(3, points.getAdapter().getCount());
    }
}
