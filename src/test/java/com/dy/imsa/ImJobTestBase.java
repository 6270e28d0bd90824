package com.dy.imsa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.aldeza.util.OkHttpHelper;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.im.IMChatActivity;
import com.dy.imsa.im.IMChatGroupActivity;
import com.dy.imsa.im.IMSystemMsgActivity;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.rcp.JobTestBase;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.rcp.im.IMService;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cny.jwf.im.Msg;
import org.cny.jwf.netw.r.Netw;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the messaging job tests: the message service's host and port (CConfigUtil's settings,
 * read by UrlConfig) name the stand-in's message socket, and the service runs as the app starts
 * it. Other users' messages come in over their own connection to the stand-in.
 */
public abstract class ImJobTestBase extends JobTestBase {

    protected ServiceController<IMService> im;

    @Before
    public void pointImAtStandIn() {
        // each test's app has new files and screens: the message database and the local
        // receivers that screens of an earlier test left (they read that database) are let go
        ImDbI.free();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Context ctx = RuntimeEnvironment.getApplication();
        CConfigUtil.setHost(ctx, "127.0.0.1");
        CConfigUtil.setPort(ctx, server().socketPort());
    }

    /** creates the message service and waits until it has logged the signed-in user in */
    protected IMService startIm() throws Exception {
        im = Robolectric.buildService(IMService.class).create();
        waitUntil(() -> im.get().getTaskStatus().isUsrLi_() && !im.get().getMineId().isEmpty());
        // screens that bind the service get this one, as on a device
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), IMService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), IMService.class), im.get().onBind(bind));
        return im.get();
    }

    /** student1 signs in and the message service starts; teacher1 then sends a text to `to` (u1 or a group) */
    protected void studentReceivesFromTeacher(String to, String text) throws Exception {
        signIn("student1", "123456");
        startIm();
        sendAs("teacher1", to, 0, text);
    }

    /** taps a conversation in the message tab of the student home; the screen it starts */
    private Intent tapConversation(String alias) throws Exception {
        Fragment tab = openMessageTab();
        ListView recent = (ListView) tab.getView().findViewById(R.id.msl_ms);
        waitFor(() -> position(recent, alias) >= 0);
        int at = position(recent, alias);
        recent.performItemClick(recent.getAdapter().getView(at, null, recent), at, 0);
        return shadowOf(tab.getActivity()).getNextStartedActivity();
    }

    /** opens a chat from the message tab of the student home, as the user taps it */
    protected IMChatActivity openChat(String alias) throws Exception {
        Intent chat = tapConversation(alias);
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(IMChatActivity.class, chat).setup().get();
    }

    /** a group chat's page, from the group button of the chat opened in the message tab */
    protected IMChatGroupActivity openGroupPage(String alias) throws Exception {
        IMChatActivity chat = openChat(alias);
        chat.findViewById(R.id.msl_chat_group_btn).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMChatGroupActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(IMChatGroupActivity.class, page).setup().get();
    }

    /** a chat's settings, from the right button of the chat opened in the message tab */
    protected Activity openChatSettings(String alias) throws Exception {
        IMChatActivity chat = openChat(alias);
        chat.findViewById(R.id.msl_chat_right_btn).performClick();
        return Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /** the list of the only kind of system notice there is, opened from the message tab's "系统通知" */
    protected Activity openNotices() throws Exception {
        Intent kinds = tapConversation("系统通知");
        assertEquals(IMSystemMsgActivity.class.getName(), kinds.getComponent().getClassName());
        Activity kindsPage = Robolectric.buildActivity(IMSystemMsgActivity.class, kinds).setup().get();
        ListView kindList = (ListView) kindsPage.findViewById(R.id.list_view);
        waitFor(() -> kindList.getAdapter().getCount() == 1);
        kindList.performItemClick(kindList.getAdapter().getView(0, null, kindList), 0, 0);
        return Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(kindsPage).getNextStartedActivity()).setup().get();
    }

    /** the page (of class pageClass) of the only system notice there is, as the user taps it */
    protected <T extends Activity> T openOnlyNotice(Class<T> pageClass) throws Exception {
        Activity notices = openNotices();
        ListView list = (ListView) notices.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(notices).getNextStartedActivity();
        assertEquals(pageClass.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(pageClass, page).setup().get();
    }

    /** the row of a conversation in a list of conversations, -1 if none */
    protected static int position(ListView list, String alias) {
        for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
            Object item = list.getAdapter().getItem(k);
            if (item instanceof ImDb.MsgG && alias.equals(((ImDb.MsgG) item).alias_g)) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Lets every list load begun so far show its result, as a user who waits a moment sees it:
     * the recent chats load on the shared pool and show the result up to 300 ms later, so a load
     * begun before a change could otherwise show after the one begun after it.
     */
    protected void settle() throws Exception {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(ThreadPoolUtils.getInstance(), "pool");
        waitUntil(() -> {
            long begun = pool.getTaskCount();
            boolean done = pool.getCompletedTaskCount() == begun;
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            return done && pool.getTaskCount() == begun;
        });
    }

    /** whether a list of chat lines shows a message with this text */
    protected static boolean shows(ListView list, String text) {
        for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
            Object item = list.getAdapter().getItem(k);
            if (item instanceof ImDb.MsgG && ((ImDb.MsgG) item).c != null && text.equals(new String(((ImDb.MsgG) item).c))) {
                return true;
            }
        }
        return false;
    }

    /** the message tab of the student home */
    protected Fragment openMessageTab() {
        Intent tabIntent = new Intent(RuntimeEnvironment.getApplication(), StudentMainActivity.class).putExtra("key", 2);
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class, tabIntent).setup().get();
        return main.getSupportFragmentManager().findFragmentByTag("消息");
    }

    /** waitUntil, with the main thread's clock going on meanwhile (delayed posts run) */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    @After
    public void stopIm() {
        if (im != null) {
            im.destroy();
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ImDbI.free();
    }

    /** another user's session token (the users of the data file have the password 123456) */
    protected String tokenOf(String account) throws Exception {
        FormBody form = new FormBody.Builder().add("usr", account).add("pwd", "123456").build();
        Request request = new Request.Builder().url(com.dy.sso.config.Config.getLoginUrl()).post(form).build();
        String answer = OkHttpHelper.getClient().newCall(request).execute().body().string();
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    /** another user's request to a server of the stand-in, e.g. ("imsd", "usr/api/...?a=b"); the answer's JSON */
    protected JsonObject callAs(String account, String key, String pathAndQuery) throws Exception {
        String url = server().address(key) + "/" + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + tokenOf(account);
        String answer = OkHttpHelper.getClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        return new JsonParser().parse(answer).getAsJsonObject();
    }

    /** another user (by account) sends a message of type t to the receiver over the socket */
    protected void sendAs(String account, String to, int t, String content) throws Exception {
        String token = tokenOf(account);
        try (Socket s = new Socket("127.0.0.1", server().socketPort())) {
            final Netw nw = new Netw(s.getInputStream(), s.getOutputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        nw.dispatch(nw.readF());
                    }
                } catch (Exception end) {
                    // the connection closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("ctype", 200);
            args.put("token", token);
            nw.li(args);
            Msg m = new Msg(to, null, t, null, 0);
            m.setCs(content);
            m.i = "T-" + System.nanoTime();
            nw.writeM(m);
            nw.close();
        }
    }
}
