package com.dy.sso.util;

import android.app.Application;
import android.content.Context;

import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.config.Config;

import org.cny.awf.net.http.H;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The session rules: a log-in is kept in the database across a restart, logout forgets it, and a
 * tourist account is told apart from a registered one.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DyssoSessionTest {

    private Context context;

    private static String loginAnswer(String token, String uid, int origin) {
        return "{\"code\":0,\"data\":{\"token\":\"" + token + "\",\"usr\":{\"id\":\"" + uid + "\",\"attrs\":{"
                + "\"basic\":{\"nickName\":\"小明\",\"gender\":1},"
                + "\"privated\":{\"phone\":\"13800138000\",\"origin\":" + origin + "}}}}}";
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        H.CTX = context;
        // The sign-on server of this test is a closed port on this machine.
        CConfigUtil.setSso(context, "http://127.0.0.1:9/");
        Config.SSO_Address = "";
        Dysso.closeDb();
        Dysso.createInstance(context).deleteToken();
    }

    @After
    public void tearDown() {
        Dysso.closeDb();
    }

    @Test
    public void sessionIsReadBackAfterRestart() {
        assertNotNull(Dysso.saveSession(context, loginAnswer("tk-1", "u1", 0)));

        // A restart: the process forgets everything but the database.
        Dysso.closeDb();
        Dysso.createInstance(context);

        assertTrue(Dysso.isSessionValid());
        assertEquals("tk-1", Dysso.getToken());
        assertEquals("u1", Dysso.getUid());
        assertEquals("小明", Dysso.getUserName());
        assertEquals("13800138000", Dysso.getUserInfo().getPhone());
    }

    @Test
    public void logoutClearsTheSession() {
        Dysso.saveSession(context, loginAnswer("tk-2", "u2", 0));

        Dysso.createInstance(context).logout(null);

        assertFalse(Dysso.isSessionValid());
        assertEquals("", Dysso.getToken());
        Dysso.closeDb();
        Dysso.createInstance(context);
        assertFalse(Dysso.isSessionValid());
    }

    @Test
    public void touristIsToldApart() {
        assertFalse(Dysso.isTourist());

        Dysso.saveSession(context, loginAnswer("tk-3", "u3", 1));
        assertTrue(Dysso.isSessionValid());
        assertTrue(Dysso.isTourist());

        Dysso.saveSession(context, loginAnswer("tk-4", "u4", 0));
        assertFalse(Dysso.isTourist());
    }

    @Test
    public void answerWithErrorCodeStoresNoSession() {
        assertEquals(null, Dysso.saveSession(context, "{\"code\":1,\"msg\":\"账号或密码错误\"}"));
        assertFalse(Dysso.isSessionValid());
    }
}
