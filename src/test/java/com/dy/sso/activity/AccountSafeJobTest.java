/*
 * Drives the account security screen as student1: each test opens AccountSafeActivity, clicks one
 * row and builds the next screen from the Intent the click started, because Robolectric records
 * started activities instead of launching them. The phone and pay password changes need an SMS
 * code, which the test reads with server().smsCode once the request has reached the server.
 * Results are checked in u1's record on the server and, for the phone and member number, also in
 * the user info Dysso returns. The taken-phone case checks that nothing is stored and that a hint
 * screen opens instead.
 */
package com.dy.sso.activity;

import android.content.Intent;
import android.widget.TextView;

import com.dy.rcp.activity.UpdateBindPhoneActivity;
import com.dy.sso.SsoJobTestBase;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the account security screen, change the bound phone (a phone of another account leads
 * to customer service), set the pay password and the member number.
 */
public class AccountSafeJobTest extends SsoJobTestBase {

    /**
     * Signs in before the screen is built, so the activity already sees a valid session when it is
     * created; setup() takes it through its lifecycle so its rows can be clicked.
     */
    private AccountSafeActivity openAccountSafe() throws Exception {
        signIn("student1", "123456");
        return Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
    }

    /** the phone change screen, through the hint that shows the phone bound now */
    private UpdateBindPhoneActivity openChangePhone() throws Exception {
        AccountSafeActivity safe = openAccountSafe();
        // The bind row does not open the phone editor directly: it starts BindPhoneHintActivity,
        // which shows the phone bound now, and only that screen's button starts the editor.
        safe.findViewById(R.id.rv_bind).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so each started
        // screen can be taken once; the hint is built from that Intent so its extras reach it.
        Intent next = shadowOf(safe).getNextStartedActivity();
        BindPhoneHintActivity hint = Robolectric.buildActivity(BindPhoneHintActivity.class, next).setup().get();
        hint.findViewById(R.id.btn_bind_phone).performClick();
        next = shadowOf(hint).getNextStartedActivity();
        // The class is checked before building, so if the hint's button leads elsewhere the test
        // fails here with a clear message rather than in a later setup.
        assertEquals(UpdateBindPhoneActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateBindPhoneActivity.class, next).setup().get();
    }

    @Test
    public void boundPhoneIsChanged() throws Exception {
        final UpdateBindPhoneActivity change = openChangePhone();
        type(change, R.id.rcpui_et_phone, "13900000005");
        change.findViewById(R.id.rcpui_tv_get_code).performClick();
        // The code request runs asynchronously; waitUntil polls until the server holds a code for
        // this number, and the code is then read again to be typed exactly as issued.
        waitUntil(() -> server().smsCode("13900000005") != null);
        type(change, R.id.rcpui_et_code, server().smsCode("13900000005"));
        change.findViewById(R.id.rcpui_btn_submit).performClick();
        // The editor finishing is the sign that the server accepted the change; only after it are
        // the stored and cached phones compared.
        waitUntil(change::isFinishing);

        // The number must show both under attrs.privated.phone on the server and in Dysso's user
        // info, so a change saved remotely but not refreshed locally fails the second check.
        assertEquals("13900000005", userValue("u1", "attrs.privated.phone"));
        assertEquals("13900000005", Dysso.getUserInfo().getPhone());
    }

    @Test
    public void phoneOfAnotherAccountIsNotBound() throws Exception {
        final UpdateBindPhoneActivity change = openChangePhone();
        type(change, R.id.rcpui_et_phone, "13800000002");
        change.findViewById(R.id.rcpui_tv_get_code).performClick();
        waitUntil(() -> server().smsCode("13800000002") != null);
        type(change, R.id.rcpui_et_code, server().smsCode("13800000002"));
        change.findViewById(R.id.rcpui_btn_submit).performClick();
        // On a phone that another account holds, the editor does not finish but starts another
        // screen; peek leaves the Intent queued so the next line can take it.
        waitUntil(() -> shadowOf(change).peekNextStartedActivity() != null);

        Intent exist = shadowOf(change).getNextStartedActivity();
        assertEquals(com.dy.rcp.activity.BindingExistPhoneActivity.class.getName(), exist.getComponent().getClassName());
        BindingExistPhoneActivity hint = Robolectric.buildActivity(com.dy.rcp.activity.BindingExistPhoneActivity.class, exist).setup().get();
        // The hint masks the middle four digits: 13800000002 is shown as 138****0002.
        assertEquals("手机号138****0002已绑定其他账号，如需换绑请联系客服", ((TextView) hint.findViewById(R.id.tv_hint1)).getText().toString());
        // The editor stays open and u1 keeps 13800000001, so the refusal stored nothing.
        assertFalse(change.isFinishing());
        assertEquals("13800000001", userValue("u1", "attrs.privated.phone"));
    }

    @Test
    public void payPasswordIsSetWithSmsCode() throws Exception {
        AccountSafeActivity safe = openAccountSafe();
        safe.findViewById(R.id.rv_pay_password).performClick();
        Intent next = shadowOf(safe).getNextStartedActivity();
        final ModifyPwdByPhoneActivity pay = Robolectric.buildActivity(ModifyPwdByPhoneActivity.class, next).setup().get();
        // No phone is typed: the code goes to the bound phone 13800000001, which is the number
        // whose code the wait below reads.
        pay.findViewById(R.id.tv_modify_pwd_by_p_getCode).performClick();
        waitUntil(() -> server().smsCode("13800000001") != null);
        type(pay, R.id.et_modify_pwd_by_p_code, server().smsCode("13800000001"));
        type(pay, R.id.ed_modify_pwd_by_p_newPwd, "112233");
        pay.findViewById(R.id.btn_modify_pwd_by_p_submit).performClick();
        waitUntil(pay::isFinishing);

        // The pay password is read from payPassword, a top-level field of the user rather than one
        // under attrs.
        assertEquals("112233", userValue("u1", "payPassword"));
    }

    @Test
    public void memberNumberIsSaved() throws Exception {
        AccountSafeActivity safe = openAccountSafe();
        safe.findViewById(R.id.rv_update_number).performClick();
        Intent next = shadowOf(safe).getNextStartedActivity();
        final EditNumberActivity number = Robolectric.buildActivity(EditNumberActivity.class, next).setup().get();
        type(number, R.id.ed_number, "ABCD2024");
        // Save is a toolbar menu item, so it is triggered with the shadow's clickMenuItem instead
        // of a view click.
        shadowOf(number).clickMenuItem(R.id.menuSave);
        waitUntil(number::isFinishing);

        // The member number is kept as attrs.privated.no on the server and must also come back
        // from getPrivated().getNo() locally.
        assertEquals("ABCD2024", userValue("u1", "attrs.privated.no"));
        assertEquals("ABCD2024", Dysso.getUserInfo().getPrivated().getNo());
    }
}
