package com.dy.imsa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dy.imsa.bean.AddressChild;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.im.IMContactsActivity;
import com.dy.imsa.im.IMContactsAdapter;
import com.dy.imsa.im.IMCourseGroupActivity;
import com.dy.imsa.im.IMSearchActivity;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.util.AppUserData;
import com.dy.rcpsdk.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address book from the message tab's contacts button: friends and course groups, and
 * its search; the favourites list with the A-Z bar; the course groups, paged as they scroll.
 */
public class ImContactsJobTest extends ImJobTestBase {

    /** the screen that an item of the message tab's contacts menu opens */
    protected Activity openFromContactsMenu(String item) {
        Fragment tab = openMessageTab();
        tab.getView().findViewById(R.id.img_right).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CommonFragmentActivity.class, next).setup().get();
    }

    static List<String> titles(ExpandableListView list) {
        List<String> out = new ArrayList<String>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                Object child = a.getChild(g, c);
                if (child instanceof AddressChild) {
                    out.add(((AddressChild) child).getTitle());
                }
            }
        }
        return out;
    }

    @Test
    public void addressBookListsFriendsAndCourseGroups() throws Exception {
        signIn("student1", "123456");
        startIm();
        Activity book = openFromContactsMenu("通讯录");
        ExpandableListView list = (ExpandableListView) book.findViewById(R.id.list_view);
        waitFor(() -> titles(list).contains("王老师"));
        assertTrue(titles(list).toString(), titles(list).contains("Java 学习群"));
    }

    @Test
    public void addressBookIsSearched() throws Exception {
        signIn("student1", "123456");
        startIm();
        Activity book = openFromContactsMenu("通讯录");
        book.findViewById(R.id.im_btn_search).performClick();
        Intent search = shadowOf(book).getNextStartedActivity();
        assertEquals(IMSearchActivity.class.getName(), search.getComponent().getClassName());
        Activity searchPage = Robolectric.buildActivity(IMSearchActivity.class, search).setup().get();
        ((EditText) searchPage.findViewById(R.id.im_et_search)).setText("学习");
        searchPage.findViewById(R.id.item_search_key).performClick();
        ExpandableListView found = (ExpandableListView) searchPage.findViewById(R.id.list_view);
        waitFor(() -> titles(found).contains("Java 学习群"));
        assertFalse(titles(found).contains("王老师"));
    }

    /** the address book's answer is a failure (the session ended), and its retry gets no answer in time */
    @Test
    public void addressBookRetryThatGetsNoAnswerOffersTheRetryAgain() throws Exception {
        signIn("student1", "123456");
        startIm();
        server().data().logout(AppUserData.getToken());
        Activity book = openFromContactsMenu("通讯录");
        View retry = book.findViewById(R.id.no_internet);
        waitFor(retry::isShown);
        // the stand-in answers no request while its data is held, so the retry's request times out
        synchronized (server().data()) {
            retry.performClick();
            assertTrue(book.findViewById(R.id.loading).isShown());
            waitFor(retry::isShown);
        }
    }

    @Test
    public void favouritesAreListedUnderTheirLetters() throws Exception {
        JsonArray favourites = Data.arr(server().data().byId("users", "u1"), "favorites");
        favourites.add("u2");
        favourites.add("u3");
        signIn("student1", "123456");
        startIm();
        // as FragmentIM and DialogForAddressList start it; the list loads in onResume
        Activity screen = Robolectric.buildActivity(IMContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMContactsActivity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<String>();
        waitFor(() -> {
            rows.clear();
            for (int k = 0; k < list.getAdapter().getCount(); k++) {
                Object item = list.getAdapter().getItem(k);
                if (item instanceof IMContactsAdapter.Letter || item instanceof User) {
                    rows.add(item instanceof User ? ((User) item).getName() : ((IMContactsAdapter.Letter) item).getLetter());
                }
            }
            return rows.size() == 4;
        });
        assertEquals(Arrays.asList("K", "客服小美", "W", "王老师"), rows);
    }

    /** the course titles a list of course groups shows, in order */
    private static List<String> courseTitles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
            Object item = list.getAdapter().getItem(k);
            if (item instanceof CourseGroup) {
                out.add(((CourseGroup) item).getTitle());
            }
        }
        return out;
    }

    @Test
    public void courseGroupsScrolledToTheEndOfAFullPageLoadTheNextPage() throws Exception {
        // 55 courses the student learns: a full page of 50, then 5 more
        for (int k = 1; k <= 55; k++) {
            server().data().insert("courses", Data.o("id", "cg" + k, "title", "课程" + k, "uid", "u2"));
            server().data().insert("enrolments", Data.o("uid", "u1", "cid", "cg" + k));
        }
        signIn("student1", "123456");
        startIm();
        // by the intent the contacts screen's "按课程找人" row starts: that screen is not opened
        // here, as its static hasLoading, once set, makes a later test's contacts screen skip its sync
        Activity groups = Robolectric.buildActivity(IMCourseGroupActivity.class,
                IMCourseGroupActivity.getStartIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.list_view);
        waitFor(() -> courseTitles(list).size() == 50);
        assertTrue(list.getLastVisiblePosition() < list.getCount() - 3);

        list.setSelection(list.getCount() - 1);
        waitFor(() -> courseTitles(list).size() == 55);
        assertEquals("课程1", courseTitles(list).get(0));
        assertEquals("课程55", courseTitles(list).get(54));
    }
}
