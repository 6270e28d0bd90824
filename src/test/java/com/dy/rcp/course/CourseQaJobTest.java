/*
 * Walks two paths to a course's questions against the test server's data. The first enrols u1 in
 * c1, then clicks through the course list, the question list and the question detail, building
 * each screen from the intent the one before started. It then reads q1's stored record for its
 * read count and, after the like control, its like count and likers. The second opens the course's
 * question list in a CommonFragmentActivity, opens the first question, likes it and checks the
 * shown and stored counts.
 */
package com.dy.rcp.course;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.module.qa.activity.ActivityQaCourseList;
import com.dy.rcp.module.qa.activity.ActivityQaDetail;
import com.dy.rcp.module.qa.activity.ActivityQaList;
import com.dy.rcp.view.fragment.FragmentCourseAQQuestionList;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Q&A of the Me tab lists the student's courses with their question counts, a course's
 * questions, and a question that is read and liked; a course's questions from its contents page.
 */
public class CourseQaJobTest extends CourseJobTestBase {

    @Test
    public void questionOfACourseIsReadAndLiked() throws Exception {
        signIn("student1", "123456");
        server().data().insert("enrolments", Data.o("uid", "u1", "cid", "c1", "paid", false, "finished", false));
        ActivityQaCourseList courses = Robolectric.buildActivity(ActivityQaCourseList.class).setup().get();
        final RecyclerView courseList = list(courses.getWindow().getDecorView());
        // rows gives -1 until the list has an adapter, so waiting for exactly 1 also waits for the
        // adapter to be set.
        waitUntil(() -> rows(courseList) == 1);
        assertEquals("共1个问答", ((TextView) courseList.getChildAt(0).findViewById(R.id.tvCount)).getText().toString());
        courseList.getChildAt(0).performClick();
        Intent next = shadowOf(courses).getNextStartedActivity();
        assertEquals(ActivityQaList.class.getName(), next.getComponent().getClassName());

        ActivityQaList qas = Robolectric.buildActivity(ActivityQaList.class, next).setup().get();
        final RecyclerView qaList = list(qas.getWindow().getDecorView());
        waitUntil(() -> rows(qaList) == 1);
        qaList.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(qas).getNextStartedActivity();

        ActivityQaDetail detail = Robolectric.buildActivity(ActivityQaDetail.class, detailIntent).setup().get();
        // The waits below read readcount and likeCount from the attrs.question object of q1's
        // stored record, not from the screen.
        final JsonObject question = Data.obj(Data.obj(server().data().byId("qas", "q1"), "attrs"), "question");
        waitUntil(() -> Data.i(question, "readcount") == 4);
        // helperLayout is the like control of this screen.
        detail.findViewById(R.id.helperLayout).performClick();
        waitUntil(() -> Data.i(question, "likeCount") == 1);
        // The like must also record u1 in q1's likes array, not just raise the count.
        assertTrue(Data.arrHas(Data.arr(server().data().byId("qas", "q1"), "likes"), "u1"));
    }

    @Test
    public void courseQuestionIsLikedFromTheContentsPage() throws Exception {
        signIn("student1", "123456");
        // as the contents page's "常见问题" opens the course's questions
        Intent intent = CommonFragmentActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                FragmentCourseAQQuestionList.class, FragmentCourseAQQuestionList.getBundle("c1", true, "Java 入门"));
        CommonFragmentActivity questions = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        final ListView list = (ListView) questions.findViewById(R.id.list_view);
        waitUntil(() -> list.getCount() == 1);
        // A null view at position 0 runs the list's item click listener as a tap on the first
        // question would.
        list.performItemClick(null, 0, 0);
        CommonFragmentActivity detail = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(questions).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.lin_aq_do_praise).performClick();
        final TextView count = (TextView) detail.findViewById(R.id.tv_praise_count);
        // Waits for the shown count before checking the stored one, so both are checked at 1.
        waitUntil(() -> "1".equals(count.getText().toString()));
        assertEquals(1, Data.i(Data.obj(Data.obj(server().data().byId("qas", "q1"), "attrs"), "question"), "likeCount"));
    }
}
