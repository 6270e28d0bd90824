/*
 * Drives the third-party account screens under Robolectric against the test server.
 * openThirdAccounts signs student1 in, builds the account security screen, keeps its controller in
 * the safe field, and follows the intent its bind-third row starts. boundWechatIsUnbound later
 * pauses and resumes that same controller to see the refreshed status. clickRow taps the first
 * list row, which these tests treat as the WeChat row. The WeChat handles made by WXAPIFactory in
 * this build always report the app as missing. The tourist test goes from LoginActivity through
 * the Me tab to BindAccountActivity, replaying each started intent.
 */
package com.dy.sso.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.activity.StudentMainActivity;
import com.dy.sso.SsoJobTestBase;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party accounts. WeChat is not installed here, so binding it is refused with a
 * message; a bound WeChat is unbound, and account security then shows it unbound; a tourist binds
 * a phone and password to the account.
 */
public class ThirdAccountJobTest extends SsoJobTestBase {

    /** the account security screen the third-party accounts are opened from */
    private ActivityController<AccountSafeActivity> safe;

    private BindingThirdAccountActivity openThirdAccounts() throws Exception {
        signIn("student1", "123456");
        // setup() takes the screen through create, start and resume; the controller is kept so a
        // test can run its lifecycle again.
        safe = Robolectric.buildActivity(AccountSafeActivity.class).setup();
        safe.get().findViewById(R.id.rv_bind_third).performClick();
        Intent next = shadowOf(safe.get()).getNextStartedActivity();
        return Robolectric.buildActivity(BindingThirdAccountActivity.class, next).setup().get();
    }

    private static void clickRow(BindingThirdAccountActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // A ListView is never laid out under Robolectric, so it has no child views until
        // populateItems; without it getChildAt(0) would be null.
        shadowOf(list).populateItems();
        // Position 0 with id 0: the first row.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void wechatNotInstalledBindsNothing() throws Exception {
        BindingThirdAccountActivity screen = openThirdAccounts();
        clickRow(screen);

        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Neither the server record nor the local user info changed, so the refusal happened
        // before anything was sent.
        assertNull(userValue("u1", "attrs.privated.weixin.openId"));
        assertFalse(Dysso.getUserInfo().getPrivated().isBindingWeixin());
    }

    @Test
    public void boundWechatIsUnbound() throws Exception {
        JsonObject weixin = Data.o("openId", "wx-open-1", "unionId", "wx-union-1");
        // Seeded before the screens open, so both the list and the user info loaded at sign-in see
        // WeChat as bound.
        Data.obj(Data.obj(server().data().byId("users", "u1"), "attrs"), "privated").add("weixin", weixin);
        BindingThirdAccountActivity screen = openThirdAccounts();
        clickRow(screen);
        // Unbinding is confirmed in a dialog; the latest dialog is that confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ArrayList<View> buttons = new ArrayList<View>();
        confirm.getWindow().getDecorView().findViewsWithText(buttons, "解除绑定", View.FIND_VIEWS_WITH_TEXT);
        // the question holds the same words; the button is the last view found
        buttons.get(buttons.size() - 1).performClick();
        // The success toast shows the server round trip has finished before the record is checked.
        waitUntil(() -> "取消绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(userValue("u1", "attrs.privated.weixin.openId"));
        screen.finish();
        // Finishing the list screen and pausing and resuming the security screen mirrors the user
        // going back, which is when the screen is expected to re-read the binding.
        safe.pause().resume();
        assertEquals("未绑定", ((TextView) safe.get().findViewById(R.id.tv_account_third_bind)).getText().toString());
        assertFalse(Dysso.getUserInfo().getPrivated().isBindingWeixin());
    }

    @Test
    public void touristBindsPhoneAccount() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sso_login_tourist).performClick();
        // The log-in screen finishes once the tourist session is in place.
        waitUntil(login::isFinishing);
        StudentMainActivity main = openMeTab();
        // For a tourist the name on the Me tab leads to the bind-account screen.
        main.findViewById(com.dy.rcpsdk.R.id.tv_name).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        final BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, next).setup().get();

        type(bind, R.id.phone_et, "13900000007");
        bind.findViewById(R.id.get_pin_btn).performClick();
        // As in registration, the code is readable only after the server has recorded it.
        waitUntil(() -> server().smsCode("13900000007") != null);
        type(bind, R.id.pin_et, server().smsCode("13900000007"));
        type(bind, R.id.pwd_et, "abcdef");
        ((CheckBox) bind.findViewById(R.id.read_label)).setChecked(true);
        bind.findViewById(R.id.submit_btn).performClick();
        waitUntil(bind::isFinishing);

        // Binding turns the tourist into a normal account.
        assertFalse(Dysso.isTourist());
        // The phone becomes the account name on the server, under the same uid the session holds.
        assertEquals("13900000007", userValue(Dysso.getUid(), "account"));
        assertEquals("abcdef", userValue(Dysso.getUid(), "password"));
        // The session is still valid after binding, so the user stays signed in.
        assertTrue(Dysso.isSessionValid());
    }
}
