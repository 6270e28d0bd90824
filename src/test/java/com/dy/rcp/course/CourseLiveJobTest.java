/*
 * Follows a live notice to playback: with student1 signed in, the student home is built with a
 * CourseTV extra, the activity it starts is checked to be the live room, and that room, built from
 * the same intent, must play the stream whose address ends in the notice's ID.
 */
package com.dy.rcp.course;

import android.content.Intent;
import android.widget.VideoView;

import com.dy.imsa.bean.CourseTV;
import com.dy.rcp.activity.CourseLiveActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live room of a course: a live notice opens it, and it plays the live's stream.
 */
public class CourseLiveJobTest extends CourseJobTestBase {

    @Test
    public void liveNoticeOpensTheRoomPlayingTheStream() throws Exception {
        signIn("student1", "123456");
        CourseTV notice = new CourseTV();
        notice.setID("lv1");
        notice.setSubjectName("Java 直播答疑");
        // as the live notification opens the student home
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentMainActivity.class).putExtra("courseTV", notice)).setup().get();
        // Pops the intent that the home started during setup, so the room below gets whatever
        // extras the home put in it.
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseLiveActivity.class.getName(), room.getComponent().getClassName());
        final VideoView video = (VideoView) Robolectric.buildActivity(CourseLiveActivity.class, room).setup().get()
                .findViewById(R.id.rcpfinish_vv_live);
        // The URI may be set after setup returns, so the check waits for it before comparing.
        waitUntil(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals(server().address("course") + "/live/lv1", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
