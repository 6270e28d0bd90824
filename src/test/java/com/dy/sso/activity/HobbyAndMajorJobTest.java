/*
 * Tests the hobby tag and major editors that rows of the profile open. openFromProfile signs in as
 * student1, opens the profile and returns the Intent a row started, which each test builds into
 * the editor it expects; what was saved is then read from attrs.extra of u1. Entries u1 already
 * had come first in the expected lists, with new ones appended after them.
 */
package com.dy.sso.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dy.sso.SsoJobTestBase;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hobby tags and majors, edited from the profile that the Me tab opens.
 */
public class HobbyAndMajorJobTest extends SsoJobTestBase {

    /**
     * The Intent is returned rather than a screen so each test builds it with its own class; it is
     * taken off the queue, so it can be used once.
     */
    private Intent openFromProfile(int row) throws Exception {
        signIn("student1", "123456");
        UpdateUserInfoActivity profile = openProfile();
        profile.findViewById(row).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void hobbyTagIsAddedOnceAndSaved() throws Exception {
        final AddHobbyTagActivity hobby = Robolectric.buildActivity(AddHobbyTagActivity.class,
                openFromProfile(R.id.rlt_hobby)).setup().get();
        // The tag input is the first child of the add_tag container, not a view with its own id.
        EditText tag = (EditText) ((ViewGroup) hobby.findViewById(R.id.add_tag)).getChildAt(0);
        tag.setText("设计");
        hobby.findViewById(R.id.lv_add_hobby).performClick();
        // The second add of the same text must be refused with a toast, so 设计 ends up in the list
        // once.
        hobby.findViewById(R.id.lv_add_hobby).performClick();
        assertEquals("不允许添加重复标签", ShadowToast.getTextOfLatestToast());
        hobby.findViewById(R.id.tv_title_right).performClick();
        waitUntil(hobby::isFinishing);

        // 编程 is the tag u1 already had; 设计 follows it, stored once despite two adds.
        assertEquals("[\"编程\",\"设计\"]", userValue("u1", "attrs.extra.hobby"));
        // The birthday beside the hobbies is checked too, so a save that replaced the whole extra
        // object without it would fail here.
        assertEquals("946684800000", userValue("u1", "attrs.extra.birthday"));
    }

    @Test
    public void tagsStayUnsavedWhenSavingFails() throws Exception {
        final AddHobbyTagActivity hobby = Robolectric.buildActivity(AddHobbyTagActivity.class,
                openFromProfile(R.id.rlt_hobby)).setup().get();
        ((EditText) ((ViewGroup) hobby.findViewById(R.id.add_tag)).getChildAt(0)).setText("设计");
        hobby.findViewById(R.id.lv_add_hobby).performClick();
        // the session ends on the server before the save
        server().data().logout(Dysso.getToken());
        hobby.findViewById(R.id.tv_title_right).performClick();
        // The saving dialog is held before the failure so it can be checked as dismissed
        // afterwards.
        Dialog saving = ShadowDialog.getLatestDialog();
        // String.valueOf turns a missing toast into the text "null", so startsWith never meets
        // null while polling; the message may go on after its prefix.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存标签失败"));
        assertFalse(saving.isShowing());

        hobby.onBackPressed();
        // Leaving with unsaved tags opens a new asking dialog instead of finishing; it must differ
        // from the saving dialog and be showing.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != saving && ask.isShowing() && !hobby.isFinishing());
        // A fresh sign-in before confirming, so the save that 确定 starts runs with a valid session
        // and stores the tag kept since the failure.
        signIn("student1", "123456");
        findText(ask.getWindow().getDecorView(), "确定").performClick();
        waitUntil(hobby::isFinishing);
        assertEquals("[\"编程\",\"设计\"]", userValue("u1", "attrs.extra.hobby"));
    }

    @Test
    public void majorIsAddedAndSavedOnLeaving() throws Exception {
        ActivityController<UpdateSubjectActivity> controller = Robolectric.buildActivity(UpdateSubjectActivity.class,
                openFromProfile(R.id.rlt_subject)).setup();
        UpdateSubjectActivity subject = controller.get();
        type(subject, R.id.et_subject, "软件工程");
        // Save only updates the screen's list; the server is updated once the screen is left with
        // back, which is what the wait polls for.
        shadowOf(subject).clickMenuItem(R.id.menuSave);
        subject.onBackPressed();
        waitUntil(() -> server().data().byId("users", "u1").getAsJsonObject("attrs")
                .getAsJsonObject("extra").get("profession").toString().contains("软件工程"));

        // 计算机 was already a major of u1; the new one is appended, and the field holds a JSON array
        // of strings.
        assertEquals("[\"计算机\",\"软件工程\"]", server().data().byId("users", "u1")
                .getAsJsonObject("attrs").getAsJsonObject("extra").get("profession").toString());
    }
}
