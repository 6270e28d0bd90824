package com.dy.rcp.course;

import com.dy.rcp.module.search.activity.SearchCourseActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * A category of the home page opens the course list of that category (HomeActionUtil builds
 * the intent: title and name the top category, ext the sub tags).
 */
public class CourseBrowseJobTest extends CourseJobTestBase {

    @Test
    public void categoryShowsItsCourses() throws Exception {
        final SearchCourseActivity activity = Robolectric.buildActivity(SearchCourseActivity.class,
                SearchCourseActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "外语", "外语", "{}"))
                .setup().get();
        waitUntil(() -> rows(activity, R.id.fragmentContent) > 0);
        assertEquals(1, rows(activity, R.id.fragmentContent));
    }
}
