package com.dy.rcp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.util.OkHttpHelper;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.sso.util.Dysso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.Request;
import server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the program starts as itself (RCPApp, here pointed at the server
 * stand-in) and each test drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestRCPApp.class)
public abstract class JobTestBase {

    protected StubServer server() {
        return TestRCPApp.server();
    }

    /** Each test starts from the data file as it ships. */
    @Before
    public void resetServerData() {
        server().data().reset();
    }

    /**
     * Signs in as the program does after its log-in screen: the sign-on server's answer is kept
     * as the session.
     */
    protected void signIn(String account, String password) throws Exception {
        FormBody form = new FormBody.Builder().add("usr", account).add("pwd", password).build();
        Request request = new Request.Builder().url(com.dy.sso.config.Config.getLoginUrl()).post(form).build();
        String answer = OkHttpHelper.getClient().newCall(request).execute().body().string();
        assertNotNull(answer, Dysso.saveSession(RuntimeEnvironment.getApplication(), answer));
    }

    /**
     * Runs the main thread until condition holds, while requests go to the stand-in; its clock
     * moves on as time passes, so frames and delayed posts run as on a device. Fails only after
     * five minutes, far more than a slow, busy machine needs.
     */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        waitUntil(condition, Duration.ofMinutes(5));
    }

    /**
     * waitUntil with another limit, for a condition that a timer of the program may bring only
     * after minutes.
     */
    protected void waitUntil(Callable<Boolean> condition, Duration limit) throws Exception {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** taps the text shown in a view tree, as the user taps the row or button that holds it */
    protected static void tap(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no " + text + " on the screen");
        }
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    /** the shown text view with this text in a view tree, null if none */
    protected static View find(View v, String text) {
        return first(v, in -> in instanceof TextView && text.equals(((TextView) in).getText().toString()) && in.isShown());
    }

    /** the first text view under v showing text, or null */
    protected static View findText(View v, String text) {
        return first(v, in -> in instanceof TextView && text.equals(((TextView) in).getText().toString()));
    }

    /** the first view of this type under v (v included), or null */
    protected static <T extends View> T first(View v, Class<T> type) {
        return type.cast(first(v, type::isInstance));
    }

    /** the first view under v (v included) that match accepts, or null */
    protected static View first(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            View in = first(((ViewGroup) v).getChildAt(k), match);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /**
     * Answers the photo picker that activity asked for a result with one photo: a shipped picture
     * copied to fileName in the app's cache.
     */
    protected void pickPhoto(Activity activity, String fileName) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(activity.getCacheDir(), fileName);
        Files.copy(new File("src/main/res/drawable/img_select_card_front.png").toPath(), photo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Photo picked = new Photo();
        picked.setDataPath(photo.getPath());
        ArrayList<Photo> photos = new ArrayList<Photo>();
        photos.add(picked);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(PhotoPicker.EXTRA_PHOTOS, photos));
    }
}
