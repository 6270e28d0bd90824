package com.dy.rcp.course;

import android.widget.ListView;

import com.dy.rcp.activity.KnowledgeMapActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * J22: the knowledge map of a course's content (opened from the course detail with the content's
 * aid): its points with those under them.
 */
public class KnowledgeMapJobTest extends CourseJobTestBase {

    @Test
    public void knowledgeMapListsThePoints() throws Exception {
        signIn("student1", "123456");
        KnowledgeMapActivity map = Robolectric.buildActivity(KnowledgeMapActivity.class,
                KnowledgeMapActivity.getJumtIntent(RuntimeEnvironment.getApplication(), "c1", "Java 入门")).setup().get();
        final ListView points = (ListView) map.findViewById(R.id.listView);
        waitUntil(() -> points.getAdapter() != null);
        assertEquals(3, points.getAdapter().getCount());
    }
}
