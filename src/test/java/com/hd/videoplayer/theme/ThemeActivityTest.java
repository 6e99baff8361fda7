/*
 * Runs the theme picker in Robolectric as it appears on a first start. firstStart builds
 * ThemeActivity and waits until its carousel has moved. One test taps the dark theme's row and
 * confirms, then checks the saved skin name and the color that colorPrimary now resolves to. The
 * other test skips and expects no skin name. Both end in assertMainScreenOpened, and tearDown
 * resets the skin name and the cached preferences between tests.
 */
package com.hd.videoplayer.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.PrefsCache;

import co.video.videoplayer.R;
import co.video.videoplayer.Shots;

import com.hd.videoplayer.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;

/** Picking a theme on the first start. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The skin preference outlives a single test. Without this reset, the skip test could find
        // "dark" left over from the confirm test where it expects "".
        SkinPreference.getInstance().setSkinName("");
        PrefsCache.INSTANCES.clear();
    }

    @Test
    public void confirmAppliesThePickedThemeAndOpensTheMainScreen() throws Exception {
        ThemeActivity activity = firstStart();
        RecyclerView list = activity.findViewById(R.id.rv_theme);
        // The row is found by theme name rather than a fixed position.
        // findViewHolderForAdapterPosition gives null if that row is not laid out, which would
        // fail the click.
        int dark = activity.themeAdapter.themeNames.indexOf("dark");
        list.findViewHolderForAdapterPosition(dark).itemView.findViewById(R.id.iv_theme).performClick();
        assertEquals(app.getString(R.string.dark_theme), activity.themeNameText.getText().toString());

        activity.confirmButton.performClick();
        Shots.idleUntil(activity::isFinishing, 2000);
        assertEquals("dark", SkinPreference.getInstance().getSkinName());
        // SkinCompatResources reads colors through the active skin, so with "dark" applied,
        // colorPrimary must give the colorPrimary_dark value.
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary_dark), SkinCompatResources.getColor(app, R.color.colorPrimary));
        assertMainScreenOpened(activity);
    }

    @Test
    public void skipOpensTheMainScreenWithoutATheme() throws Exception {
        ThemeActivity activity = firstStart();
        activity.skipText.performClick();
        assertEquals("", SkinPreference.getInstance().getSkinName());
        assertMainScreenOpened(activity);
    }

    /** The picker as the first start shows it, once its carousel has shown the first theme. */
    private ThemeActivity firstStart() throws InterruptedException {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // A carouselIndex above 0 shows that the carousel has advanced at least once. The extra
        // 200 ms lets the work it posted finish before a test clicks.
        Shots.idleUntil(() -> activity.carouselIndex > 0, 3000);
        Shots.idleUntil(() -> false, 200);
        return activity;
    }

    private static void assertMainScreenOpened(ThemeActivity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue and gives null if
        // nothing was started, which would fail here on getComponent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
