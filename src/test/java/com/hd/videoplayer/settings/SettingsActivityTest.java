/*
 * Tests the settings screen under Robolectric: it is opened from the main screen's menu or
 * directly, and each preference's command is tapped and checked. setUp runs the androidx startup
 * initializers through InitializationProvider before any activity is built. open() builds
 * SettingsActivity and lets it settle; click() lays out the preference list, finds the row by its
 * title text and taps it, clearing recorded started activities first so each check sees only that
 * tap's intent. The theme test runs ThemeActivity from the captured intent and hands its result
 * back to check the repaint. tearDown resets the skin name, prefs cache and ad manager.
 */
package com.hd.videoplayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import app.gift.ads.AdManager;
import app.settings.PrefsCache;
import app.settings.SettingsFragment;

import co.video.videoplayer.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;

/** The settings screen, opened from the main screen's menu: each preference's command. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // The authority follows androidx startup's "<package>.androidx-startup" form.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    @After
    public void tearDown() {
        // Skin, prefs cache and ad manager are process-wide, so each is reset to keep a picked
        // theme or stored value out of later tests.
        SkinPreference.getInstance().setSkinName("");
        PrefsCache.INSTANCES.clear();
        AdManager.instance = null;
    }

    @Test
    public void menuOpensSettingsWhosePreferencesRunTheirCommands() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // open() also checks that the menu's intent targets SettingsActivity.
        open(shadowOf(main).getNextStartedActivity());

        click(R.string.settings_theme);
        ShadowActivity.IntentForResult theme = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ThemeActivity.class.getName(), theme.intent.getComponent().getClassName());
        // The theme picker is started for a result with request code 100.
        assertEquals(100, theme.requestCode);

        click(R.string.settings_check_for_update);
        assertEquals(app.getString(R.string.update_not_found), ShadowToast.getTextOfLatestToast());

        click(R.string.settings_privacy_policy);
        assertEquals(net.fenvaro.android.xmlparser.PrivacyActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(R.string.settings_legal);
        // The legal row starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        click(R.string.settings_rate_for_us);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate row opens a market details URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void aThemePickedFromSettingsRepaintsTheSettingsScreen() throws Exception {
        PrefsCache.getInstance(app).preferences.edit().putLong("v", 1).commit();   // not the first start
        open(new Intent(app, SettingsActivity.class));
        // Before any theme is picked, the status bar uses the default primary dark color.
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryDark), settings.getWindow().getStatusBarColor());

        click(R.string.settings_theme);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The picker is built from the captured intent; dark is found by name, tapped and
        // confirmed, and the picker finishes with RESULT_OK.
        ThemeActivity picker = Robolectric.buildActivity(ThemeActivity.class, request.intent).setup().get();
        RecyclerView themes = picker.findViewById(R.id.rv_theme);
        int dark = picker.themeAdapter.themeNames.indexOf("dark");
        themes.findViewHolderForAdapterPosition(dark).itemView.findViewById(R.id.iv_theme).performClick();
        picker.confirmButton.performClick();
        Shots.idleUntil(picker::isFinishing, 2000);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Delivers the picker's result to settings as if it had returned, then idles so the
        // repaint runs.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        Shots.idleUntil(() -> false, 200);
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryDark_dark), settings.getWindow().getStatusBarColor());
        // The title color must equal both the skin-resolved primary color and the dark resource,
        // which shows the dark skin is applied.
        assertEquals(SkinCompatResources.getColor(app, R.color.textColorPrimary), title().getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.textColorPrimary_dark), title().getCurrentTextColor());
    }

    @Test
    public void scanSettingsAreStoredWhereTheMainScreenReadsThem() throws Exception {
        open(new Intent(app, SettingsActivity.class));

        click(R.string.settings_scan_hidden);
        // The hidden-files toggle stores true under "rhf".
        assertTrue(PrefsCache.get(app).preferences.getBoolean("rhf", false));

        click(R.string.settings_min_video_size);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 2 with a null view; the dialog stores the choice and dismisses itself.
        sizes.getListView().performItemClick(null, 2, 2);   // "5 MB"
        Shots.idleUntil(() -> !sizes.isShowing(), 1000);
        assertFalse(sizes.isShowing());
        // The chosen size is stored as the string "5" under "vs".
        assertEquals("5", PrefsCache.get(app).preferences.getString("vs", "0"));
    }

    private void open(Intent intent) throws InterruptedException {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Lets the settings fragment attach and bind its rows.
        Shots.idleUntil(() -> false, 200);
    }

    /** Taps the preference row with this title, as the user does. */
    private void click(int title) throws InterruptedException {
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        RecyclerView list = fragment.getListView();
        // A 2560-pixel height lets rows far down the list get bound and become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.title);
            // contentEquals compares the resource string with the row's CharSequence title.
            if (text != null && app.getString(title).contentEquals(text.getText())) {
                // Clears earlier intents so the caller's next assertion sees only what this tap
                // started.
                shadowOf(app).clearNextStartedActivities();
                row.performClick();
                Shots.idleUntil(() -> false, 100);
                return;
            }
        }
        throw new AssertionError("no row " + app.getString(title));
    }

    /** The toolbar's title view. */
    private TextView title() {
        // Returns the toolbar's first TextView child, which is taken to be its title.
        ViewGroup toolbar = settings.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return (TextView) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no title");
    }
}
