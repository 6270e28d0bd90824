package com.dy.rcp.course;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.activity.CourseNewLinkActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.activity.web.CommonWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An enrolled student goes from the course's detail to its contents and opens the
 * directory: the chapters with their sections, and picks a chapter that its search finds; the
 * contents' page opens links and documents, and
 * the course details with their review paper and directory. A course's detail opened again
 * shows its details and directory from the answer kept from the first time. A video left while it
 * loads waits, paused, on return.
 */
public class CourseStudyJobTest extends CourseJobTestBase {

    private ActivityController<CourseContentActivity> contents;

    /** the contents of course c1, as its detail's "go to learn" button opens them for student1 */
    private CourseContentActivity openContents() throws Exception {
        signIn("student1", "123456");
        server().data().insert("enrolments", Data.o("uid", "u1", "cid", "c1", "paid", false, "finished", false));
        final NewlyCourseDetailActivity detail = Robolectric.buildActivity(NewlyCourseDetailActivity.class,
                NewlyCourseDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "Java 入门", "c1")).setup().get();
        final Button go = (Button) detail.findViewById(R.id.newly_course_buy);
        waitUntil(() -> detail.getString(R.string.goToLearn).equals(go.getText().toString()));
        go.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseContentActivity.class.getName(), next.getComponent().getClassName());
        contents = Robolectric.buildActivity(CourseContentActivity.class, next).setup();
        return contents.get();
    }

    /** calls a method of the contents page's JavaScript interface, as the page does */
    private static void callPage(CourseContentActivity content, String name, Class<?>[] types, Object... args) throws Exception {
        Object page = shadowOf((WebView) content.findViewById(R.id.course_xweblayout)).getJavascriptInterface("NativeJsInterface");
        Method m = page.getClass().getMethod(name, types);
        m.setAccessible(true);
        m.invoke(page, args);
        ShadowLooper.idleMainLooper();
    }

    /** opens the directory of the contents page and returns its list once it is filled */
    private ExpandableListView openDirectory(CourseContentActivity content) throws Exception {
        content.findViewById(R.id.rela_directory).performClick();
        final ExpandableListView directory = (ExpandableListView) content.findViewById(R.id.explist_directory);
        waitUntil(() -> directory.getExpandableListAdapter() != null);
        return directory;
    }

    @Test
    public void enrolledStudentOpensContentsAndDirectory() throws Exception {
        ExpandableListView directory = openDirectory(openContents());
        ExpandableListAdapter chapters = directory.getExpandableListAdapter();
        assertEquals(1, chapters.getGroupCount());
        assertEquals(1, chapters.getChildrenCount(0));
    }

    @Test
    public void chapterFoundBySearchIsPickedAfterAnotherChapter() throws Exception {
        Data.arr(server().data().byId("courses", "c1"), "chapters").add(Data.o("id", "ch2", "title", "第二章 语法"));
        CourseContentActivity content = openContents();
        final ExpandableListView directory = openDirectory(content);
        final int picked = content.getResources().getColor(R.color.color_theme);
        waitUntil(() -> findText(directory, "第二章 语法") != null);
        findText(directory, "第二章 语法").performClick();
        // the section marked at the start is no longer marked
        waitUntil(() -> ((TextView) findText(directory, "安装 JDK")).getCurrentTextColor() != picked);
        ((EditText) content.findViewById(R.id.et_search_chapter)).setText("环境");
        waitUntil(() -> findText(directory, "第二章 语法") == null);
        findText(directory, "第一章 环境").performClick();
        waitUntil(() -> ((TextView) findText(directory, "第一章 环境")).getCurrentTextColor() == picked);
    }

    @Test
    public void videoLeftWhileLoadingIsPausedOnReturn() throws Exception {
        // the player answers a call that its state does not allow as a device's does: with an error
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        String video = "http://127.0.0.1/course/v1.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        CourseContentActivity content = openContents();
        callPage(content, "clickVideo", new Class<?>[]{String.class}, video);
        // its surface shows (Robolectric makes none itself)
        SurfaceView surface = (SurfaceView) content.findViewById(R.id.sv_detail);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // the user leaves while it loads, and it loads meanwhile
        contents.pause();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        contents.resume();
        // the video has loaded and waits, paused, for the user: no spinner left
        assertEquals(View.GONE, content.findViewById(R.id.pb_video_loading).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.lin_center_pause_flag).getVisibility());
    }

    @Test
    public void courseDetailsOpenTheReviewPaperAndListTheDirectory() throws Exception {
        CourseContentActivity content = openContents();
        content.findViewById(R.id.rel_course_study_review).performClick();
        CourseDetailExtendActivity details = Robolectric.buildActivity(CourseDetailExtendActivity.class,
                shadowOf(content).getNextStartedActivity()).setup().get();
        // opened on its reviews: c1's paper opens and loads
        final ListView reviews = (ListView) details.findViewById(R.id.reviews_lv);
        waitUntil(() -> reviews.getCount() == 1);
        reviews.performItemClick(null, 0, 0);
        EbsMainActivity paper = Robolectric.buildActivity(EbsMainActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        final ListView groups = (ListView) paper.findViewById(com.dy.ebssdk.R.id.questionGroup);
        waitUntil(() -> groups.getAdapter() != null);
        assertEquals(2, groups.getAdapter().getCount());
        // the directory: c1's chapter and its section
        details.findViewById(R.id.cd_directory).performClick();
        final ListView directory = (ListView) details.findViewById(R.id.directoryListView);
        waitUntil(() -> directory.getCount() == 2);
    }

    @Test
    public void courseOpenedTwiceShowsItsDetailsAndDirectory() throws Exception {
        // the second time, the course's answer kept from the first comes at once
        for (int i = 0; i < 2; i++) {
            NewlyCourseDetailActivity detail = Robolectric.buildActivity(NewlyCourseDetailActivity.class,
                    NewlyCourseDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "Java 入门", "c1")).setup().get();
            final View details = detail.findViewById(R.id.tv_coursedetail);
            final ExpandableListView directory = (ExpandableListView) detail.findViewById(R.id.cexpanable);
            waitUntil(() -> details.isShown() && directory.isShown());
            assertEquals(2, directory.getExpandableListAdapter().getGroupCount());
        }
    }

    @Test
    public void contentsPageOpensCourseLinksWebPagesAndDocuments() throws Exception {
        CourseContentActivity content = openContents();
        String link = Config.getSrvAddr() + "course/link.html?id=l1";
        Class<?>[] linkArgs = {String.class, int.class, String.class};
        callPage(content, "clickLink", linkArgs, link, 1, "课程链接");
        Intent courseLink = shadowOf(content).getNextStartedActivity();
        assertEquals(CourseNewLinkActivity.class.getName(), courseLink.getComponent().getClassName());
        CourseNewLinkActivity linkPage = Robolectric.buildActivity(CourseNewLinkActivity.class, courseLink).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(link, shadowOf(first(linkPage.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        callPage(content, "clickLink", linkArgs, "http://www.example.com/", 0, "参考资料");
        assertEquals(CommonWebViewActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());

        callPage(content, "clickPhotoDoc", new Class<?>[]{String.class, int.class, String.class, int.class},
                Config.getSrvAddr() + "doc/f1/page", 3, "讲义", 2);
        Intent doc = shadowOf(content).getNextStartedActivity();
        assertEquals(CPhotoViewActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(3, doc.getStringArrayListExtra(CPhotoViewActivity.PHOTO_URL_LIST).size());
        assertEquals(1, doc.getIntExtra(CPhotoViewActivity.POSITION, -1));
    }
}
