/*
 * Drives the splash screen several times in one test and reads where it goes. launch builds
 * MainActivity, runs one second of main-looper time so its delayed jump fires, requires that the
 * splash is finishing, and returns the intent it started. Successive launches share the app's
 * stored state, so the first lands on the guide and later ones on a home screen. The advertisement
 * test adds a current booter advertisement to the server data, lets the student home fetch it, and
 * expects the next launch to go through AdvertisingActivity.
 */
package com.dy.rcp.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.dy.rcp.JobTestBase;
import com.dy.sdk.activity.advertising.activity.AdvertisingActivity;
import com.dy.sdk.activity.advertising.data.AdvertisingDataHelper;
import com.dy.sso.util.SpUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash screen opens the guide on the first launch and the student home after that; a
 * stored teacher log-in opens the teacher side, and a start advertisement that the student home
 * fetched and downloaded is shown before the home.
 */
public class MainActivityJobTest extends JobTestBase {

    private Intent launch() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash jumps after a delay, so main-looper time is run before checking that it
        // finished.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenStudentHome() {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        // The second launch runs in the same app state the first one left, so it skips the guide.
        assertEquals(StudentMainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOpensNothingAfterwards() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // Back is pressed and the activity torn down before the looper runs, so the pending jump
        // must start nothing.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void storedTeacherLogInOpensTeacherHome() throws Exception {
        // The guide launch comes first so that the next launch goes to a home screen.
        launch(); // the first launch shows the guide
        signIn("teacher1", "123456");
        // The teacher flag is stored next to the session, as a teacher log-in leaves it.
        SpUtil.setIsLoginByTeacher(RuntimeEnvironment.getApplication(), true);
        assertEquals(TeacherMainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void downloadedAdvertisementIsShownBeforeStudentHome() throws Exception {
        launch();
        long now = System.currentTimeMillis();
        JsonArray shows = new JsonArray();
        shows.add(Data.o("type", "img", "showUrl", server().address("fs") + "/files/f1/ad.png", "url", ""));
        JsonArray ads = new JsonArray();
        // The show window runs from an hour before now to an hour after (3600000 ms each way), so
        // the advertisement is current when launch runs; stayTime is 3.
        ads.add(Data.o("showBegin", now - 3600000L, "showEnd", now + 3600000L, "stayTime", 3, "enter", 0,
                "shows", shows));
        server().data().section("pages").getAsJsonObject("p_booter").add("booterDetail", ads);

        // the student home fetches the start advertisements and downloads their files
        final Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the student home starts fetching and downloading.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(StudentMainActivity.class).setup();
        // The splash is launched again only after AdvertisingDataHelper reports an advertisement
        // ready to play.
        waitUntil(() -> AdvertisingDataHelper.isPlayAdvertising(app));

        Intent next = launch();
        assertEquals(AdvertisingActivity.class.getName(), next.getComponent().getClassName());
        // The advertisement screen carries the class to open after it, which must be the student
        // home.
        assertEquals(StudentMainActivity.class, next.getSerializableExtra("jumpClass"));
    }
}
