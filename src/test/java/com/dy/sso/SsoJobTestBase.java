package com.dy.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;

import com.dy.rcp.JobTestBase;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.sso.activity.UpdateUserInfoActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the sign-on job tests: the Me tab and the profile it opens, the screen a row opens,
 * typing into a screen's field and reading a user of the stand-in's data.
 */
public abstract class SsoJobTestBase extends JobTestBase {

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** a value of a user in the stand-in's data, by dotted path (e.g. "attrs.privated.phone") */
    protected String userValue(String uid, String path) {
        JsonObject u = server().data().byId("users", uid);
        return Data.s(u, path);
    }

    /** the screen that a row of from opens, which must be of this class */
    protected static <T extends Activity> T open(Activity from, int row, Class<T> editor) {
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(editor.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(editor, next).setup().get();
    }

    /** the student home with its Me tab shown */
    protected static StudentMainActivity openMeTab() {
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(com.dy.rcpsdk.R.id.main_activity_tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** the profile, as a signed-in user's name on the Me tab opens it */
    protected static UpdateUserInfoActivity openProfile() {
        StudentMainActivity main = openMeTab();
        main.findViewById(com.dy.rcpsdk.R.id.tv_name).performClick();
        UpdateUserInfoActivity profile = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // the storage permission request the profile may make on opening is not a screen of its own
        while (shadowOf(profile).getNextStartedActivity() != null) {
            continue;
        }
        return profile;
    }
}
