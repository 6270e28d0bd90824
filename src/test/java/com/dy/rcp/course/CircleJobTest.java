package com.dy.rcp.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dy.rcp.activity.CircleActivity;
import com.dy.rcp.activity.DiscussCommentDetailActivity;
import com.dy.rcp.activity.DiscussSendActivity;
import com.dy.rcp.activity.circle.CircleUnreadActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcpsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J23: the learning circle of a course lists its posts; a student posts to it (not an empty
 * post), replies to and likes a post, and reads the replies to their posts.
 */
public class CircleJobTest extends CourseJobTestBase {

    /** the rows of a list, without its header and footer views */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? -1 : adapter.getCount();
    }

    private List<JsonObject> posts() {
        return server().data().where("discusses", "type", "10");
    }

    @Test
    public void courseCircleListsItsPosts() throws Exception {
        signIn("student1", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).get();
        Intent intent = CircleActivity.getStartIntent(2, host, "c1", "10");
        CircleActivity circle = Robolectric.buildActivity(CircleActivity.class, intent).setup().get();
        final ListView list = (ListView) circle.findViewById(R.id.circle_listView);
        waitUntil(() -> rows(list) > 0);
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
        assertEquals(send.getString(R.string.cannotSendEmptyinFormation), ShadowToast.getTextOfLatestToast());
        assertTrue(!send.isFinishing());
        assertEquals(1, posts().size());
    }

    @Test
    public void repliesToMyPostsAreListed() throws Exception {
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
        if (type.isInstance(root) && !(root instanceof CompoundButton)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** opens a post of the circle (as its row or a reply notice does) once it has loaded */
    private DiscussCommentDetailActivity openPost(String id) throws Exception {
        signIn("student1", "123456");
        DiscussCommentDetailActivity post = Robolectric.buildActivity(DiscussCommentDetailActivity.class,
                DiscussCommentDetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        final ListView list = (ListView) post.findViewById(R.id.listView);
        waitUntil(() -> rows(list) > 0);
        return post;
    }

    @Test
    public void studentRepliesToAPost() throws Exception {
        DiscussCommentDetailActivity post = openPost("D1");
        final ListView list = (ListView) post.findViewById(R.id.listView);
        final int before = rows(list);
        post.findViewById(R.id.bt_edit).performClick();
        View composer = post.findViewById(R.id.create_circle);
        find(composer, EditText.class).setText("我也在学");
        find(composer, Button.class).performClick();
        waitUntil(() -> server().data().where("discusses", "type", "20").size() == 1);
        JsonObject reply = server().data().where("discusses", "type", "20").get(0);
        assertEquals("D1", Data.s(reply, "pid"));
        assertEquals("我也在学", Data.s(reply, "content"));
        // the reply shows under the post
        waitUntil(() -> rows(list) > before);
    }

    @Test
    public void studentLikesAPost() throws Exception {
        DiscussCommentDetailActivity post = openPost("D1");
        post.findViewById(R.id.img_zan).performClick();
        waitUntil(() -> server().data().where("discusses", "type", "30").size() == 1);
        assertEquals("u1", Data.s(server().data().where("discusses", "type", "30").get(0), "ownerId"));
    }
}
