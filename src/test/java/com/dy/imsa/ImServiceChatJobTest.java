/*
 * Drives two ways into a chat screen and checks where the first message lands on the server. Each
 * test signs in, starts the message service, and taps the control that asks for someone to talk
 * to. chatStartedBy then drains the screen's started intents until one targets IMChatActivity, and
 * builds the chat from it. say types and sends a text, waits until the server's messages store
 * holds a record whose "c" field equals that text, and returns the record so the test can read its
 * recipient list "r".
 */
package com.dy.imsa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import com.dy.imsa.im.IMChatActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer service chat from the message tab's service button; asking a course's
 * teacher from the course contents.
 */
public class ImServiceChatJobTest extends ImJobTestBase {

    /** types a text into a chat and sends it; waits until the server has it */
    private JsonObject say(IMChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.msl_chat_input)).setText(text);
        // Sending goes through the send button's click, the same path as a user's tap.
        chat.findViewById(R.id.msl_chat_send).performClick();
        // Records are matched by text only, so each test sends a text it has not sent before; if
        // several match, the first one returned is used.
        waitFor(() -> !server().data().where("messages", "c", text).isEmpty());
        return server().data().where("messages", "c", text).get(0);
    }

    /** the chat that a screen opens once the service has found the one to talk to */
    private IMChatActivity chatStartedBy(Activity from) throws Exception {
        // A one-element array, because the lambda can capture only effectively final locals; the
        // loop writes the found intent into its slot.
        Intent[] chat = new Intent[1];
        waitFor(() -> {
            // Each pass drains every intent the screen has started so far. Intents for other
            // screens are skipped, and if more than one chat intent appears, the last one wins.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && IMChatActivity.class.getName().equals(i.getComponent().getClassName())) {
                    chat[0] = i;
                }
            }
            // The condition stays false until a chat intent shows up, so the wait keeps polling.
            return chat[0] != null;
        });
        // setup runs the chat through create, start and resume with the captured intent, so it
        // opens on the partner the service picked.
        return Robolectric.buildActivity(IMChatActivity.class, chat[0]).setup().get();
    }

    @Test
    public void serviceButtonOpensTheCustomerServiceChat() throws Exception {
        signIn("student1", "123456");
        startIm();
        Fragment tab = openMessageTab();
        // img_left on the message tab is the service button that opens the customer service chat.
        tab.getView().findViewById(R.id.img_left).performClick();
        IMChatActivity chat = chatStartedBy(tab.getActivity());
        JsonObject m = say(chat, "怎么退课");
        // The message must go to "u3" first; student1 is "u1", so the recipient is not the sender.
        assertEquals("u3", Data.arr(m, "r").get(0).getAsString());
    }

    @Test
    public void studentAsksTheTeacherOfACourse() throws Exception {
        signIn("student1", "123456");
        // Enrols u1 in c1, unpaid and unfinished, before the service starts, so the detail screen
        // can turn its button into the go-to-learn one.
        server().data().insert("enrolments", Data.o("uid", "u1", "cid", "c1", "paid", false, "finished", false));
        startIm();
        NewlyCourseDetailActivity detail = Robolectric.buildActivity(NewlyCourseDetailActivity.class,
                NewlyCourseDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "Java 入门", "c1")).setup().get();
        Button go = (Button) detail.findViewById(R.id.newly_course_buy);
        // The button label is filled in only after the enrolment is known, so the click waits for
        // the goToLearn text.
        waitUntil(() -> detail.getString(R.string.goToLearn).equals(go.getText().toString()));
        go.performClick();
        // The course contents screen is built from the intent the detail screen started on the
        // tap.
        Activity content = Robolectric.buildActivity(CourseContentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        content.findViewById(R.id.lin_teacher).performClick();
        IMChatActivity chat = chatStartedBy(content);
        JsonObject m = say(chat, "第一章看不懂");
        // For a teacher question the recipient is a group id rather than a user; the group record
        // is read to check it belongs to c1 and holds the teacher u2.
        JsonObject ask = server().data().byId("groups", Data.arr(m, "r").get(0).getAsString());
        assertEquals("c1", Data.s(ask, "cid"));
        assertTrue(Data.arrHas(Data.arr(ask, "members"), "u2"));
    }
}
