/*
 * Signs in, starts the IM service, opens the study group screen and waits for its first ListView
 * to show a group, then checks there is exactly one, clicks it and expects the screen to finish
 * and start the IM chat.
 */
package com.dy.rcp.course;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dy.imsa.ImJobTestBase;
import com.dy.imsa.im.IMStudyGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The study groups of the contacts tab list the groups the student is in; one opens its
 * group chat.
 */
public class StudyGroupJobTest extends ImJobTestBase {

    /**
     * Counts data rows only: a HeaderViewListAdapter, which a ListView uses once it has headers or
     * footers, is unwrapped, so one header and one group give 1, not 2; -1 means no adapter yet.
     */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? -1 : adapter.getCount();
    }

    @Test
    public void myGroupsAreListedAndOneOpensItsChat() throws Exception {
        signIn("student1", "123456");
        // the message service, running after the log-in, gives the IM screens the session
        startIm();
        IMStudyGroupActivity groups = Robolectric.buildActivity(IMStudyGroupActivity.class).setup().get();
        waitUntil(() -> first(groups.getWindow().getDecorView(), ListView.class) != null
                && rows(first(groups.getWindow().getDecorView(), ListView.class)) > 0);
        ListView list = first(groups.getWindow().getDecorView(), ListView.class);
        assertEquals(1, rows(list));
        // Header rows take the first positions, so the header count is the position of the first
        // group.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        assertTrue(groups.isFinishing());
        // The screen is already finishing when the chat start may still be pending; peek leaves
        // the intent in place for the check below.
        waitUntil(() -> shadowOf(groups).peekNextStartedActivity() != null);
        assertEquals("com.dy.imsa.im.IMChatActivity", shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }
}
