package com.dy.rcp.activity;

import android.content.Intent;

import com.dy.rcp.JobTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the splash screen opens the guide on the first launch and the student home after that.
 */
public class MainActivityStartTest extends JobTestBase {

    private Intent launch() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenStudentHome() {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(StudentMainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
