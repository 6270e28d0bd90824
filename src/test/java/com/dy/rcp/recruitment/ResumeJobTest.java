package com.dy.rcp.recruitment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dy.rcp.module.recruitment.activity.ResumeActivity;
import com.dy.rcp.module.recruitment.activity.ResumeContactActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * J44: my resume opens its contact editor, filled from the resume and the account; a saved
 * contact reaches the server and the editor closes with RESULT_OK; a wrong phone is refused
 * before any request.
 */
public class ResumeJobTest extends RecruitJobTestBase {

    private ResumeContactActivity openContact() throws Exception {
        signIn("student1", "123456");
        final ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class,
                ResumeActivity.getStartMineIntent(RuntimeEnvironment.getApplication(), Dysso.getToken(), "我的简历", true))
                .setup().get();
        waitUntil(() -> resume.findViewById(R.id.rcpui_tv_resume_status).getVisibility() == View.GONE);
        resume.findViewById(R.id.rcpui_resume_contact).performClick();
        Intent open = shadowOf(resume).getNextStartedActivity();
        assertEquals(ResumeContactActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ResumeContactActivity.class, open).setup().get();
    }

    private JsonObject serverContact() {
        return server().data().find("resumes", "uid", "u1").getAsJsonObject("contact");
    }

    @Test
    public void contactFilledFromAccountAndSaved() throws Exception {
        final ResumeContactActivity editor = openContact();
        EditText phone = (EditText) editor.findViewById(R.id.etResumePhone);
        EditText email = (EditText) editor.findViewById(R.id.etResumeEmail);
        assertEquals("13800000001", phone.getText().toString());
        // the resume has no email yet: the account's is offered
        assertEquals("xiaoming@example.com", email.getText().toString());

        phone.setText("13912345678");
        ((EditText) editor.findViewById(R.id.etResumeQQ)).setText("10001");
        shadowOf(editor).clickMenuItem(R.id.save);
        waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("13912345678", serverContact().get("phone").getAsString());
        assertEquals("10001", serverContact().get("qq").getAsString());
    }

    @Test
    public void wrongPhoneIsRefusedBeforeAnyRequest() throws Exception {
        ResumeContactActivity editor = openContact();
        ((EditText) editor.findViewById(R.id.etResumePhone)).setText("12345");
        shadowOf(editor).clickMenuItem(R.id.save);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.rcp_resume_phone_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("13800000001", serverContact().get("phone").getAsString());
    }
}
