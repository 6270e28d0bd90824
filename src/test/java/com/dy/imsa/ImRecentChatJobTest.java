/*
 * Drives the message tab of a student or teacher home the way a user would and checks the
 * recent-chat list against what server() holds. Each test signs a user in and starts the message
 * service through the base class, has other accounts send over the socket with sendAs, and only
 * then opens the tab. It polls with waitFor because the list fills asynchronously. settle is
 * called before each tap that depends on the list's current rows, so a load begun earlier cannot
 * overwrite the result of the tap.
 */
package com.dy.imsa;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.view.CourseListDialog;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.view.TitleBarMain;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.SpUtil;

import org.junit.Test;

import server.Data;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The message tab lists the recent chats; a teacher filters them by course; a long press
 * deletes one on the server and here.
 */
public class ImRecentChatJobTest extends ImJobTestBase {

    /**
     * Set by openRecentChats so a test can still reach the tab's title bar after only the list is
     * returned.
     */
    private Fragment tab;

    /**
     * Builds the given home with extra key 2, which the tests rely on to show the fragment tagged
     * "消息"; the list is that fragment's msl_ms view.
     */
    private ListView openRecentChats(Class<? extends FragmentActivity> home) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), home).putExtra("key", 2);
        FragmentActivity main = Robolectric.buildActivity(home, intent).setup().get();
        tab = main.getSupportFragmentManager().findFragmentByTag("消息");
        return (ListView) tab.getView().findViewById(R.id.msl_ms);
    }

    private ListView openRecentChats() throws Exception {
        return openRecentChats(StudentMainActivity.class);
    }

    @Test
    public void messageTabListsTheChatOfANewMessage() throws Exception {
        studentReceivesFromTeacher("u1", "明天交作业");
        ListView list = openRecentChats();
        waitFor(() -> list.getAdapter().getCount() > 0 && position(list, "王老师") >= 0);
    }

    @Test
    public void teacherFiltersChatsByCourse() throws Exception {
        // Enrols u1 in c1, so the course filter is expected to keep the chat with student1.
        server().data().insert("enrolments", Data.o("uid", "u1", "cid", "c1"));
        signIn("teacher1", "123456");
        // switched to the teacher side (the "me" tab's switch)
        SpUtil.setIsLoginByTeacher(RuntimeEnvironment.getApplication(), true);
        startIm();
        sendAs("student1", "u2", 0, "老师好");
        sendAs("service1", "u2", 0, "您好");
        ListView list = openRecentChats(TeacherMainActivity.class);
        waitFor(() -> position(list, "小明") >= 0 && position(list, "客服小美") >= 0);
        TextView title = ((TitleBarMain) tab.getView().findViewById(R.id.titlebar)).getTitle();
        title.performClick();
        CourseListDialog courses = (CourseListDialog) ShadowDialog.getLatestDialog();
        ListView courseList = (ListView) courses.findViewById(R.id.list_view);
        // Four rows are awaited and row 1 is read as the first course, so the dialog's adapter is
        // expected to hold one row ahead of the courses.
        waitFor(() -> courseList.getAdapter() != null && courseList.getAdapter().getCount() == 4);
        CourseGroup first = (CourseGroup) courseList.getAdapter().getItem(1);
        assertEquals("Java 入门", first.getTitle());
        // Lets pending list loads finish before filtering; otherwise a load begun earlier could
        // show after the filtered one and bring 客服小美 back.
        settle();
        courseList.performItemClick(null, 1, 0);
        assertEquals("Java 入门", title.getText().toString());
        // Only the chat from student1, enrolled in c1, should remain; service1's chat is filtered
        // out.
        waitFor(() -> position(list, "小明") >= 0 && position(list, "客服小美") < 0);
    }

    @Test
    public void longPressDeletesAChat() throws Exception {
        studentReceivesFromTeacher("u1", "明天交作业");
        ListView list = openRecentChats();
        waitFor(() -> position(list, "王老师") >= 0);
        settle();
        int at = position(list, "王老师");
        // The listener is called directly with a null view, so the menu opens without a laid-out
        // row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu is taken as the delete action.
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> position(list, "王老师") < 0);
        // Besides the local list, the server's recents for u1 must be gone too.
        assertTrue(server().data().where("recents", "uid", "u1").isEmpty());
    }
}
