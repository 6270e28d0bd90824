package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dy.rcp.activity.StudentMainActivity;
import com.dy.sso.SsoJobTestBase;
import com.dy.ssosdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Real-name verification from the Me tab: name, ID number and both sides of the ID card
 * are sent, and the verification waits for review.
 */
public class RealNameJobTest extends SsoJobTestBase {

    private AuthActivityNew openAuth() throws Exception {
        return open(meTabSignedIn(), com.dy.rcpsdk.R.id.rlt_teacher_status, AuthActivityNew.class);
    }

    /** student1 signed in, on the Me tab */
    private StudentMainActivity meTabSignedIn() throws Exception {
        signIn("student1", "123456");
        return openMeTab();
    }

    /** ticks the agreement and submits; the screen closes once the verification is sent */
    private void submit(AuthActivityNew auth) throws Exception {
        // the screen keeps this box disabled (AuthActivityNew.initSubmitAuthData); ticked as its listener expects
        ((CheckBox) auth.findViewById(R.id.cb_agreement)).setChecked(true);
        auth.findViewById(R.id.btn_submit_auth_info).performClick();
        waitUntil(auth::isFinishing);
    }

    /** picks a photo for one side of the card, as the gallery hands it back */
    private static void pick(AuthActivityNew auth, int side, String name) throws Exception {
        ((ViewGroup) auth.findViewById(side)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(auth).getNextStartedActivityForResult();
        File photo = new File(auth.getCacheDir(), name);
        // a small picture of the project stands for the photo taken of the card
        Files.copy(new File("src/main/res/drawable/img_select_card_front.png").toPath(), photo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(auth).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void verificationIsSentForReview() throws Exception {
        final AuthActivityNew auth = openAuth();
        type(auth, R.id.edt_name, "李明");
        type(auth, R.id.edt_id_card_num, "110105199003071239");
        pick(auth, R.id.iv_select_card_front, "front.png");
        pick(auth, R.id.iv_select_card_back, "back.png");
        submit(auth);

        assertEquals(AuthResultActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", userValue("u1", "attrs.certification.status"));
        assertEquals("李明", userValue("u1", "attrs.certification.realName"));
    }

    @Test
    public void failedVerificationIsResentWithOnlyTheFrontPickedAgain() throws Exception {
        JsonObject kept = Data.obj(Data.obj(server().data().byId("users", "u1"), "attrs"), "certification");
        kept.addProperty("status", 2);
        kept.addProperty("realName", "李明");
        kept.addProperty("idCardNo", "110105199003071239");
        kept.addProperty("idCardFront", "http://127.0.0.1/fs/front.png");
        kept.addProperty("idCardBack", "http://127.0.0.1/fs/back.png");
        AuthResultActivity failed = open(meTabSignedIn(), com.dy.rcpsdk.R.id.rlt_teacher_status, AuthResultActivity.class);
        AuthActivityNew auth = open(failed, R.id.tv_auth_result_redo, AuthActivityNew.class);
        pick(auth, R.id.iv_select_card_front, "front2.png");
        submit(auth);

        assertEquals(AuthResultActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", userValue("u1", "attrs.certification.status"));
        assertEquals("http://127.0.0.1/fs/back.png", userValue("u1", "attrs.certification.idCardBack"));
    }

    @Test
    public void wrongIdNumberIsRefusedBeforeSending() throws Exception {
        AuthActivityNew auth = openAuth();
        type(auth, R.id.edt_name, "李明");
        type(auth, R.id.edt_id_card_num, "110105199003071230");
        auth.findViewById(R.id.btn_submit_auth_info).performClick();

        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(userValue("u1", "attrs.certification.realName"));
    }
}
