/*
 * Robolectric tests of the main activity's folder list: granted and denied storage, manual
 * rescans, and rescans that follow a change to the scan settings. Each test installs the sample
 * videos, grants or withholds storage, and then calls start(); waitForFolders reads the rows off
 * the folder fragment's RecyclerView and polls until they match. tearDown clears the prefs cache
 * and the sample data, which are static and would otherwise leak into the next test.
 */
package com.hd.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.startup.InitializationProvider;

import app.settings.PrefsCache;

import co.video.videoplayer.R;
import co.video.videoplayer.SampleVideos;
import co.video.videoplayer.Shots;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.hd.videoplayer.folder.FolderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: the device's videos by folder, from the scan that MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both permissions are granted, denied and reported together; the activity's request for them
     * uses request code 1, which the tests check.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * New sample files are written under this directory, so a rescan finds them as new folders.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        SampleVideos.install(app);
    }

    @After
    public void tearDown() {
        PrefsCache.INSTANCES.clear();
        SampleVideos.resetData();
    }

    @Test
    public void scanShowsTheFoldersAndRefreshingRescans() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        start();
        // Each row is the folder name followed by its count text, so "Movies 2 videos" is one
        // folder holding two videos.
        waitForFolders("Camera 1 video", "Movies 2 videos");
        assertFalse(activity.refreshLayout.isRefreshing());

        SampleVideos.write(new File(root, "Music/Clip.mp4"), 0xffffff);
        // onRefresh is called directly, just as a pull would call it.
        activity.onRefresh();   // the pull-to-refresh listener
        waitForFolders("Camera 1 video", "Movies 2 videos", "Music 1 video");

        SampleVideos.write(new File(root, "Download/Talk.mp4"), 0x000000);
        // The toolbar's refresh item rescans too, and the spinner must be off again afterwards.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForFolders("Camera 1 video", "Download 1 video", "Movies 2 videos", "Music 1 video");
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void deniedStorageShowsTheSnackbarWhoseOkAsksAgain() throws Exception {
        start();
        // Without a grant, starting the activity requests storage with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        for (String permission : STORAGE) {
            // With a rationale to show, the denial counts as a plain refusal, so OK on the
            // snackbar asks again instead of opening settings.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        deny();
        // OK asks again
        Object asked = shadowOf(activity).getLastRequestedPermission();
        snackbarAction().performClick();
        // assertNotSame proves that OK made a new request, rather than leaving the earlier one in
        // place.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        // The grant is set first and then reported, after which the scan loads the folders and the
        // snackbar goes away.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForFolders("Camera 1 video", "Movies 2 videos");
        assertFalse(activity.snackbar.isShownOrQueued());

        // "don't ask again": OK opens the app's settings, and coming back with the permission loads
        for (String permission : STORAGE) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        // Denying again with no rationale to show makes the next deny() snackbar lead to settings.
        shadowOf(app).denyPermissions(STORAGE);
        deny();
        snackbarAction().performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(STORAGE);
        // The result code is RESULT_CANCELED, so loading after the return has to come from the
        // permission being granted, not from the result code.
        activity.onActivityResult(256, Activity.RESULT_CANCELED, null);
        Shots.idleUntil(() -> !activity.snackbar.isShownOrQueued(), 2000);
        assertFalse(activity.snackbar.isShownOrQueued());
    }

    @Test
    public void changingTheScanSettingsRescans() throws Exception {
        // A video in a dot-folder, which shows only once "rhf" is on.
        SampleVideos.write(new File(root, ".hidden/Secret.mp4"), 0xff00ff);
        shadowOf(app).grantPermissions(STORAGE);
        start();
        waitForFolders("Camera 1 video", "Movies 2 videos");

        // "vs": minimum size in MB; the sample videos are a few KB
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vs", "1").commit();
        // With no arguments, this waits for an empty list: every sample file is under the 1 MB
        // floor.
        waitForFolders();
        // "rhf": scan hidden folders too
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vs", "0").putBoolean("rhf", true).commit();
        waitForFolders(".hidden 1 video", "Camera 1 video", "Movies 2 videos");
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void deny() throws InterruptedException {
        // Reports both permissions as denied with code 1, then waits up to 2 s for the snackbar
        // and checks its message and that the spinner is off.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Shots.idleUntil(() -> activity.snackbar.isShown(), 2000);
        assertTrue(activity.snackbar.isShown());
        // The snackbar's first child is its SnackbarContentLayout, which holds the message and
        // action views; snackbarAction uses the same path.
        TextView message = ((SnackbarContentLayout) ((ViewGroup) activity.snackbar.getView()).getChildAt(0)).getMessageView();
        assertEquals(app.getString(R.string.fenvaro_video_external_storage_access), message.getText().toString());
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    private View snackbarAction() {
        return ((SnackbarContentLayout) ((ViewGroup) activity.snackbar.getView()).getChildAt(0)).getActionView();
    }

    /** Waits until the folder screen shows exactly these rows ("name N videos"), after its "recently added" row. */
    private void waitForFolders(String... rows) throws InterruptedException {
        List<String> expected = Arrays.asList(rows);
        // Polls for up to 10 s; the assert after it shows the expected and actual rows if the wait
        // timed out.
        Shots.idleUntil(() -> folderRows().equals(expected), 10000);
        assertEquals(expected, folderRows());
    }

    private List<String> folderRows() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        FolderFragment fragment = (FolderFragment) host.getChildFragmentManager().getFragments().get(0);
        List<String> rows = new ArrayList<>();
        // Before the fragment's list or adapter exists, the result is no rows, so polling carries
        // on instead of failing.
        if (fragment.mRecyclerView == null || fragment.mRecyclerView.getAdapter() == null) {
            return rows;
        }
        // A tall 2560-pixel layout lets every row get a bound view holder at once; a row left off
        // screen would give a null holder below.
        fragment.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        fragment.mRecyclerView.layout(0, 0, 720, 2560);
        // Starts at 1 to skip the adapter's first item.
        for (int i = 1; i < fragment.mRecyclerView.getAdapter().getItemCount(); i++) {
            View row = fragment.mRecyclerView.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_num)).getText());
        }
        return rows;
    }
}
