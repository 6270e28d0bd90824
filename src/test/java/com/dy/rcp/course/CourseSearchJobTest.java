package com.dy.rcp.course;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dy.kxmodule.module.search.activity.KxSearchCommonActivity;
import com.dy.kxmodule.module.search.helper.KxSearchHistoryTagHelper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.module.search.util.HotTagsUtil;
import com.dy.rcpsdk.R;

import org.junit.Test;

import java.util.Iterator;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search box of the home tab opens the search screen with the hot words; a keyword
 * searched there lists the matching courses.
 */
public class CourseSearchJobTest extends CourseJobTestBase {

    @Test
    public void keywordFromHomeListsMatchingCourses() throws Exception {
        waitUntil(() -> HotTagsUtil.getHotTags().contains("Java"));
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.toolbarInput).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KxSearchCommonActivity.class.getName(), next.getComponent().getClassName());

        final KxSearchCommonActivity search = Robolectric.buildActivity(KxSearchCommonActivity.class, next).setup().get();
        EditText input = ((KxToolbar) search.findViewById(R.id.kxToolbar)).getInputView();
        input.setText("英语");
        // the robolectric activity reports its focus only when told
        shadowOf(search).setCurrentFocus(input);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows(search, R.id.fragmentContent) > 0);
        assertEquals(1, rows(search, R.id.fragmentContent));
        // the keyword goes into the search history of the home search
        Iterator<String> history = KxSearchHistoryTagHelper.getHistorys(search, "FragmentCoursesSearchHome");
        assertEquals("英语", history.next());
    }
}
