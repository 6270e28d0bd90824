package com.dy.rcp.recruitment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dy.rcp.JobTestBase;
import com.dy.rcp.module.recruitment.activity.ResumeActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the recruitment job tests: laying a view out at a phone's size so that its list rows are
 * bound, and opening an editor from my resume.
 */
public abstract class RecruitJobTestBase extends JobTestBase {

    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** student1 signed in opens my resume and taps row, which must open editor */
    protected <T extends Activity> T openEditor(int row, Class<T> editor) throws Exception {
        signIn("student1", "123456");
        final ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class,
                ResumeActivity.getStartMineIntent(RuntimeEnvironment.getApplication(), Dysso.getToken(), "我的简历", true))
                .setup().get();
        waitUntil(() -> resume.findViewById(R.id.rcpui_tv_resume_status).getVisibility() == View.GONE);
        resume.findViewById(row).performClick();
        Intent open = shadowOf(resume).getNextStartedActivity();
        assertEquals(editor.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(editor, open).setup().get();
    }
}
