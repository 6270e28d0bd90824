/*
 * Unit tests of the static input checks on the log-in, reset and register screens, and of
 * Get_IdentifyCode.bindPhone, with no activity started. A check returns a message for a bad input
 * and null when every input passes. Each assertion starts from a passing set and breaks one input,
 * so only one rule can fire. bindPhone reports its refusals as toasts, and a flag set by its
 * callback shows whether any answer came.
 */
package com.dy.sso.activity;

import android.app.Application;
import android.content.Context;

import com.dy.sso.util.Get_IdentifyCode;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The input checks of log-in, password reset and phone binding: the first failing input is
 * named and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SsoInputCheckTest {

    /**
     * Application context, shared by setUp and the bindPhone test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // H keeps its context in this static field; it is set before each test so any request path
        // has one.
        H.CTX = context;
    }

    @Test
    public void loginNeedsAccountAndPasswordOfSixCharacters() {
        assertEquals("请输入账号或手机号", LoginActivity.checkLoginInput("", "123456"));
        assertEquals("请输入密码", LoginActivity.checkLoginInput("13800138000", ""));
        // Five characters, one short of the six the rule needs.
        assertEquals("密码长度至少为6位", LoginActivity.checkLoginInput("13800138000", "12345"));
        assertNull(LoginActivity.checkLoginInput("13800138000", "123456"));
    }

    @Test
    public void resetNeedsPhoneCodeAndNewPassword() {
        // Ten digits, one short of the eleven the phone rule needs; the code and password are
        // valid.
        assertEquals("请输入正确的11位手机号", ResetPasswordActivity.checkResetInput("1380013800", "123456", "abcdef"));
        // Three digits where six are required.
        assertEquals("请输入6位数字验证码", ResetPasswordActivity.checkResetInput("13800138000", "123", "abcdef"));
        assertEquals("密码长度至少为6位", ResetPasswordActivity.checkResetInput("13800138000", "123456", "abc"));
        assertNull(ResetPasswordActivity.checkResetInput("13800138000", "123456", "abcdef"));
    }

    @Test
    public void registerNeedsTheAgreement() {
        // Every other field passes, so only the unticked agreement can produce this message.
        assertEquals("请先阅读并同意用户协议",
                RegisterActivity.checkRegisterInput("13800138000", "123456", "abcdef", false));
        assertNull(RegisterActivity.checkRegisterInput("13800138000", "123456", "abcdef", true));
    }

    @Test
    public void bindingPhoneChecksInputBeforeSending() {
        // A one-element array so the anonymous callback can set the flag while the local itself
        // stays final.
        final boolean[] answered = {false};
        HCallback.HCacheCallback callback = new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                answered[0] = true;
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                answered[0] = true;
            }
        };

        Get_IdentifyCode.bindPhone(context, "13800138000", "", callback);
        assertEquals("输入信息不能为空", ShadowToast.getTextOfLatestToast());

        // Ten digits and a leading 2, so the number fails the phone format.
        Get_IdentifyCode.bindPhone(context, "2380013800", "123456", callback);
        assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());

        // The callback never ran, so both refusals returned before any request was answered.
        assertFalse(answered[0]);
    }
}
