package com.dy.imsa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dy.imsa.bean.AddressChild;
import com.dy.imsa.im.IMSearchActivity;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J50: the address book from the message tab's contacts button: friends and course groups, and
 * its search.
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
}
