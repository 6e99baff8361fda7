/*
 * Runs the onboarding guide from the splash under Robolectric. launch() starts LaunchActivity,
 * waits for it to finish and returns the intent it started; open() builds GuideActivity from such
 * an intent. One test ends the guide with Skip on a first start and checks that the splash skips
 * it afterwards. The other walks the pages with Back on a later start, and checks that only the
 * last page ends the guide and that the guide is stored as seen.
 */
package com.hd.videoplayer.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.settings.PrefsCache;

import co.video.videoplayer.R;
import co.video.videoplayer.Shots;

import com.hd.videoplayer.MainActivity;
import com.hd.videoplayer.launch.LaunchActivity;
import com.hd.videoplayer.theme.ThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The onboarding guide: the splash shows it until it has once been ended. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs the AndroidX Startup initializers, which Robolectric does not start from the
        // manifest.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    @After
    public void tearDown() {
        // Clears the cached PrefsCache objects so preferences written here do not carry into the
        // next test.
        PrefsCache.INSTANCES.clear();
    }

    @Test
    public void theSplashShowsTheGuideUntilSkipEndsIt() throws Exception {
        // With fresh preferences the splash routes to the guide.
        GuideActivity guide = open(launch());
        ViewPager2 pages = guide.findViewById(R.id.viewpager);
        // Four pages, with the first showing the first guide title.
        assertEquals(4, pages.getAdapter().getItemCount());
        TextView title = guide.findViewById(R.id.tv_guide_title);
        assertEquals(app.getString(R.string.guide_title_1), title.getText().toString());

        guide.findViewById(R.id.btn_skip).performClick();
        // Skip finishes the guide at once, even from the first page.
        assertTrue(guide.isFinishing());
        // the first start: on to the theme picker
        assertEquals(ThemeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // A second launch goes straight to the theme picker, so Skip recorded the guide as seen.
        assertEquals(ThemeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void backEndsTheGuideOnlyOnTheLastPage() throws Exception {
        PrefsCache.getInstance(app).preferences.edit().putLong("v", 1).commit();   // not the first start
        GuideActivity guide = open(new Intent(app, GuideActivity.class));
        ViewPager2 pages = guide.findViewById(R.id.viewpager);
        // On pages 0 to 2 Back neither closes the guide nor opens anything.
        for (int page = 0; page < 3; page++) {
            pages.setCurrentItem(page, false);
            guide.onBackPressed();
            assertFalse(guide.isFinishing());
            assertNull(shadowOf(guide).getNextStartedActivity());
        }
        // Index 3 is the last of the four pages.
        pages.setCurrentItem(3, false);
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        // With "v" set, the guide leads to the main screen instead of the theme picker.
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Ending the guide stores sp_show_guide as false, the flag the splash reads.
        assertFalse(PrefsCache.getInstance(app).preferences.getBoolean("sp_show_guide", true));
    }

    /** Starts the launcher activity, lets the splash run out and returns what it started. */
    private Intent launch() throws InterruptedException {
        // Clears earlier starts so the intent returned is this splash's.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Gives the splash up to 3 seconds of clock to run out and finish.
        Shots.idleUntil(() -> splash.get().isFinishing(), 3000);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    private GuideActivity open(Intent intent) throws InterruptedException {
        // Checks that the intent targets the guide before building from it.
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // Timed idle that lets the pages bind.
        Shots.idleUntil(() -> false, 200);
        return guide;
    }
}
