/*
 * Checks the splash's routing with the guide already marked as seen. The first launch goes to the
 * theme picker; once MainActivity has run, the next launch goes to the main screen. launch() also
 * checks that the splash finishes itself and starts exactly one screen.
 */
package com.hd.videoplayer.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import app.settings.PrefsCache;

import co.video.videoplayer.SampleVideos;
import co.video.videoplayer.Shots;

import com.hd.videoplayer.MainActivity;
import com.hd.videoplayer.theme.ThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start and route: the launcher's splash opens the theme picker on the first start, later the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs the AndroidX Startup initializers, which Robolectric does not start from the
        // manifest.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // the onboarding guide was seen (GuideActivityTest): the splash routes by itself
        PrefsCache.getInstance(app).preferences.edit().putBoolean("sp_show_guide", false).commit();
    }

    @After
    public void tearDown() {
        // Clears the cached preferences and the sample data so the next test sees a first start
        // again.
        PrefsCache.INSTANCES.clear();
        SampleVideos.resetData();
    }

    @Test
    public void firstStartOpensTheThemePickerLaterStartsTheMainScreen() throws Exception {
        Intent first = launch();
        assertEquals(ThemeActivity.class.getName(), first.getComponent().getClassName());

        // the main screen records the installed version: the start after it is no first start
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** Starts the launcher activity, lets the splash run out and returns what it started. */
    private Intent launch() throws InterruptedException {
        // Clears earlier starts so only this splash's intent is seen.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Gives the splash up to 3 seconds of clock to finish.
        Shots.idleUntil(() -> splash.get().isFinishing(), 3000);
        assertTrue("the splash finishes, so Back does not return to it", splash.get().isFinishing());
        Intent started = shadowOf(splash.get()).getNextStartedActivity();
        // A further 1.5 seconds catches any second, delayed start.
        Shots.idleUntil(() -> false, 1500);
        assertNull("one screen is started", shadowOf(splash.get()).getNextStartedActivity());
        return started;
    }
}
