/*
 * Tests signing in and out, each time starting from the log-in screen that the Me tab's name opens
 * when there is no session. Password, SMS code and tourist log-ins are tried, and a wrong password
 * is refused. The session is read back through Dysso (its validity, uid and token) and checked
 * against the server, which must map a live token to its user and forget it after logout.
 */
package com.dy.sso.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.sso.SsoJobTestBase;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in from the Me tab with account and password or with phone and SMS code, as a tourist,
 * and log out.
 */
public class LoginJobTest extends SsoJobTestBase {

    /** the log-in screen as the Me tab opens it when its name is clicked without a session */
    private LoginActivity openLoginFromMeTab() {
        // Must run with no session: with one, the same name click opens the profile, which
        // openProfile relies on.
        StudentMainActivity main = openMeTab();
        main.findViewById(com.dy.rcpsdk.R.id.tv_name).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void passwordLogInThenLogOut() throws Exception {
        final LoginActivity login = openLoginFromMeTab();
        ((EditText) login.findViewById(R.id.sso_login_usr)).setText("student1");
        ((EditText) login.findViewById(R.id.sso_login_pwd)).setText("123456");
        login.findViewById(R.id.sso_login_submit).performClick();
        // A successful log-in finishes the screen; the checks below run only after it.
        waitUntil(login::isFinishing);

        assertTrue(Dysso.isSessionValid());
        assertEquals("u1", Dysso.getUid());
        String token = Dysso.getToken();
        // The token held locally must be one the server maps to u1.
        assertEquals("u1", server().data().uidOfToken(token));

        // A one-element array lets the anonymous listener mark completion for the wait below.
        final boolean[] done = {false};
        Dysso.createInstance(login).logout(new com.dy.sso.view.LogoutListener() {
            @Override
            public void onLogout(String result) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        assertFalse(Dysso.isSessionValid());
        // After logout the session is invalid locally and the server no longer maps the old token
        // to any uid.
        assertNull(server().data().uidOfToken(token));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = openLoginFromMeTab();
        ((EditText) login.findViewById(R.id.sso_login_usr)).setText("student1");
        ((EditText) login.findViewById(R.id.sso_login_pwd)).setText("wrong-pwd");
        login.findViewById(R.id.sso_login_submit).performClick();
        // The wait ends on the refusal toast; the screen must stay open with its title unchanged
        // and no session made.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        assertFalse(Dysso.isSessionValid());
        assertEquals("登录", ((TextView) login.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    @Test
    public void phoneAndCodeLogIn() throws Exception {
        LoginActivity login = openLoginFromMeTab();
        // Phone log-in is a separate screen; its Intent is kept to be passed back with the result
        // at the end.
        login.findViewById(R.id.sso_login_by_phone).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        final PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, next).setup().get();
        ((EditText) phone.findViewById(R.id.edUsr)).setText("13800000001");
        phone.findViewById(R.id.tvSendCode).performClick();
        // The code is sent asynchronously; the test waits until the server holds one for this
        // number before typing it.
        waitUntil(() -> server().smsCode("13800000001") != null);
        ((EditText) phone.findViewById(R.id.edCode)).setText(server().smsCode("13800000001"));
        phone.findViewById(R.id.btConfirm).performClick();
        waitUntil(phone::isFinishing);

        // The phone screen's result is handed to the log-in screen by hand with receiveResult and
        // the Intent that started it; the log-in screen must then finish and the uid be u1.
        shadowOf(login).receiveResult(next, android.app.Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals("u1", Dysso.getUid());
    }

    @Test
    public void touristLogIn() throws Exception {
        final LoginActivity login = openLoginFromMeTab();
        // Tourist log-in needs no input, yet it still yields a token that the server maps to some
        // uid.
        login.findViewById(R.id.sso_login_tourist).performClick();
        waitUntil(login::isFinishing);

        assertTrue(Dysso.isTourist());
        assertNotNull(server().data().uidOfToken(Dysso.getToken()));
    }
}
