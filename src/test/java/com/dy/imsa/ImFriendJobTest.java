/*
 * Covers friend actions against the test server. One test runs the contacts menu's add-friend
 * path: search, tap the found user's add button, then send from AddFriendActivity. It checks the
 * "friends" record created. Two tests start from the settings of the teacher's chat: the follow
 * button toggles u2 in u1's favourites, and the portrait opens LookUserInfoActivity, whose fields
 * are compared once loaded.
 */
package com.dy.imsa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.ui.activity.AddFriendActivity;
import com.dy.imsa.ui.activity.LookUserInfoActivity;
import com.dy.imsa.ui.activity.SearchFriendActivity;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends: a user found by the search of the contacts menu's "添加好友" gets a friend request;
 * a chat partner is followed and unfollowed from the chat's settings, and their profile opened
 * from there.
 */
public class ImFriendJobTest extends ImJobTestBase {

    /** student1's settings of the chat that teacher1 (王老师) started */
    private Activity settingsOfTeachersChat() throws Exception {
        // A received message makes the chat exist, so its settings can be opened by the chat's
        // title.
        studentReceivesFromTeacher("u1", "明天交作业");
        return openChatSettings("王老师");
    }

    @Test
    public void searchedUserGetsAFriendRequest() throws Exception {
        signIn("student1", "123456");
        startIm();
        android.support.v4.app.Fragment tab = openMessageTab();
        // The right image of the message tab opens the contacts menu dialog, whose add-friend item
        // starts the search screen.
        tab.getView().findViewById(R.id.img_right).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加好友");
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchFriendActivity.class, next).setup().get();

        ((EditText) search.findViewById(R.id.et_top_search_text)).setText("客服");
        // The title's right button runs the search for the typed text.
        search.findViewById(R.id.tv_title_right).performClick();
        ListView found = (ListView) search.findViewById(R.id.lv_search_friend_list);
        // The result arrives asynchronously; the test waits until the adapter exists and holds
        // exactly one user.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        // The row's add button starts AddFriendActivity for that user.
        row.findViewById(R.id.tv_find_add_friend).performClick();

        Intent ask = shadowOf(search).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), ask.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(AddFriendActivity.class, ask).setup().get();
        add.findViewById(R.id.tv_right).performClick();
        // Sending the request finishes the page.
        waitFor(add::isFinishing);
        List<JsonObject> asked = server().data().where("friends", "to", "u3");
        assertEquals(1, asked.size());
        assertEquals("u1", Data.s(asked.get(0), "from"));
        // One request to u3 from u1, stored with status 0.
        assertEquals(0, Data.i(asked.get(0), "status"));
    }

    @Test
    public void chatPartnerIsFollowedThenUnfollowed() throws Exception {
        Activity settings = settingsOfTeachersChat();
        View follow = settings.findViewById(R.id.btn_attention);
        // The same button toggles: the first tap adds u2 to u1's favourites, the second removes
        // it.
        follow.performClick();
        waitFor(() -> Data.arrHas(Data.arr(server().data().byId("users", "u1"), "favorites"), "u2"));
        follow.performClick();
        waitFor(() -> !Data.arrHas(Data.arr(server().data().byId("users", "u1"), "favorites"), "u2"));
    }

    @Test
    public void chatPartnersProfileIsShown() throws Exception {
        Activity settings = settingsOfTeachersChat();
        // The portrait row opens the partner's profile screen.
        settings.findViewById(R.id.lin_user_top_portrait).performClick();
        Intent look = shadowOf(settings).getNextStartedActivity();
        assertEquals(LookUserInfoActivity.class.getName(), look.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(LookUserInfoActivity.class, look).setup().get();
        TextView email = (TextView) profile.findViewById(R.id.tv_look_email);
        // The email is filled once the profile loads, so the other fields are read after it.
        waitFor(() -> "wang@example.com".equals(email.getText().toString()));
        assertEquals("王老师", ((TextView) profile.findViewById(R.id.tv_look_nickname)).getText().toString());
        assertEquals("北京 北京", ((TextView) profile.findViewById(R.id.tv_look_location)).getText().toString());
    }
}
