/*
 * Tests fields of the profile that openProfile reaches from the Me tab, each saved under attrs of
 * u1 on the server. Text fields are edited on their own screens, opened by open() and saved
 * through the toolbar menu. Sex and city are picked on NumberPicker wheels inside dialogs, found
 * by walking the dialog's content view by child index, so a change in those dialog layouts breaks
 * the lookups. scroll() moves a wheel through NumberPicker's private setValueInternal so its
 * change listener runs as after a user's scroll.
 */
package com.dy.sso.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dy.sso.SsoJobTestBase;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile opened from the Me tab; nickname, signature, e-mail, sex and city are edited
 * and saved, and the education editor opens.
 */
public class ProfileJobTest extends SsoJobTestBase {

    @Test
    public void nicknameAndSignatureAreSaved() throws Exception {
        signIn("student1", "123456");
        UpdateUserInfoActivity profile = openProfile();
        // The nickname screen's field has the id edt_sign, the same id the signature screen uses.
        final UpdateNickNameActivity name = open(profile, R.id.rlt_name, UpdateNickNameActivity.class);
        type(name, R.id.edt_sign, "大明");
        shadowOf(name).clickMenuItem(R.id.menuSave);
        waitUntil(name::isFinishing);
        final UpdateSignActivity sign = open(profile, R.id.rlt_sign, UpdateSignActivity.class);
        type(sign, R.id.edt_sign, "每天进步一点");
        shadowOf(sign).clickMenuItem(R.id.menuSave);
        waitUntil(sign::isFinishing);

        assertEquals("大明", userValue("u1", "attrs.basic.nickName"));
        assertEquals("每天进步一点", userValue("u1", "attrs.basic.desc"));
        // The saved nickname must also become the user name Dysso returns.
        assertEquals("大明", Dysso.getUserName());
        // gender is checked as 1 as well, so saving name and signature must leave the stored
        // gender as it was.
        assertEquals("1", userValue("u1", "attrs.basic.gender"));
    }

    @Test
    public void emailIsCheckedBeforeSaving() throws Exception {
        signIn("student1", "123456");
        UpdateUserInfoActivity profile = openProfile();
        final UpdateOneInfoActivity email = open(profile, R.id.rlt_email, UpdateOneInfoActivity.class);
        type(email, R.id.et_info, "not-an-email");
        shadowOf(email).clickMenuItem(R.id.menuSave);
        // A malformed address is refused at once, before any request, so the toast is checked
        // without waiting and the screen stays open.
        assertEquals(email.getString(R.string.toast_email_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());

        // After the refusal the same screen is reused with a valid address, which must save and
        // finish it.
        type(email, R.id.et_info, "daming@example.com");
        shadowOf(email).clickMenuItem(R.id.menuSave);
        waitUntil(email::isFinishing);
        assertEquals("daming@example.com", userValue("u1", "attrs.basic.email"));
    }

    @Test
    public void sexIsPickedOnAWheel() throws Exception {
        signIn("student1", "123456");
        UpdateUserInfoActivity profile = openProfile();
        profile.findViewById(R.id.rlt_sex).performClick();
        // The wheel is the first child of the second child of the first child of the dialog's
        // content view; the index path follows that layout.
        NumberPicker sex = (NumberPicker) ((ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(0);
        // Row 1 is stored as gender 0 and shown on the profile as 女, as the checks below require.
        sex.setValue(1);
        ArrayList<View> ok = new ArrayList<View>();
        // The confirm button is found by its 确定 text rather than by an id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        waitUntil(() -> "0".equals(userValue("u1", "attrs.basic.gender")));
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
    }

    @Test
    public void educationEditorOpensForAUserWithoutAny() throws Exception {
        signIn("student1", "123456");
        final UpdateUserInfoActivity profile = openProfile();
        profile.findViewById(R.id.rlt_edu).performClick();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null);
        // student1 has no education yet, so the row leads to the editor.
        assertEquals(EditorDataActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aLongHobbyTagStillShowsOnItsOneRow() throws Exception {
        JsonArray hobby = new JsonArray();
        // A 300-char array is all \0, so replace turns it into 300 趣, a tag far longer than one
        // row.
        hobby.add(new String(new char[300]).replace('\0', '趣'));
        hobby.add("编程");
        server().data().byId("users", "u1").getAsJsonObject("attrs").getAsJsonObject("extra").add("hobby", hobby);
        signIn("student1", "123456");
        UpdateUserInfoActivity profile = openProfile();
        // Idling the main looper runs pending layout so the flow layout has measured its children.
        shadowOf(Looper.getMainLooper()).idle();
        // the first tag fills the row, so the "..." after it is left out
        View tags = profile.findViewById(R.id.hobby_flow_layout);
        // Both the flow layout and its first child must have a height above zero: the oversized
        // tag is still laid out.
        assertTrue(tags.getHeight() > 0 && ((ViewGroup) tags).getChildAt(0).getHeight() > 0);
    }

    /** turns a wheel to a row as the user's scroll ends there (the wheel tells its listener) */
    private static void scroll(NumberPicker wheel, int row) {
        // Plain setValue calls setValueInternal with false and so does not notify the listener;
        // passing true here makes the wheel tell its listener, as a finished scroll does.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, row), ClassParameter.from(boolean.class, true));
    }

    @Test
    public void cityIsPickedOnTheWheels() throws Exception {
        signIn("student1", "123456");
        UpdateUserInfoActivity profile = openProfile();
        // the wheels open once the place tags have come; until then a tap says they are loading
        waitUntil(() -> {
            profile.findViewById(R.id.rlt_location).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Children 0, 1 and 2 of the wheel row are province, city and district.
        NumberPicker province = (NumberPicker) wheels.getChildAt(0);
        NumberPicker district = (NumberPicker) wheels.getChildAt(2);
        // The province wheel starts on the province u1 has stored.
        assertEquals("广东", province.getDisplayedValues()[province.getValue()]);
        // Moving the province to row 1 must refill the city wheel, whose first row becomes 北京.
        scroll(province, 1);
        assertEquals("北京", ((NumberPicker) wheels.getChildAt(1)).getDisplayedValues()[0]);
        // District row 1 is 朝阳, as the saved value shows; the city is left on its first row.
        scroll(district, 1);
        ArrayList<View> ok = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The wait is on the district; province and city must then be saved with it and shown
        // joined by spaces on the profile.
        waitUntil(() -> "朝阳".equals(userValue("u1", "attrs.extra.district")));
        assertEquals("北京", userValue("u1", "attrs.extra.province"));
        assertEquals("北京", userValue("u1", "attrs.extra.city"));
        assertEquals("北京 北京 朝阳", ((TextView) profile.findViewById(R.id.tv_location)).getText().toString());
    }
}
