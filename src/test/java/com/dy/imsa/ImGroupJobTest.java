/*
 * Drives group screens against the test server's "groups" records. Group g1 has members u1 and u2.
 * Discussion group g9 (type GRP, owner u1) is inserted by openOwnGroupPage. Tests reach a group
 * page through openGroupPage or openChat. They then tap through CommonFragmentActivity screens,
 * found via the started intents, and wait for the group's members or name on the server to change.
 * choose and fragment find a contact row or a visible fragment; a failed search throws
 * AssertionError. Screens opened with a controller are torn down or recreated explicitly where
 * lifecycle matters.
 */
package com.dy.imsa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.bean.AddressChild;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.im.IMChatGroupActivity;
import com.dy.imsa.im.addresslist.CreateGroupListFragment;
import com.dy.imsa.im.addresslist.GroupMemberFragment;
import com.dy.imsa.bean.User;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.sdk.view.horizontallistview.HListView;
import com.dy.rcpsdk.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group chat's page (from the chat's group button): its members, leaving the group,
 * renaming a discussion group, its owner adding and removing members; a discussion group made
 * from chosen contacts, which opens its chat; a member's message in the open group chat.
 */
public class ImGroupJobTest extends ImJobTestBase {

    @Test
    public void groupPageListsMembersAndLeavesTheGroup() throws Exception {
        studentReceivesFromTeacher("g1", "大家好");
        IMChatGroupActivity page = openGroupPage("Java 学习群");
        GridView members = (GridView) page.findViewById(R.id.msl_chat_group_grid_view);
        // Members load asynchronously; g1 has two, and the count label must show 2.
        waitFor(() -> members.getAdapter().getCount() == 2);
        assertTrue(((TextView) page.findViewById(R.id.tv_all_group_mem_count)).getText().toString().contains("2"));

        // Leaving the group finishes the page and drops u1 from g1's members.
        page.findViewById(R.id.btn_exit_group_chat).performClick();
        waitFor(page::isFinishing);
        assertFalse(Data.arrHas(Data.arr(server().data().byId("groups", "g1"), "members"), "u1"));
    }

    @Test
    public void openChatShowsAMemberWithoutAConversation() throws Exception {
        // u3 joins g1 only in the server data, with no conversation of its own with u1, before the
        // chat is opened.
        Data.arr(server().data().byId("groups", "g1"), "members").add("u3");
        studentReceivesFromTeacher("g1", "大家好");
        ListView lines = (ListView) openChat("Java 学习群").findViewById(R.id.msl_chat_ls);
        waitFor(() -> shows(lines, "大家好"));
        // A message from service1 in g1 still shows in the open chat.
        sendAs("service1", "g1", 0, "我是客服");
        waitFor(() -> shows(lines, "我是客服"));
    }

    /** taps the first row of a user in an expandable list of users */
    private static void choose(ExpandableListView list, String name) {
        // Walks every group and child, and chooses the first AddressChild whose title equals the
        // name.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                Object child = a.getChild(g, c);
                if (child instanceof AddressChild && name.equals(((AddressChild) child).getTitle())) {
                    // The row is built detached. The list's private child-click listener is called
                    // by reflection with that row and its positions, as a tap would.
                    View row = a.getChildView(g, c, false, null, list);
                    ExpandableListView.OnChildClickListener l = ReflectionHelpers.getField(list, "mOnChildClickListener");
                    l.onChildClick(list, row, g, c, 0);
                    return;
                }
            }
        }
        // Reached only when no child has the name.
        throw new AssertionError("no " + name + " to choose");
    }

    @Test
    public void discussionGroupIsCreatedFromChosenContacts() throws Exception {
        // A friend record from u3 to u1 with status 1 makes u3 one of u1's contacts.
        server().data().insert("friends", Data.o("from", "u3", "to", "u1", "status", 1));
        signIn("student1", "123456");
        startIm();
        Fragment tab = openMessageTab();
        tab.getView().findViewById(R.id.img_right).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "创建讨论组");
        Activity create = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ExpandableListView contacts = (ExpandableListView) fragment(create, CreateGroupListFragment.class)
                .getView().findViewById(R.id.list_view);
        // Both contacts can be chosen only after the list has loaded.
        waitFor(() -> ImContactsJobTest.titles(contacts).contains("客服小美"));
        choose(contacts, "王老师");
        choose(contacts, "客服小美");
        create.findViewById(R.id.tv_right).performClick();
        // Creating stores one GRP group on the server.
        waitFor(() -> !server().data().where("groups", "gType", "GRP").isEmpty());
        JsonArray members = Data.arr(server().data().where("groups", "gType", "GRP").get(0), "members");
        // Three members: the creator u1 and the two chosen users.
        assertEquals(3, members.size());
        assertTrue(Data.arrHas(members, "u2") && Data.arrHas(members, "u3"));
        waitFor(create::isFinishing);
        Intent chat = shadowOf(create).getNextStartedActivity();
        // The chat started afterwards carries a MsgG under "MG" whose id_g is the new group's id.
        assertEquals(Data.s(server().data().where("groups", "gType", "GRP").get(0), "id"), ((ImDb.MsgG) chat.getSerializableExtra("MG")).id_g);
    }

    @Test
    public void ownerRenamesTheDiscussionGroup() throws Exception {
        IMChatGroupActivity page = openOwnGroupPage();
        page.findViewById(R.id.ll_group_name).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        Activity editPage = Robolectric.buildActivity(CommonFragmentActivity.class, edit).setup().get();
        EditText name = (EditText) editPage.findViewById(R.id.et_name);
        name.setText("周末答疑");
        editPage.findViewById(R.id.tv_right).performClick();
        // The new name reaches g9 on the server.
        waitFor(() -> "周末答疑".equals(Data.s(server().data().byId("groups", "g9"), "name")));
    }

    /** u1's discussion group g9 with u2; its page opened */
    private IMChatGroupActivity openOwnGroupPage() throws Exception {
        JsonArray members = new JsonArray();
        members.add("u1");
        members.add("u2");
        // g9 is a discussion group owned by u1 with members u1 and u2.
        server().data().insert("groups", Data.o("id", "g9", "name", "周末讨论", "owner", "u1", "members", members, "gType", "GRP"));
        // A message in g9 makes its chat exist, so the page can be opened by the group's name.
        studentReceivesFromTeacher("g9", "几点开始");
        return openGroupPage("周末讨论");
    }

    /** that page, with u3 (客服小美) a friend of u1, once it shows the members */
    private IMChatGroupActivity openOwnGroup() throws Exception {
        server().data().insert("friends", Data.o("from", "u3", "to", "u1", "status", 1));
        IMChatGroupActivity page = openOwnGroupPage();
        GridView grid = (GridView) page.findViewById(R.id.msl_chat_group_grid_view);
        // The page is returned only once the member grid's adapter holds three items.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        return page;
    }

    /** the fragment of a class shown on a screen of fragments */
    private static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        // Returns the first fragment of the type that is not hidden, so a hidden instance of the
        // same class is passed over.
        for (Fragment f : ((CommonFragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void ownerAddsAMemberFromContacts() throws Exception {
        IMChatGroupActivity page = openOwnGroup();
        tap(page.getWindow().getDecorView(), "添加成员");
        Intent add = shadowOf(page).getNextStartedActivity();
        ActivityController<CommonFragmentActivity> screen = Robolectric.buildActivity(CommonFragmentActivity.class, add).setup();
        Activity addPage = screen.get();
        ExpandableListView contacts = (ExpandableListView) fragment(addPage, CreateGroupListFragment.class)
                .getView().findViewById(R.id.list_view);
        waitFor(() -> ImContactsJobTest.titles(contacts).contains("客服小美"));
        choose(contacts, "客服小美");
        addPage.findViewById(R.id.tv_right).performClick();
        waitFor(addPage::isFinishing);
        // Finishing with RESULT_OK is what tells the group page to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(addPage).getResultCode());
        screen.pause().stop().destroy();
        // u3 is now a member of g9 on the server.
        assertTrue(Data.arrHas(Data.arr(server().data().byId("groups", "g9"), "members"), "u3"));

        // The page gets the result that the add screen set, and its member count then reaches 3.
        shadowOf(page).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_all_group_mem_count)).getText().toString().contains("3"));
    }

    /** the owner's remove-members screen for its own group, with member u2 chosen in the list */
    private ActivityController<CommonFragmentActivity> removeMembersScreenWithU2Chosen() throws Exception {
        IMChatGroupActivity page = openOwnGroup();
        page.findViewById(R.id.lin_group_delete_mem).performClick();
        ActivityController<CommonFragmentActivity> screen = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        ListView rows = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // The last GroupMemberFragment that is not in search mode supplies the list of
            // members.
            rows = f instanceof GroupMemberFragment && !((GroupMemberFragment) f).isSearchMode() ? ((GroupMemberFragment) f).getListView() : rows;
        }
        ListView members = rows;
        // The list must hold at least the two members before u2's row is searched.
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 2);
        for (int k = 0; k < members.getAdapter().getCount(); k++) {
            Object item = members.getAdapter().getItem(k);
            if (item instanceof User && "u2".equals(((User) item).getId())) {
                // Every row whose User id is u2 is clicked, choosing it for removal.
                members.performItemClick(members.getAdapter().getView(k, null, members), k, k);
            }
        }
        return screen;
    }

    @Test
    public void ownerRemovesAMember() throws Exception {
        ActivityController<CommonFragmentActivity> screen = removeMembersScreenWithU2Chosen();
        Activity removePage = screen.get();
        removePage.findViewById(R.id.tv_right).performClick();
        // The removal asks for confirmation in a dialog, tapped by its label.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(removePage::isFinishing);
        screen.pause().stop().destroy();
        assertFalse(Data.arrHas(Data.arr(server().data().byId("groups", "g9"), "members"), "u2"));
        // Only u2 leaves; the owner u1 stays a member.
        assertTrue(Data.arrHas(Data.arr(server().data().byId("groups", "g9"), "members"), "u1"));
    }

    @Test
    public void ownerTakesAChosenMemberBackFromTheChips() throws Exception {
        ActivityController<CommonFragmentActivity> screen = removeMembersScreenWithU2Chosen();
        Activity removePage = screen.get();
        // the owner leaves the screen and comes back: the chosen member shows as a chip
        screen.pause().resume();
        // After pause and resume, the chip list shows the one chosen member.
        HListView chips = (HListView) removePage.findViewById(R.id.user_list_view);
        assertEquals(1, chips.getAdapter().getCount());
        chips.performItemClick(null, 0, 0);
        // Tapping the chip takes u2 back, and with nothing chosen the right button hides.
        assertEquals(View.GONE, removePage.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void discussionGroupScreenKeepsOneListAndThePickWhenTurned() throws Exception {
        signIn("student1", "123456");
        startIm();
        Fragment tab = openMessageTab();
        tab.getView().findViewById(R.id.img_right).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "创建讨论组");
        ActivityController<CommonFragmentActivity> screen = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup();
        ExpandableListView contacts = (ExpandableListView) fragment(screen.get(), CreateGroupListFragment.class)
                .getView().findViewById(R.id.list_view);
        waitFor(() -> ImContactsJobTest.titles(contacts).contains("王老师"));
        choose(contacts, "王老师");

        // the phone is turned: the screen is made again from its saved state
        screen.recreate();
        int lists = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            lists += f instanceof CreateGroupListFragment ? 1 : 0;
        }
        assertEquals(1, lists);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tv_right).getVisibility());
    }
}
