/*
 * Robolectric tests of Back on the main activity, with the sample videos installed and storage
 * granted. setUp runs the androidx startup initializers, grants both storage permissions and
 * builds the activity up to resumed; tearDown destroys it and clears the static gift preferences,
 * the prefs cache and the sample data, so state does not carry into the next test. One test takes
 * Back on the folder screen through the rating dialog and out; the other opens a folder's videos
 * and goes back.
 */
package com.hd.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.startup.InitializationProvider;

import app.gift.GiftManager;
import app.settings.PrefsCache;

import co.video.videoplayer.R;
import co.video.videoplayer.SampleVideos;
import co.video.videoplayer.Shots;

import com.hd.videoplayer.folder.FolderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Back on the main screen: from the videos to the folders, and from the folders out of the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The startup provider is set up under its androidx-startup authority before the activity
        // is built, so the initializers it runs are in place first.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SampleVideos.install(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // These fields are static and outlive the destroyed activity, so they are reset by hand.
        GiftManager.preferences = null;
        PrefsCache.INSTANCES.clear();
        SampleVideos.resetData();
    }

    @Test
    public void backOnTheFolderScreenAsksForARatingThenLeaves() throws Exception {
        // The first Back on the folder screen shows the rating dialog instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_star).getVisibility());
        // no gift list with the stand-in: the gift area stays empty
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_gift).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_ads).getVisibility());

        // Tapping the third star closes the dialog without finishing the activity.
        dialog.findViewById(R.id.rate_star_img3).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // rated, and no gift to promote: Back leaves at once
        activity.onBackPressed();
        // Once rated, the next Back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheVideoScreenReturnsToTheFolders() throws Exception {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        FolderFragment folders = (FolderFragment) host.getChildFragmentManager().getFragments().get(0);
        // Waits up to 10 s for the scan to give the adapter three items.
        assertTrue(Shots.idleUntil(() -> folders.folderAdapter != null && folders.folderAdapter.getItemCount() == 3, 10000));
        // Measuring and laying out the list by hand makes it bind view holders, without which
        // findViewHolderForAdapterPosition below returns null.
        folders.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        folders.mRecyclerView.layout(0, 0, 720, 1280);
        // Position 1 is taken because folderRows in MainActivityTest skips position 0 as the
        // "recently added" row.
        folders.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(Shots.idleUntil(() -> activity.navController.getCurrentDestination().getId() == R.id.fragment_video, 2000));

        activity.onBackPressed();
        // With a condition that is never true, idleUntil simply idles for the full 200 ms so
        // navigation can finish.
        Shots.idleUntil(() -> false, 200);
        assertEquals(R.id.fragment_folder, activity.navController.getCurrentDestination().getId());
        // No dialog appears, because Back from the videos screen only navigates and never asks for
        // a rating.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
