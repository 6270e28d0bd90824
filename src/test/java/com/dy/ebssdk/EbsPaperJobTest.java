/*
 * Drives a paper from opening to report under Robolectric, against the server data that
 * JobTestBase exposes through server(). A plain activity opens the paper, and the group list
 * screen starts the exam. Questions are answered by calling each page's NativeJsCall, and the
 * paper is submitted through the confirmation dialog. Each step builds the next activity from the
 * intent the previous one started, so openFromCourse, startExam and submitted chain into one
 * another. Tests change or read server records directly through server().data(), and waitUntil
 * polls until asynchronous loads show. The questions field is shared with the @After hook, which
 * tears that screen down and clears the static Paper state.
 */
package com.dy.ebssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsAddCodeActivity;
import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.activity.EbsQuestionListActivity;
import com.dy.ebssdk.activity.EbsReportActivity;
import com.dy.ebssdk.activity.EbsTeacherReviewActivity;
import com.dy.ebssdk.doQuestion.nativeJs.NativeJsCall;
import com.dy.ebssdk.doQuestion.upload.UploadAnswer;
import com.dy.ebssdk.fragment.QuestionFragment2;
import com.dy.ebssdk.newBean.GetPaper;
import com.dy.ebssdk.newBean.Paper;
import com.dy.rcp.JobTestBase;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A paper opened as the course page opens it (Paper.getPaperDatas with a GetPaper on the
 * course screen), answered on the question pages (the page's script calls NativeJsInterface),
 * submitted, and its report.
 */
public class EbsPaperJobTest extends JobTestBase {

    /**
     * The answering screen's controller, set by startExam or a test; kept so tests can pause it to
     * send answers and so closeQuestions can tear it down.
     */
    private ActivityController<EbsQuestionListActivity> questions;

    @After
    public void closeQuestions() {
        // only one answering screen may be open at a time (EbsQuestionListActivity.isTopActivity)
        if (questions != null) {
            questions.get().finish();
            questions.stop().destroy();
        }
        // Paper's answer maps and exam id are static (tests read Paper.submitAnswerMap and
        // Paper.EID directly), so without this a later test would see this test's answers.
        Paper.setStaticDataNull();
        // each test is a fresh start of the app: no answer uploader of this test's paper (and its
        // 10 s limit between posts) is left to the next
        UploadAnswer.getInstance("");
    }

    /** what the course screen starts for the paper */
    private Intent openFromCourse(int type) throws Exception {
        // Loading the paper needs a signed-in user; the same sign-in is used again after a log-out
        // in groupsLoadedEmptyAfterALogInLeaveNoRows.
        signIn("student1", "123456");
        final Activity course = Robolectric.buildActivity(Activity.class).setup().get();
        // Loads pa1 with the course activity given to GetPaper, which starts the next screen from
        // that activity once the data arrives, so the start is only seen after waiting.
        Paper.getPaperDatas(new GetPaper(course), "pa1", "Java 入门小测", "", "", type, Paper.STATUS_DO, true, false);
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity on the next
        // line takes it, so a later peek on the same activity sees only newer starts.
        waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
        return shadowOf(course).getNextStartedActivity();
    }

    /** the exam's group list, then "start": the server starts the exam and the questions open */
    private EbsQuestionListActivity startExam() throws Exception {
        Intent intent = openFromCourse(Paper.TYPE_EXAM);
        // An exam opens on the group list (EbsMainActivity) first, not straight on the questions.
        assertEquals(EbsMainActivity.class.getName(), intent.getComponent().getClassName());
        final EbsMainActivity main = Robolectric.buildActivity(EbsMainActivity.class, intent).setup().get();
        final ListView groups = main.findViewById(R.id.questionGroup);
        waitUntil(() -> groups.getAdapter() != null);
        // The server's pa1 has two question groups; the adapter appears only after the
        // asynchronous load, hence the wait before.
        assertEquals(2, groups.getAdapter().getCount());
        // Pressing start makes the server create the exam record that exam() reads, with status
        // 100.
        main.findViewById(R.id.btn_start_do).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EbsQuestionListActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tests can pause it and @After can destroy it.
        questions = Robolectric.buildActivity(EbsQuestionListActivity.class, next).setup();
        return questions.get();
    }

    /**
     * The log-in ended and the paper's questions were taken away: "start" asks for a log-in, after
     * which the group list is loaded again and shows no group rows to tap
     */
    @Test
    public void groupsLoadedEmptyAfterALogInLeaveNoRows() throws Exception {
        Intent intent = openFromCourse(Paper.TYPE_EXAM);
        final EbsMainActivity main = Robolectric.buildActivity(EbsMainActivity.class, intent).setup().get();
        final ListView groups = main.findViewById(R.id.questionGroup);
        waitUntil(() -> groups.getAdapter() != null);
        // Ends the session on the server only; the app still holds its token, so its next request
        // finds the log-in gone.
        server().data().logout(Dysso.getToken());
        // Replaces the group list of pa1 with an empty array, so the reload after signing in again
        // returns no groups.
        Data.obj(server().data().byId("papers", "pa1"), "group").add("iteml", new JsonArray());

        main.findViewById(R.id.btn_start_do).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Signing in again is what makes the group screen reload the paper.
        signIn("student1", "123456");
        final View empty = main.findViewById(R.id.tv_no_question_group);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Zero rows: the empty-list view is shown in place of any group.
        assertEquals(0, groups.getCount());
    }

    /** answers a question as its page's script does (NativeJsInterface.doQuestion) */
    private void answer(EbsQuestionListActivity activity, String questionId, String answerJson) {
        ((NativeJsCall) page(activity, questionId).getINativeJsCall()).doQuestion(answerJson);
        // Runs the main-looper tasks that doQuestion posts, so the answer is recorded before the
        // caller checks or submits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the question page of a question, as the pager shows it */
    private QuestionFragment2 page(EbsQuestionListActivity activity, String questionId) {
        // Only pages the pager has created are found; a question with no created page ends in the
        // AssertionError below.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuestionFragment2 && questionId.equals(((QuestionFragment2) f).getQuestionId())) {
                return (QuestionFragment2) f;
            }
        }
        throw new AssertionError("no page for " + questionId);
    }

    /** the view showing text (or a text starting with it) under root */
    static TextView startingWith(View root, String text) {
        // Finds dialog buttons and messages by their shown text, since the dialogs are built
        // without ids the test can reach.
        return (TextView) first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
    }

    private JsonObject exam() {
        // The exam record of user u1 on the server; the first record found is returned, so after a
        // redo exam2() is needed for the second one.
        return server().data().find("exams", "uid", "u1");
    }

    @Test
    public void examStartsOnTheServer_withItsTimeLimitAndAnswerCard() throws Exception {
        // Sets the paper's time limit; the remainTime extra checked below must then lie between 0
        // and this value.
        server().data().byId("papers", "pa1").addProperty("duration", 600000);
        EbsQuestionListActivity activity = startExam();

        JsonObject exam = exam();
        assertEquals(100, Data.i(exam, "status"));
        // Paper.EID holds the id the server gave the started exam.
        assertEquals(Data.s(exam, "id"), Paper.EID);
        long remain = activity.getIntent().getLongExtra("remainTime", 0);
        assertTrue(remain > 0 && remain <= 600000);
        TextView remainTime = activity.findViewById(R.id.tv_exam_remain_time);
        assertEquals(View.VISIBLE, remainTime.getVisibility());
        // The counter shows the three questions of pa1.
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_question_num_count)).getText().toString());
        // three question pages and the answer card
        assertEquals(4, activity.viewPagerQuestion.getAdapter().getCount());
    }

    /** A question sent without its content object keeps its page, and the questions after it theirs */
    @Test
    public void aQuestionWithoutContentKeepsTheRestOfThePaper() throws Exception {
        JsonObject paper = server().data().byId("papers", "pa1");
        // Drops the content object "c" of the second question (q2) of the first group only.
        Data.arr(Data.arr(Data.obj(paper, "group"), "iteml").get(0).getAsJsonObject(), "items")
                .get(1).getAsJsonObject().remove("c");
        EbsQuestionListActivity activity = startExam();
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_question_num_count)).getText().toString());
        assertEquals(4, activity.viewPagerQuestion.getAdapter().getCount());
        // Moves the pager on one page; q2's page must exist, so the missing content did not drop
        // the question.
        activity.findViewById(R.id.tv_next_question).performClick();
        assertEquals("q2", page(activity, "q2").getQuestionId());
        activity.findViewById(R.id.tv_next_question).performClick();
        // Position 2 is the third page, so q3 follows q2 as before.
        assertEquals(2, activity.viewPagerQuestion.getCurrentItem());
        assertEquals("q3", page(activity, "q3").getQuestionId());
    }

    @Test
    public void anAnswerOnThePageIsKeptAndSentToTheServer() throws Exception {
        EbsQuestionListActivity activity = startExam();
        answer(activity, "q1", "{\"answer\":[0]}");
        questions.pause(); // answers go out at once when the screen pauses
        waitUntil(() -> Data.path(exam(), "answers.q1.answer") != null);
        // A number read back from the server's JSON may print as 0.0, so ".0" is stripped before
        // comparing with [0].
        assertEquals("[0]", Data.path(exam(), "answers.q1.answer").toString().replace(".0", ""));
        // The answer is also kept locally in the static submitAnswerMap, which the answer card
        // reads.
        assertTrue(Paper.isHasAnswer(Paper.submitAnswerMap, "q1"));
    }

    /** the short answer's attachment types, as the q3 page offers them */
    private GridView attachTypes(EbsQuestionListActivity activity) {
        // The short-answer button opens a popup of attachment types; its grid is returned so a
        // type can be picked by position.
        activity.findViewById(R.id.btn_do_short_answer).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return types.getContentView().findViewById(R.id.gv_file_every_type);
    }

    @Test
    public void shortAnswerTakesALinkAndCode_aBadAddressIsRefused() throws Exception {
        EbsQuestionListActivity activity = startExam();
        activity.findViewById(R.id.tv_next_question).performClick();
        activity.findViewById(R.id.tv_next_question).performClick();
        // Two steps from q1 reach page 2, the short answer q3.
        assertEquals(2, activity.viewPagerQuestion.getCurrentItem());

        // link: a bad address is refused, one without a scheme gets http://
        attachTypes(activity).performItemClick(null, 5, 5);
        android.app.Dialog link = ShadowDialog.getLatestDialog();
        EditText name = link.findViewById(R.id.et_link_name);
        EditText url = link.findViewById(R.id.et_link_url);
        name.setText("JDK 下载");
        url.setText("jdk java");
        startingWith(link.getWindow().getDecorView(), "确定").performClick();
        // A refused address keeps the dialog open and stores nothing for q3.
        assertTrue(link.isShowing());
        assertTrue(!Paper.submitAnswerMap.containsKey("q3"));
        url.setText("jdk.java.net");
        startingWith(link.getWindow().getDecorView(), "确定").performClick();
        // Lets the dialog's confirm handler finish adding the link part before the next attachment
        // is added.
        shadowOf(Looper.getMainLooper()).idle();

        // code: the code screen sends its text back
        attachTypes(activity).performItemClick(null, 4, 4);
        // The code type starts EbsAddCodeActivity; the test builds it from that intent by hand.
        Intent codeIntent = shadowOf(activity).getNextStartedActivity();
        EbsAddCodeActivity code = Robolectric.buildActivity(EbsAddCodeActivity.class, codeIntent).setup().get();
        ((EditText) code.findViewById(R.id.et_code_content)).setText("System.out.println(\"hi\");");
        // The right title button returns the typed code to the question page.
        code.findViewById(R.id.tv_title_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        questions.pause();
        // Waits for both parts, since the first upload may hold only the link; the order is link,
        // then the code part as markdown.
        waitUntil(() -> Data.path(exam(), "answers.q3.answer") != null
                && Data.path(exam(), "answers.q3.answer").getAsJsonArray().size() == 2);
        JsonObject first = Data.path(exam(), "answers.q3.answer").getAsJsonArray().get(0).getAsJsonObject();
        JsonObject second = Data.path(exam(), "answers.q3.answer").getAsJsonArray().get(1).getAsJsonObject();
        assertEquals("link", Data.s(first, "t"));
        assertEquals("http://jdk.java.net", Data.s(first, "c.url"));
        assertEquals("markdown", Data.s(second, "t"));
    }

    @Test
    public void aPhotoOfAShortAnswerIsUploadedOnceAndSent() throws Exception {
        EbsQuestionListActivity activity = startExam();
        activity.findViewById(R.id.tv_next_question).performClick();
        activity.findViewById(R.id.tv_next_question).performClick();
        attachTypes(activity).performItemClick(null, 1, 1);
        // pickPhoto hands the image to the page as the picker would; the upload then runs
        // asynchronously.
        pickPhoto(activity, "jdk.png");
        // The sent answer only carries an "id" once the file has been stored and its server id put
        // into the part.
        waitUntil(() -> String.valueOf(Data.path(exam(), "answers.q3.answer")).contains("\"id\""));

        List<JsonObject> stored = server().data().where("files", "name", "jdk.png");
        // One stored file proves the photo was uploaded once, not once per send.
        assertEquals(1, stored.size());
        JsonObject sent = Data.path(exam(), "answers.q3.answer").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("image", Data.s(sent, "t"));
        // The answer points at the stored file by its server id.
        assertEquals(Data.s(stored.get(0), "id"), Data.s(sent, "c.id"));
    }

    /**
     * The log-in ended before a photo of the short answer went out: the page marks the photo as
     * failed, and it is sent once, not again at once
     */
    @Test
    public void aPhotoWhoseUploadFailsIsNotSentAgainAtOnce() throws Exception {
        EbsQuestionListActivity activity = startExam();
        activity.findViewById(R.id.tv_next_question).performClick();
        activity.findViewById(R.id.tv_next_question).performClick();
        // The log-in ends after the exam started but before the photo is picked, so the upload
        // fails.
        server().data().logout(Dysso.getToken());
        attachTypes(activity).performItemClick(null, 1, 1);
        pickPhoto(activity, "jdk.png");
        final WebView web = first(page(activity, "q3").getView(), WebView.class);
        // The failure reaches the page as a URL load in its WebView whose last argument is -1.0;
        // the test waits for that load.
        waitUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(",-1.0)"));
        // Runs anything still posted on the main looper, so an immediate retry would have been
        // logged before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // each file sent is logged once by the uploader
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FileUploadUtil")) {
            sent += "file exist ?".equals(item.msg) ? 1 : 0;
        }
        // "file exist ?" is logged once per file the uploader handles, so one entry means no
        // second try at once.
        assertEquals(1, sent);
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(",-1.0)"));
    }

    /**
     * answers q1 right and q2, made a fill-in, with a blank right, leaves q3, submits through the
     * confirmation: the report's intent
     */
    private Intent submitted() throws Exception {
        JsonObject paper = server().data().byId("papers", "pa1");
        // q2 is the second item of the first group; both the question and its content become
        // e_fill.
        JsonObject q2 = Data.arr(Data.arr(Data.obj(paper, "group"), "iteml").get(0).getAsJsonObject(), "items")
                .get(1).getAsJsonObject();
        q2.addProperty("t", "e_fill");
        Data.obj(q2, "c").addProperty("t", "e_fill");
        // The key of q2 holds one blank that accepts "java" or "java.exe"; the answer below gives
        // "java".
        Data.obj(paper, "keys").add("q2", new JsonParser().parse("[[\"java\",\"java.exe\"]]"));
        final EbsQuestionListActivity activity = startExam();
        answer(activity, "q1", "{\"answer\":[0]}");
        answer(activity, "q2", "{\"answer\":[\"java\"]}");
        // Opens the confirmation dialog, whose message counts unanswered questions: only q3 here.
        activity.submitUserPaper();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull("the confirmation counts the question left", startingWith(root, "还有1道题目未完成"));
        // Confirming submits; the report screen is started from the answering activity once the
        // server replies.
        startingWith(root, "确定").performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void submittingMarksThePaper_theReportShowsScoreAndTeacherComment() throws Exception {
        Intent intent = submitted();
        assertEquals(EbsReportActivity.class.getName(), intent.getComponent().getClassName());
        JsonObject exam = exam();
        // Status 400 is what the server holds after submission; 100 was the started exam.
        assertEquals(400, Data.i(exam, "status"));
        // q1 and q2 right with q3 left blank gives 80 of 100 on this paper.
        assertEquals(80.0, Data.d(exam, "score"), 0.001);
        // A comment by user u2 on this exam, added after submission so the report must load it
        // from the server.
        server().data().insert("appraises", Data.o("type", "exam", "eid", Data.s(exam, "id"), "uid", "u2",
                "content", "第二题再看看 java 命令"));

        EbsReportActivity report = Robolectric.buildActivity(EbsReportActivity.class, intent).setup().get();
        final TextView score = report.findViewById(R.id.tv_report_score);
        waitUntil(() -> "80分".equals(score.getText().toString()));
        assertEquals("/100分", ((TextView) report.findViewById(R.id.tv_total_score)).getText().toString());
        // Two questions counted as done: q1 and q2.
        assertEquals("2道", ((TextView) report.findViewById(R.id.tv_number_all_do)).getText().toString());
        final TextView comment = report.findViewById(R.id.tv_teacher_review);
        waitUntil(() -> "第二题再看看 java 命令".equals(comment.getText().toString()));
        // The reviewer shown is the name of user u2 in the server data, not text from the comment.
        assertEquals("王老师", ((TextView) report.findViewById(R.id.tv_ebs_reviewer)).getText().toString());
    }

    /** Scrolling to the end of the teacher comments loads the next page below the first */
    @Test
    public void moreTeacherCommentsLoadBelowTheFirstPage() throws Exception {
        Intent intent = submitted();
        String eid = Data.s(exam(), "id");
        // 21 comments with times rising with k, so comment 21 is newest; only comment 1 is by u3.
        for (int k = 1; k <= 21; k++) {
            server().data().insert("appraises", Data.o("type", "exam", "eid", eid, "uid", k == 1 ? "u3" : "u2",
                    "content", "点评 " + k, "time", 1700000000000L + k));
        }
        EbsReportActivity report = Robolectric.buildActivity(EbsReportActivity.class, intent).setup().get();
        report.findViewById(R.id.tv_report_more_review).performClick();
        Intent more = shadowOf(report).getNextStartedActivity();
        assertEquals(EbsTeacherReviewActivity.class.getName(), more.getComponent().getClassName());
        EbsTeacherReviewActivity reviews = Robolectric.buildActivity(EbsTeacherReviewActivity.class, more).setup().get();
        final ListView list = reviews.findViewById(R.id.ebs_review_refresh_listView);
        // The first page holds 20 of the 21 comments; rows() leaves out the list's header and
        // footer.
        waitUntil(() -> list.getAdapter() != null && rows(list).getCount() == 20);

        // the user scrolls down to the end of the list
        for (int k = 0; k < 30 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
            // Scrolls one list height at a time, at most 30 times, and stops once the last row is
            // visible.
            list.scrollListBy(list.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A count other than 20 means the next page has arrived below the first.
        waitUntil(() -> rows(list).getCount() != 20);
        assertEquals(21, rows(list).getCount());
        View first = rows(list).getView(0, null, list);
        // Newest first: comment 21 is at the top and comment 1 at the bottom.
        assertEquals("点评 21", ((TextView) first.findViewById(R.id.tv_teacher_review)).getText().toString());
        View last = rows(list).getView(20, null, list);
        assertEquals("点评 1", ((TextView) last.findViewById(R.id.tv_teacher_review)).getText().toString());
        // The last row's reviewer comes from user u3's record.
        assertEquals("客服小美", ((TextView) last.findViewById(R.id.tv_ebs_reviewer)).getText().toString());
    }

    /** the rows of a list, without its header and footer */
    private static ListAdapter rows(ListView list) {
        // The list's adapter is a HeaderViewListAdapter because of its header and footer; the
        // wrapped adapter holds only the comment rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** An answer given while the phone is offline goes to the server with the paper */
    @Test
    public void offlineAnswerIsSentWithThePaper() throws Exception {
        final EbsQuestionListActivity activity = startExam();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the answer is recorded while the phone is offline; the saved info
        // is put back before submitting.
        shadowOf(network).setActiveNetworkInfo(null);
        answer(activity, "q1", "{\"answer\":[0]}");
        shadowOf(network).setActiveNetworkInfo(online);

        activity.submitUserPaper();
        startingWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(400, Data.i(exam(), "status"));
        // The offline answer reached the server with the submitted paper.
        assertEquals("[0]", String.valueOf(Data.path(exam(), "answers.q1.answer")).replace(".0", ""));
    }

    @Test
    public void redoFromTheReportStartsANewAttempt() throws Exception {
        Intent intent = submitted();
        EbsReportActivity report = Robolectric.buildActivity(EbsReportActivity.class, intent).setup().get();
        // The report's redo button starts the group list again with status 500.
        report.findViewById(R.id.btn_report_redo_question).performClick();
        Intent redo = shadowOf(report).getNextStartedActivity();
        assertEquals(EbsMainActivity.class.getName(), redo.getComponent().getClassName());
        assertEquals(500, redo.getIntExtra("status", 0));

        final EbsMainActivity main = Robolectric.buildActivity(EbsMainActivity.class, redo).setup().get();
        final ListView groups = main.findViewById(R.id.questionGroup);
        waitUntil(() -> groups.getAdapter() != null);
        main.findViewById(R.id.btn_start_do).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Starting again creates a second exam record for u1 rather than reusing the submitted
        // one.
        assertEquals(2, server().data().where("exams", "uid", "u1").size());
        assertEquals(100, Data.i(exam2(), "status"));
    }

    private JsonObject exam2() {
        // The second record of u1, in the order where returns them; exam() still reads the first.
        return server().data().where("exams", "uid", "u1").get(1);
    }

    /** The course's reviews tab opens its paper as a practice, which is answered, submitted and scored */
    @Test
    public void aPracticeFromTheCourseReviewsIsScored() throws Exception {
        signIn("student1", "123456");
        // Opens course c1's details on tab 1 as a purchased course; that tab's list shows the
        // course's reviews.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), CourseDetailExtendActivity.class)
                .putExtra("checkedId", 1).putExtra("courseId", "c1").putExtra("hasPurchased", true);
        CourseDetailExtendActivity details = Robolectric.buildActivity(CourseDetailExtendActivity.class, tab).setup().get();
        final ListView reviews = details.findViewById(com.dy.rcpsdk.R.id.reviews_lv);
        waitUntil(() -> reviews.getCount() == 1);
        // Tapping the single review entry starts the paper's group list screen.
        reviews.performItemClick(null, 0, 0);
        final EbsMainActivity main = Robolectric.buildActivity(EbsMainActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        final ListView groups = main.findViewById(R.id.questionGroup);
        waitUntil(() -> groups.getAdapter() != null);
        main.findViewById(R.id.btn_start_do).performClick();
        questions = Robolectric.buildActivity(EbsQuestionListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final EbsQuestionListActivity activity = questions.get();
        answer(activity, "q1", "{\"answer\":[0]}");
        answer(activity, "q2", "{\"answer\":[1]}");
        activity.submitUserPaper();
        startingWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // No toast means the submission showed no error message.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(400, Data.i(exam(), "status"));
        // Two answered questions score 40 on this paper as a practice.
        assertEquals(40.0, Data.d(exam(), "score"), 0.001);

        EbsReportActivity report = Robolectric.buildActivity(EbsReportActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final TextView score = report.findViewById(R.id.tv_report_score);
        waitUntil(() -> "40分".equals(score.getText().toString()));
    }
}
