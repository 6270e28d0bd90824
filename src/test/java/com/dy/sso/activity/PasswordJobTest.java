/*
 * Tests three password paths, checking u1's password field on the server after each: a reset with
 * an SMS code from a log-in screen with no session, a change with the old password from the
 * account security screen, and a change with a wrong old password that must leave 123456 in place.
 */
package com.dy.sso.activity;

import android.content.Intent;

import com.dy.rcp.activity.ResetPwdActivity;
import com.dy.sso.SsoJobTestBase;
import com.dy.ssosdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A forgotten password is reset with an SMS code from the log-in screen; a signed-in user
 * changes it with the old one from the account security screen.
 */
public class PasswordJobTest extends SsoJobTestBase {

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        // No sign-in here: the reset works without a session, and the phone typed picks the
        // account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sso_login_forget_pwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The forget link must open ResetPwdActivity before it is built from the Intent.
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
        final ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();

        type(reset, R.id.et_modify_pwd_by_p_phone, "13800000001");
        reset.findViewById(R.id.tv_modify_pwd_by_p_getCode).performClick();
        // The code is sent asynchronously; the wait ends once the server holds a code for
        // 13800000001.
        waitUntil(() -> server().smsCode("13800000001") != null);
        type(reset, R.id.et_modify_pwd_by_p_code, server().smsCode("13800000001"));
        type(reset, R.id.ed_modify_pwd_by_p_newPwd, "newpass1");
        reset.findViewById(R.id.btn_modify_pwd_by_p_submit).performClick();
        waitUntil(reset::isFinishing);

        // The new password must land in the password field of u1, the user bound to 13800000001.
        assertEquals("newpass1", userValue("u1", "password"));
    }

    /**
     * Signs in as student1, whose password 123456 the tests below type as the old one.
     */
    private OldPwdResetActivity openChangePassword() throws Exception {
        signIn("student1", "123456");
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        safe.findViewById(R.id.rv_update_pwd).performClick();
        Intent next = shadowOf(safe).getNextStartedActivity();
        return Robolectric.buildActivity(ModifyLoginPwdActivity.class, next).setup().get();
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        final OldPwdResetActivity change = openChangePassword();
        type(change, R.id.ed_oldPwd, "123456");
        type(change, R.id.ed_newPwd, "654321a");
        change.findViewById(R.id.bt_submit).performClick();
        waitUntil(change::isFinishing);

        assertEquals("654321a", userValue("u1", "password"));
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        final OldPwdResetActivity change = openChangePassword();
        // The expected refusal is read from the app's string resource, so the check follows its
        // wording.
        final String refused = change.getString(R.string.oldPasswordIsNotCorrect);
        type(change, R.id.ed_oldPwd, "000000");
        type(change, R.id.ed_newPwd, "654321a");
        change.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        // A refused change leaves the screen open and u1's stored password still 123456.
        assertFalse(change.isFinishing());
        assertEquals("123456", userValue("u1", "password"));
    }
}
