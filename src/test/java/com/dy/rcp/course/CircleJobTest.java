/*
 * Exercises a course's learning circle against the test server's discusses collection. In that
 * collection type 10 rows are posts, type 20 rows are replies with a pid, and type 30 rows are
 * likes. Each test seeds or reads the collection directly, signs in as student1 (uid u1), builds
 * the screen from its own start intent, and waits for its list or the stored rows to change. rows,
 * find and inRow unwrap adapters and locate views so a test can count loaded rows or press a
 * control inside one row. openPost and openCircle return only once rows have loaded, so tests
 * start from loaded data.
 */
package com.dy.rcp.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dy.rcp.activity.CircleActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.DiscussCommentDetailActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.rcp.activity.DiscussSendActivity;
import com.dy.rcp.activity.MyInvitationActivity;
import com.dy.rcp.activity.circle.CircleUnreadActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.ReportActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning circle of a course lists its posts (not other courses'); a student posts to it
 * (not an empty post, also with photos, a note from the contents page), replies to and likes a
 * post, deletes their own post, reports another's, and reads their posts and the replies to them.
 */
public class CircleJobTest extends CourseJobTestBase {

    /** the rows of a list, without its header and footer views */
    private static int rows(ListView list) {
        // When header or footer views exist, ListView wraps its adapter, so the wrapped adapter is
        // the one counted.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // -1 when no adapter is set yet, which keeps a check such as rows(list) > 0 false until
        // data arrives.
        return adapter == null ? -1 : adapter.getCount();
    }

    private List<JsonObject> posts() {
        // Replies and likes share the collection under other types, so counts here include posts
        // only.
        return server().data().where("discusses", "type", "10");
    }

    /** a post of student1 in course c2's circle */
    private void postInAnotherCourse() {
        // Scoped to course c2 and owned by u1, so a c1 list showing one row proves the circle
        // filters by course, not by owner.
        server().data().insert("discusses", Data.o("id", "D3", "type", "10", "content", "进阶课见", "ownerId", "u1",
                "ownerType", "10", "files", Data.o("IMG", new ArrayList<String>()), "scopes", java.util.Collections.singletonList(
                        Data.o("ownerId", "c2", "ownerType", "10")), "createTime", Data.now(), "lastModifyTime", Data.now()));
    }

    @Test
    public void courseCircleListsItsPosts() throws Exception {
        postInAnotherCourse();
        signIn("student1", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).get();
        Intent intent = CircleActivity.getStartIntent(2, host, "c1", "10");
        CircleActivity circle = Robolectric.buildActivity(CircleActivity.class, intent).setup().get();
        final ListView list = (ListView) circle.findViewById(R.id.circle_listView);
        waitUntil(() -> rows(list) > 0);
        // Exactly one row: the fixture post of c1, without the c2 post inserted above.
        assertEquals(1, rows(list));
    }

    @Test
    public void studentPostsToTheCircle() throws Exception {
        signIn("student1", "123456");
        DiscussSendActivity send = Robolectric.buildActivity(DiscussSendActivity.class,
                DiscussSendActivity.getJumpIntent(RuntimeEnvironment.getApplication(), new ArrayList<CardBean.Group>()))
                .setup().get();
        ((EditText) send.findViewById(R.id.ed_content)).setText("今天学完了集合");
        send.findViewById(R.id.tv_send).performClick();
        // Two posts means the fixture post plus the new one; the empty-post test shows the store
        // starts with one.
        waitUntil(() -> posts().size() == 2);
        JsonObject post = Data.sort(posts(), "createTime", true).get(0);
        assertEquals("今天学完了集合", Data.s(post, "content"));
        assertEquals("u1", Data.s(post, "ownerId"));
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        signIn("student1", "123456");
        DiscussSendActivity send = Robolectric.buildActivity(DiscussSendActivity.class,
                DiscussSendActivity.getJumpIntent(RuntimeEnvironment.getApplication(), new ArrayList<CardBean.Group>()))
                .setup().get();
        ((EditText) send.findViewById(R.id.ed_content)).setText("   ");
        send.findViewById(R.id.tv_send).performClick();
        // The expected text comes from the same string resource the screen uses; the screen stays
        // open and the count stays at the fixture's one.
        assertEquals(send.getString(R.string.cannotSendEmptyinFormation), ShadowToast.getTextOfLatestToast());
        assertTrue(!send.isFinishing());
        assertEquals(1, posts().size());
    }

    @Test
    public void repliesToMyPostsAreListed() throws Exception {
        // A type 20 reply by u2 to post D1, with pOwnerId u1, so it counts as a reply to the
        // signed-in student's post.
        server().data().insert("discusses", Data.o("type", "20", "pid", "D1", "pOwnerId", "u1", "ownerId", "u2",
                "ownerType", "10", "content", "加油！", "createTime", Data.now(), "lastModifyTime", Data.now()));
        signIn("student1", "123456");
        CircleUnreadActivity unread = Robolectric.buildActivity(CircleUnreadActivity.class).setup().get();
        final ListView list = (ListView) unread.findViewById(R.id.listview);
        waitUntil(() -> rows(list) > 0);
        assertEquals(1, rows(list));
    }

    /** the first view of the given class (not a check box) under root */
    private static <T extends View> T find(View root, Class<T> type) {
        // CompoundButton subclasses Button, so check boxes and radio buttons are excluded to reach
        // the composer's plain send button.
        return type.cast(first(root, v -> type.isInstance(v) && !(v instanceof CompoundButton)));
    }

    /** opens a post of the circle (as its row or a reply notice does) once it has loaded */
    private DiscussCommentDetailActivity openPost(String id) throws Exception {
        signIn("student1", "123456");
        DiscussCommentDetailActivity post = Robolectric.buildActivity(DiscussCommentDetailActivity.class,
                DiscussCommentDetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        final ListView list = (ListView) post.findViewById(R.id.listView);
        // Returns only after the list has rows, so callers can take a baseline count from loaded
        // data.
        waitUntil(() -> rows(list) > 0);
        return post;
    }

    @Test
    public void studentRepliesToAPost() throws Exception {
        DiscussCommentDetailActivity post = openPost("D1");
        final ListView list = (ListView) post.findViewById(R.id.listView);
        // The baseline is taken after loading, so the later wait looks for an added row, not the
        // first load.
        final int before = rows(list);
        // The edit button opens the composer inside create_circle; its text field and send button
        // are then found by type.
        post.findViewById(R.id.bt_edit).performClick();
        View composer = post.findViewById(R.id.create_circle);
        find(composer, EditText.class).setText("我也在学");
        find(composer, Button.class).performClick();
        // Exactly one type 20 row: the fixture has no replies, so the reply was stored once.
        waitUntil(() -> server().data().where("discusses", "type", "20").size() == 1);
        JsonObject reply = server().data().where("discusses", "type", "20").get(0);
        assertEquals("D1", Data.s(reply, "pid"));
        assertEquals("我也在学", Data.s(reply, "content"));
        // the reply shows under the post
        waitUntil(() -> rows(list) > before);
    }

    @Test
    public void noteFromTheContentsPageShowsInTheCircle() throws Exception {
        signIn("student1", "123456");
        CourseContentActivity content = Robolectric.buildActivity(CourseContentActivity.class,
                CourseContentActivity.getStartIntent(RuntimeEnvironment.getApplication(), "c1", "Java 入门", "u2", "", null)).setup().get();
        // The contents page's note composer posts to the circle, so the post count rises from one
        // to two.
        content.findViewById(R.id.lin_note).performClick();
        View composer = content.findViewById(R.id.create_circle);
        find(composer, EditText.class).setText("集合要多练");
        find(composer, Button.class).performClick();
        waitUntil(() -> posts().size() == 2);
        // A freshly opened circle must show both posts, with the note's row visible.
        ListView list = (ListView) openCircle().findViewById(R.id.circle_listView);
        assertEquals(2, rows(list));
        assertTrue(inRow(list, "集合要多练", R.id.tv_content).isShown());
    }

    @Test
    public void studentLikesAPost() throws Exception {
        DiscussCommentDetailActivity post = openPost("D1");
        post.findViewById(R.id.img_zan).performClick();
        // A like is stored as a type 30 row owned by the liker, u1.
        waitUntil(() -> server().data().where("discusses", "type", "30").size() == 1);
        assertEquals("u1", Data.s(server().data().where("discusses", "type", "30").get(0), "ownerId"));
    }

    @Test
    public void secondTapOnLikeBeforeItsReplyTakesTheLikeBack() throws Exception {
        DiscussCommentDetailActivity post = openPost("D1");
        post.findViewById(R.id.img_zan).performClick();
        // the main thread does not run here, so the like's reply is not read before the second tap
        long end = System.currentTimeMillis() + 300000;
        while (server().data().where("discusses", "type", "30").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, server().data().where("discusses", "type", "30").size());
        // Picks the shown tv_zan that reads 1, meaning the count the first tap raised, and keeps
        // it to watch it drop back.
        TextView count = (TextView) first(post.getWindow().getDecorView(),
                v -> v.getId() == R.id.tv_zan && v.isShown() && "1".equals(((TextView) v).getText().toString()));
        // The second tap comes before the first reply is read; the like row must be removed and
        // the shown count must return to 0.
        post.findViewById(R.id.img_zan).performClick();
        waitUntil(() -> server().data().where("discusses", "type", "30").isEmpty() && "0".equals(count.getText().toString()));
    }

    /** the course circle of c1 as the course screen opens it, once its posts have loaded */
    private CircleActivity openCircle() throws Exception {
        signIn("student1", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).get();
        CircleActivity circle = Robolectric.buildActivity(CircleActivity.class,
                CircleActivity.getStartIntent(2, host, "c1", "10")).setup().get();
        final ListView list = (ListView) circle.findViewById(R.id.circle_listView);
        waitUntil(() -> rows(list) > 0);
        // Lays the adapter's rows out as list children so that inRow can reach them with
        // getChildAt.
        shadowOf(list).populateItems();
        return circle;
    }

    /** the view with the given id in the shown row whose post text is content */
    private static View inRow(ListView list, String content, int id) {
        // Only laid-out children are searched, so the list must be populated first; returns null
        // when no shown row has that text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.tv_content);
            if (text instanceof TextView && content.equals(((TextView) text).getText().toString())) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void studentDeletesOwnPost() throws Exception {
        CircleActivity circle = openCircle();
        final ListView list = (ListView) circle.findViewById(R.id.circle_listView);
        // The fixture post of u1 is the only row; its delete control opens a confirm dialog, whose
        // button is pressed by its text.
        inRow(list, "今天开始学 Java", R.id.tvDel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        findText(confirm.getWindow().getDecorView(), "确认").performClick();
        waitUntil(() -> posts().isEmpty());
        // The row must leave the list as well as the store.
        waitUntil(() -> rows(list) == 0);
    }

    @Test
    public void anothersPostIsReportedFromItsMenu() throws Exception {
        // A post by u2 in c1, so the signed-in u1 sees it without a delete control.
        server().data().insert("discusses", Data.o("id", "D2", "type", "10", "content", "一起学吧", "ownerId", "u2",
                "ownerType", "10", "files", Data.o("IMG", new ArrayList<String>()), "scopes", java.util.Collections.singletonList(
                        Data.o("ownerId", "c1", "ownerType", "10")), "createTime", Data.now(), "lastModifyTime", Data.now()));
        CircleActivity circle = openCircle();
        ListView list = (ListView) circle.findViewById(R.id.circle_listView);
        assertTrue(!inRow(list, "一起学吧", R.id.tvDel).isShown());
        // A long press on the post text opens a popup menu; its report item must start the report
        // screen with the post id and the discuss type.
        inRow(list, "一起学吧", R.id.tv_content).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tvReport).performClick();
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("D2", next.getStringExtra("id"));
        assertEquals(ReportActivity.TYPE_DISCUSS, next.getStringExtra("type"));
    }

    @Test
    public void studentPostsWithPhotos() throws Exception {
        signIn("student1", "123456");
        DiscussSendActivity send = Robolectric.buildActivity(DiscussSendActivity.class,
                DiscussSendActivity.getJumpIntent(RuntimeEnvironment.getApplication(), new ArrayList<CardBean.Group>()))
                .setup().get();
        // Writes a few bytes to a temp .png so the picked photo points at a real file; the content
        // is not a full image.
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Photo photo = new Photo();
        photo.setDataPath(png.getAbsolutePath());
        ArrayList<Photo> picked = new ArrayList<Photo>();
        picked.add(photo);
        // the picker answers the add button with the picked photos
        ((com.dy.photopicker.view.PickPhotoView) send.findViewById(R.id.pick_view)).performClickAdd();
        Intent pick = shadowOf(send).getNextStartedActivity();
        // Answers the picker's intent with RESULT_OK and a one-photo list under
        // PhotoPicker.EXTRA_PHOTOS.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PhotoPicker.EXTRA_PHOTOS, picked));
        ((EditText) send.findViewById(R.id.ed_content)).setText("笔记照片");
        send.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> posts().size() == 2);
        JsonObject post = Data.sort(posts(), "createTime", true).get(0);
        assertEquals("笔记照片", Data.s(post, "content"));
        // One entry in files.IMG shows the photo was attached to the post.
        assertEquals(1, post.getAsJsonObject("files").getAsJsonArray("IMG").size());
    }

    @Test
    public void myPostsInTheCourseAreListed() throws Exception {
        // Another user's post in c1 and u1's own post in c2; u1's list for c1 must still hold only
        // the fixture post.
        server().data().insert("discusses", Data.o("id", "D2", "type", "10", "content", "一起学吧", "ownerId", "u2",
                "ownerType", "10", "createTime", Data.now(), "lastModifyTime", Data.now()));
        postInAnotherCourse();
        signIn("student1", "123456");
        // as the learning report page (GuideStudyActivity.goCircleDetail) opens it
        MyInvitationActivity mine = Robolectric.buildActivity(MyInvitationActivity.class,
                MyInvitationActivity.getPostDetailJumpIntent(RuntimeEnvironment.getApplication(), "c1", "u1")).setup().get();
        // The first fragment's view exists only once the fragment is attached, so the list is
        // looked up after this wait.
        waitUntil(() -> mine.getListFragment().get(0).getView() != null);
        final ListView list = (ListView) mine.getListFragment().get(0).getView().findViewById(R.id.listview);
        waitUntil(() -> rows(list) > 0);
        assertEquals(1, rows(list));
    }
}
