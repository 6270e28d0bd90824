package com.dy.imsa.db;

import android.app.Application;
import android.content.Context;

import org.cny.jwf.im.Msg;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The local message store behind recent chats (J47) and the favourite contacts (J50).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImDbRecentChatTest {

    private Context context;
    private ImDbI db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ImDbI.storeMineId(context, "me");
        db = ImDbI.loadDb_(context);
    }

    @After
    public void tearDown() {
        ImDbI.free();
    }

    private void receive(String from, String id, String text, long time) {
        Msg m = new Msg("me", from, ImDbI.MT_TEXT, text.getBytes(), 0);
        m.i = id;
        m.a = from;
        m.time = time;
        db.add(m);
        db.updateMsgGAndVisible(from, id, time);
    }

    @Test
    public void recentChatsNewestFirstAndDeletedOneHidden() {
        db.addMsgG(new ImDb.MsgG("u1", "Alice", null, null, ImDbI.MSG_T_N, 1000, 0));
        db.addMsgG(new ImDb.MsgG("u2", "Bob", null, null, ImDbI.MSG_T_N, 1000, 0));
        receive("u1", "m1", "hi", 2000);
        receive("u2", "m2", "hello", 3000);

        List<ImDb.MsgG> chats = db.listMsgG();
        assertEquals(2, chats.size());
        assertEquals("u2", chats.get(0).id_g);
        assertEquals("hello", chats.get(0).getMsgC());

        db.deleteMsg("u2");
        chats = db.listMsgG();
        assertEquals(1, chats.size());
        assertEquals("u1", chats.get(0).id_g);
        // the conversation row stays, hidden
        assertEquals(ImDbI.MG_S_UV, db.find("u2").status_g);
    }

    @Test
    public void favouriteSyncUpdatesDeletesAndInserts() {
        db.addFavoriteUser(new ImDbUser.User("keep", "旧名", null, null, null, 0, 0, 0, 0, 0, 0, 0));
        db.addFavoriteUser(new ImDbUser.User("gone", "走了", null, null, null, 0, 0, 0, 0, 0, 0, 0));

        HashMap<String, ImDbUser.User> server = new HashMap<>();
        server.put("keep", new ImDbUser.User("keep", "新名", null, null, null, 0, 0, 0, 0, 0, 0, 0));
        server.put("new", new ImDbUser.User("new", "新来", null, null, null, 0, 0, 0, 0, 0, 0, 0));
        db.syncFavoritUser(server);

        assertEquals(2, db.listFavoriteUsers().size());
        assertEquals("新名", db.findFavoriteUser("keep").alias_g);
        assertNull(db.findFavoriteUser("gone"));
        assertNotNull(db.findFavoriteUser("new"));
    }
}
