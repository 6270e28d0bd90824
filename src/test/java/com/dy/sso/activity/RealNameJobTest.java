package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dy.rcp.activity.StudentMainActivity;
import com.dy.sso.SsoJobTestBase;
import com.dy.ssosdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: real-name verification from the Me tab: name, ID number and both sides of the ID card
 * are sent, and the verification waits for review.
 */
public class RealNameJobTest extends SsoJobTestBase {

    private AuthActivityNew openAuth() throws Exception {
        signIn("student1", "123456");
        StudentMainActivity main = openMeTab();
        main.findViewById(com.dy.rcpsdk.R.id.rlt_teacher_status).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivityNew.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivityNew.class, next).setup().get();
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
        // the screen keeps this box disabled (AuthActivityNew.initSubmitAuthData); ticked as its listener expects
        ((CheckBox) auth.findViewById(R.id.cb_agreement)).setChecked(true);
        auth.findViewById(R.id.btn_submit_auth_info).performClick();
        waitUntil(auth::isFinishing);

        assertEquals(AuthResultActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", userValue("u1", "attrs.certification.status"));
        assertEquals("李明", userValue("u1", "attrs.certification.realName"));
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
