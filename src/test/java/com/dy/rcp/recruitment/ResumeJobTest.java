/*
 * Covers the contact, intention and skills editors opened from my resume. Each one is checked
 * against the resume stored for uid u1 on the mock server. The tests type into fields or pick
 * values in wheel dialogs, then save through the menu and wait for the editor to finish before
 * reading the stored fields back. The phone test instead idles the main looper and checks a toast
 * and an unchanged stored phone.
 */
package com.dy.rcp.recruitment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dy.rcp.module.recruitment.activity.ResumeContactActivity;
import com.dy.rcp.module.recruitment.activity.ResumeIntensionActivity;
import com.dy.rcp.module.recruitment.activity.ResumeSpecialtyActivity;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.CommonWheelDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * My resume opens its contact editor, filled from the resume and the account; a saved
 * contact reaches the server and the editor closes with RESULT_OK; a wrong phone is refused
 * before any request; the job type, salary and job category picked in the intention editor are
 * saved, also for a resume that has no intention yet; a skill tag added in the skills editor is
 * listed, without the no-tags notice, and saved.
 */
public class ResumeJobTest extends RecruitJobTestBase {

    private ResumeContactActivity openContact() throws Exception {
        // openEditor signs in, taps the contact row of my resume and builds the editor it opens.
        return openEditor(R.id.rcpui_resume_contact, ResumeContactActivity.class);
    }

    /** picks the values in the wheels that the row opens once the editor has its tags */
    private void pick(final Activity editor, final int row, String value1, String value2, String value3) throws Exception {
        // The row is clicked again on every poll until a showing CommonWheelDialog appears, since
        // the first clicks may come before the editor has its data.
        waitUntil(() -> {
            editor.findViewById(row).performClick();
            return ShadowDialog.getLatestDialog() instanceof CommonWheelDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        CommonWheelDialog wheels = (CommonWheelDialog) ShadowDialog.getLatestDialog();
        // Up to three levels: the job category uses all three, and the single-level rows pass null
        // for the rest.
        wheels.setSelectItem(value1, value2, value3);
        // The confirm button is found by its text among the dialog's views.
        findText(wheels.getWindow().getDecorView(), "确定").performClick();
    }

    private JsonObject serverContact() {
        return server().data().find("resumes", "uid", "u1").getAsJsonObject("contact");
    }

    @Test
    public void contactFilledFromAccountAndSaved() throws Exception {
        final ResumeContactActivity editor = openContact();
        EditText phone = (EditText) editor.findViewById(R.id.etResumePhone);
        EditText email = (EditText) editor.findViewById(R.id.etResumeEmail);
        // The phone comes from the stored resume.
        assertEquals("13800000001", phone.getText().toString());
        // the resume has no email yet: the account's is offered
        assertEquals("xiaoming@example.com", email.getText().toString());

        phone.setText("13912345678");
        ((EditText) editor.findViewById(R.id.etResumeQQ)).setText("10001");
        // This editor's save item is R.id.save, not the menuSave used by the entry editors.
        shadowOf(editor).clickMenuItem(R.id.save);
        waitUntil(editor::isFinishing);
        // The editor closes with RESULT_OK once the save has reached the server.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("13912345678", serverContact().get("phone").getAsString());
        assertEquals("10001", serverContact().get("qq").getAsString());
    }

    @Test
    public void pickedIntentionIsSaved() throws Exception {
        ResumeIntensionActivity editor = openEditor(R.id.rcpui_resume_will, ResumeIntensionActivity.class);
        pick(editor, R.id.tvResumeJobType, "全职", null, null);
        pick(editor, R.id.tvResumeSalaryRange, "10k-15k", null, null);
        // The category wheel has three levels, which are stored in order as a JSON array.
        pick(editor, R.id.tvResumeJobCategory, "技术", "后端开发", "Java");
        shadowOf(editor).clickMenuItem(R.id.save);
        waitUntil(editor::isFinishing);
        JsonObject will = server().data().find("resumes", "uid", "u1").getAsJsonObject("will");
        assertEquals("全职", will.get("property").getAsString());
        assertEquals("10k-15k", will.get("pay").getAsString());
        // Compared as the array's JSON text, so both the order and the quoting count.
        assertEquals("[\"技术\",\"后端开发\",\"Java\"]", will.get("post").toString());
    }

    @Test
    public void intentionIsPickedForAResumeWithoutOne() throws Exception {
        // Removes the intention from the stored resume before the editor loads it.
        server().data().find("resumes", "uid", "u1").remove("will");
        ResumeIntensionActivity editor = openEditor(R.id.rcpui_resume_will, ResumeIntensionActivity.class);
        pick(editor, R.id.tvResumeJobType, "实习", null, null);
        shadowOf(editor).clickMenuItem(R.id.save);
        waitUntil(editor::isFinishing);
        // The stored resume has an intention again, with the picked job type.
        assertEquals("实习", server().data().find("resumes", "uid", "u1").getAsJsonObject("will").get("property").getAsString());
    }

    @Test
    public void wrongPhoneIsRefusedBeforeAnyRequest() throws Exception {
        ResumeContactActivity editor = openContact();
        ((EditText) editor.findViewById(R.id.etResumePhone)).setText("12345");
        shadowOf(editor).clickMenuItem(R.id.save);
        // No wait here: idling the main looper runs the pending validation and toast, after which
        // the editor must still be open.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.rcp_resume_phone_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The stored phone keeps its old value.
        assertEquals("13800000001", serverContact().get("phone").getAsString());
    }

    @Test
    public void addedSkillIsListedAndSaved() throws Exception {
        ResumeSpecialtyActivity editor = openEditor(R.id.rcpui_resume_specialty, ResumeSpecialtyActivity.class);
        ((EditText) editor.findViewById(R.id.edContent)).setText("Java");
        // tvAdd turns the typed text into a tag.
        editor.findViewById(R.id.tvAdd).performClick();
        View page = editor.getWindow().getDecorView();
        // The whole window is laid out so the tag views exist for find.
        layout(page);
        // The tag shows its name followed by a removal mark.
        assertNotNull(find(page, "Java × "));
        assertNull(find(page, "还没有添加技能标签"));
        shadowOf(editor).clickMenuItem(R.id.save);
        waitUntil(editor::isFinishing);
        JsonObject skills = server().data().find("resumes", "uid", "u1").getAsJsonArray("specialty").get(0).getAsJsonObject();
        // The tags are saved as the first specialty entry, compared as JSON text.
        assertEquals("[\"Java\"]", skills.get("tags").toString());
    }
}
