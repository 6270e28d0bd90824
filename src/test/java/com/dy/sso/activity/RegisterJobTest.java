/*
 * Drives the registration screen end to end under Robolectric against the test server.
 * openRegister reaches RegisterActivity from a freshly built LoginActivity by replaying the intent
 * its register link starts. The first test asks for a code, reads it back from the server,
 * submits, and checks both the Dysso session and the server-side password. It then signs in as a
 * second account and opens the new user's profile. The second test checks that a phone already on
 * file gets no code and that the code button stays usable.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dy.imsa.ui.activity.LookUserInfoActivity;

import com.dy.sso.SsoJobTestBase;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register a new account with a phone and its SMS code, from the log-in screen; another
 * user opens the new user's profile.
 */
public class RegisterJobTest extends SsoJobTestBase {

    private RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sso_login_register).performClick();
        // Robolectric records the intent but does not launch it, so the next screen is built from
        // that same intent to keep any extras the log-in screen put on it.
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    @Test
    public void registerWithPhoneAndCode() throws Exception {
        final RegisterActivity register = openRegister();
        type(register, R.id.phone_et, "13900000009");
        register.findViewById(R.id.get_pin_btn).performClick();
        // The code exists only once the server has handled the request; reading it sooner would
        // give null and leave the code field empty.
        waitUntil(() -> server().smsCode("13900000009") != null);
        type(register, R.id.pin_et, server().smsCode("13900000009"));
        type(register, R.id.pwd_et, "abcdef");
        ((CheckBox) register.findViewById(R.id.read_label)).setChecked(true);
        register.findViewById(R.id.submit_btn).performClick();
        // Submitting is answered asynchronously; the screen finishing is the sign that
        // registration went through.
        waitUntil(register::isFinishing);

        assertTrue(Dysso.isSessionValid());
        assertEquals("13900000009", Dysso.getUserInfo().getPhone());
        // The server is expected to hold the password exactly as typed.
        assertEquals("abcdef", userValue(Dysso.getUid(), "password"));

        // The name and the look intent are taken while the new user is still signed in, because
        // after signIn Dysso answers for the other account.
        String name = Dysso.getUserInfo().getUserName();
        Intent look = LookUserInfoActivity.getLookIntent(register, Dysso.getUid(), true);
        signIn("student1", "123456");
        // Built after signIn, so the profile is loaded as seen by another user.
        Activity profile = Robolectric.buildActivity(LookUserInfoActivity.class, look).setup().get();
        TextView nickname = (TextView) profile.findViewById(R.id.tv_look_nickname);
        // The nickname arrives asynchronously; waiting for it means the profile has loaded before
        // sex and hidden rows are checked.
        waitUntil(() -> name.equals(nickname.getText().toString()));
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_look_sex)).getText().toString());
        // the rows without content are hidden once the whole profile is shown
        assertEquals(View.GONE, profile.findViewById(R.id.lin_look_location).getVisibility());
    }

    @Test
    public void registeredPhoneGetsNoCode() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.phone_et, "13800000001");
        register.findViewById(R.id.get_pin_btn).performClick();
        // The refusal comes as a toast after the server answers, so the test waits on its text
        // instead of checking at once.
        waitUntil(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(server().smsCode("13800000001"));
        // The button is enabled here, so the user can correct the number and ask again.
        assertTrue(register.findViewById(R.id.get_pin_btn).isEnabled());
    }
}
