/*
 * Rates course c3 from the learning tab against the test server's appraises collection. A saved
 * appraisal carries uid, an optional teacher tid, scores.vote and a contents list of texts.
 * appraiseDialog presses the rate button on the first learning row and takes option 0 to reach the
 * course dialog. Option 1 instead starts the teacher list, and its row opens the publish page. The
 * tests read votes back from the store: a like saves 1 and so-so saves 2, while a dislike without
 * text stays in the dialog.
 */
package com.dy.rcp.course;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dy.rcp.module.course.activity.ActivityCourseServiceAppraisePublish;
import com.dy.rcp.module.course.activity.ActivityCourseServiceAppraiseTeacherList;
import com.dy.rcp.module.home.adapter.FragmentMyCourseListAdapter;
import com.dy.rcp.module.home.dialog.CourseAppraiseDialog;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the learning tab a student rates a course (like, so-so, dislike with a reason) and
 * each of its teachers; a vote added to an appraisal written before is saved with it.
 */
public class CourseAppraiseJobTest extends CourseJobTestBase {

    /**
     * Set by appraiseDialog and read afterwards to reach the learning list's adapter.
     */
    private RecyclerView learning;

    /** opens the course appraisal dialog of the only course in the learning tab */
    private CourseAppraiseDialog appraiseDialog() throws Exception {
        learning = learningList("c3");
        learning.getChildAt(0).findViewById(R.id.btEva).performClick();
        chooseOption(0);
        // Option 0 leads to the course dialog, which the cast of the latest dialog checks.
        return (CourseAppraiseDialog) ShadowDialog.getLatestDialog();
    }

    private List<JsonObject> appraisals(String cid) {
        return server().data().where("appraises", "cid", cid);
    }

    @Test
    public void courseIsRated() throws Exception {
        CourseAppraiseDialog dialog = appraiseDialog();
        ((RadioButton) dialog.findViewById(R.id.raLike)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.edInput)).setText("口语练习很实用");
        dialog.findViewById(R.id.btCommit).performClick();
        waitUntil(() -> appraisals("c3").size() == 1);
        JsonObject a = appraisals("c3").get(0);
        assertEquals("u1", Data.s(a, "uid"));
        // A like is stored as vote 1, and the typed text is the first entry of contents.
        assertEquals(1, Data.i(a, "scores.vote"));
        assertEquals("口语练习很实用", Data.s(Data.arr(a, "contents").get(0).getAsJsonObject(), "text"));
    }

    @Test
    public void voteAddedToAWrittenAppraisalIsSaved() throws Exception {
        // An appraisal with text only and no scores; written is read again after submit, so the
        // vote must land on this same stored object.
        JsonObject written = server().data().insert("appraises", Data.o("cid", "c3", "uid", "u1", "type", "course",
                "target", "c3", "contents", new JsonParser().parse("[{\"cid\": \"t1\", \"text\": \"口语练习很实用\"}]")));
        CourseAppraiseDialog dialog = appraiseDialog();
        ((RadioButton) dialog.findViewById(R.id.raSo)).setChecked(true);
        dialog.findViewById(R.id.btCommit).performClick();
        // the dialog's reply gives the learning list the appraisal with its vote
        final FragmentMyCourseListAdapter rows = (FragmentMyCourseListAdapter) learning.getAdapter();
        // No screen finishes on this submit, so the test waits for the learning adapter to get the
        // appraisal with scores.
        waitUntil(() -> rows.getCourseAppraise("c3").getScores() != null);
        // Still one appraisal for c3: the vote updates the written one instead of adding another,
        // and so-so is vote 2.
        assertEquals(1, appraisals("c3").size());
        assertEquals(2, Data.i(written, "scores.vote"));
    }

    @Test
    public void dislikeWithoutReasonIsRefused() throws Exception {
        CourseAppraiseDialog dialog = appraiseDialog();
        ((RadioButton) dialog.findViewById(R.id.raOn)).setChecked(true);
        dialog.findViewById(R.id.btCommit).performClick();
        assertEquals("写出你对这门课程不满意的地方吧！", ShadowToast.getTextOfLatestToast());
        // The dialog stays open and nothing is stored, so the missing reason is caught before any
        // request.
        assertTrue(dialog.isShowing());
        assertTrue(appraisals("c3").isEmpty());
    }

    @Test
    public void teacherIsRated() throws Exception {
        RecyclerView learning = learningList("c3");
        learning.getChildAt(0).findViewById(R.id.btEva).performClick();
        chooseOption(1);
        // The teacher list is started from the application context, so its intent is read from the
        // application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCourseServiceAppraiseTeacherList.class.getName(), next.getComponent().getClassName());

        ActivityCourseServiceAppraiseTeacherList teachers = Robolectric.buildActivity(
                ActivityCourseServiceAppraiseTeacherList.class, next).setup().get();
        final RecyclerView list = list(teachers.getWindow().getDecorView());
        // c3 has one teacher row; tapping its content opens the publish page for that teacher.
        waitUntil(() -> rows(list) == 1);
        list.getChildAt(0).findViewById(R.id.llContent).performClick();
        Intent publish = shadowOf(teachers).getNextStartedActivity();

        ActivityCourseServiceAppraisePublish page = Robolectric.buildActivity(
                ActivityCourseServiceAppraisePublish.class, publish).setup().get();
        ((RadioButton) page.findViewById(R.id.raSo)).setChecked(true);
        ((EditText) page.findViewById(R.id.etContent)).setText("讲解清楚，答疑稍慢");
        page.findViewById(R.id.tvHandle).performClick();
        waitUntil(page::isFinishing);
        JsonObject a = appraisals("c3").get(0);
        // tid u2 is the teacher chosen, and so-so again stores vote 2.
        assertEquals("u2", Data.s(a, "tid"));
        assertEquals(2, Data.i(a, "scores.vote"));
    }
}
