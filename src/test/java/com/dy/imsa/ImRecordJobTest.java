/*
 * Follows the paths to a chat's records as a user would and checks that the lists show messages
 * that server() holds. Messages are sent over the socket with sendAs before the pages open. Each
 * page is then built from the Intent its predecessor started, with the target class asserted at
 * each step. waitFor polls the lists because records arrive asynchronously, and shows matches a
 * row only by its full text.
 */
package com.dy.imsa;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.im.IMChatGroupActivity;
import com.dy.imsa.im.IMMsgRecordSearchActivity;
import com.dy.imsa.ui.activity.AlertDetailActivity;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat records of a group, from its page: the messages the server keeps; the search of
 * a chat's records on the server, from the chat's settings; a teacher's communication records
 * with a warned student, from the warning's detail.
 */
public class ImRecordJobTest extends ImJobTestBase {

    @Test
    public void groupRecordsShowTheServersMessages() throws Exception {
        // Sends 大家好 to group g1 once student1 is signed in and the service runs; the second
        // message then comes over a separate connection.
        studentReceivesFromTeacher("g1", "大家好");
        sendAs("teacher1", "g1", 0, "今晚答疑");
        IMChatGroupActivity page = openGroupPage("Java 学习群");
        page.findViewById(R.id.chat_record_item).performClick();
        // The click only records the started Intent, so the records page has to be built from it
        // explicitly.
        Intent records = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), records.getComponent().getClassName());
        Activity recordPage = Robolectric.buildActivity(CommonFragmentActivity.class, records).setup().get();
        ListView list = (ListView) recordPage.findViewById(R.id.msl_chat_ls);
        // Both group messages have to be listed, not just the latest one.
        waitFor(() -> shows(list, "大家好") && shows(list, "今晚答疑"));
    }

    /** the records of the chat with 王老师, opened from its chat settings */
    private Activity recordsWithTheTeacher() throws Exception {
        // Reaches the settings through the message tab, the chat with 王老师 and that chat's right
        // button.
        Activity settings = openChatSettings("王老师");
        settings.findViewById(R.id.chat_record_item).performClick();
        return Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void chatRecordsAreSearchedOnTheServer() throws Exception {
        studentReceivesFromTeacher("u1", "周五考试");
        // A second message is sent so the search has something to leave out: only the text
        // containing 考试 should match.
        sendAs("teacher1", "u1", 0, "记得带笔");
        Activity records = recordsWithTheTeacher();
        records.findViewById(R.id.btn_right).performClick();
        Intent search = shadowOf(records).getNextStartedActivity();
        assertEquals(IMMsgRecordSearchActivity.class.getName(), search.getComponent().getClassName());
        Activity searchPage = Robolectric.buildActivity(IMMsgRecordSearchActivity.class, search).setup().get();
        ((EditText) searchPage.findViewById(R.id.msl_chat_record_search_et)).setText("考试");
        // The tip text view is what starts the search on this screen.
        searchPage.findViewById(R.id.tv_search_text_tip).performClick();
        ListView found = (ListView) searchPage.findViewById(R.id.msl_chat_record_search_result_lv);
        waitFor(() -> shows(found, "周五考试"));
        assertFalse(shows(found, "记得带笔"));
    }

    @Test
    public void teacherSeesTheCommunicationRecordsOfAWarnedStudent() throws Exception {
        // Sent before the app signs anyone in: sendAs logs in over its own socket, so both
        // messages are on the server before teacher1's service starts.
        sendAs("student1", "u2", 0, "老师，第二章看不懂");
        sendAs("teacher1", "u1", 0, "明天答疑时讲");
        signIn("teacher1", "123456");
        startIm();
        // the detail of warning w1 (小明 in Java 入门), as the warning list opens it
        Intent intent = AlertDetailActivity.getAlertDetailIntent(Robolectric.buildActivity(Activity.class).get(),
                "w1", 0, true, "小明", "");
        // The detail page is built from the same Intent its warning list would create for w1 with
        // the student's name.
        AlertDetailActivity detail = Robolectric.buildActivity(AlertDetailActivity.class, intent).setup().get();
        // The WebView's JavaScript bridge is fetched from its shadow, so the test can call it as a
        // page script would.
        Object page = shadowOf((android.webkit.WebView) detail.findViewById(R.id.xweb_alert))
                .getJavascriptInterface(AlertDetailActivity.JS_INTERFACE_NAME);
        // The bridge is reached only as an Object, so chatHistory is looked up by reflection with
        // its three String parameters.
        Method chatHistory = page.getClass().getMethod("chatHistory", String.class, String.class, String.class);
        chatHistory.setAccessible(true);
        // Passes u1, c1 and 小明, matching the warning w1 opened above.
        chatHistory.invoke(page, "u1", "c1", "小明");
        // Runs the main-thread work the call posted, so the records screen has been started before
        // it is read.
        ShadowLooper.idleMainLooper();
        Intent records = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), records.getComponent().getClassName());
        Activity recordPage = Robolectric.buildActivity(CommonFragmentActivity.class, records).setup().get();
        ListView list = (ListView) recordPage.findViewById(R.id.msl_chat_ls);
        waitFor(() -> shows(list, "老师，第二章看不懂") && shows(list, "明天答疑时讲"));
        // The title joins the student's name with the signed-in teacher's alias.
        assertEquals("小明 与 王老师 的沟通记录",
                ((TextView) recordPage.findViewById(R.id.tv_communication_title)).getText().toString());
    }

    @Test
    public void searchBarOfTheRecordsOpensTheSearch() throws Exception {
        studentReceivesFromTeacher("u1", "周五考试");
        Activity records = recordsWithTheTeacher();
        // Unlike btn_right in the other test, this is the search bar on the records page; both
        // have to start the same search screen.
        records.findViewById(R.id.msl_search).performClick();
        Intent search = shadowOf(records).getNextStartedActivity();
        assertEquals(IMMsgRecordSearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
