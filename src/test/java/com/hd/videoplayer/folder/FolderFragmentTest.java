/*
 * Drives the folder list screen through the running app under Robolectric. setUp installs sample
 * videos, and each test calls start() to launch MainActivity and wait until the list shows the
 * header plus the expected folders. The test then clicks rows, menus and dialogs and waits for the
 * database-backed list to catch up. Helpers lay the RecyclerView out to reach its rows and read
 * titles and counts from them. They check where an action went through the navigation arguments,
 * the started intents or the PlaylistPlayer singleton. Process-wide state (that singleton, the
 * PrefsCache map, the sample data) outlives a test, so tearDown clears it after the activity is
 * destroyed.
 */
package com.hd.videoplayer.folder;

import static co.video.videoplayer.Shots.find;
import static co.video.videoplayer.Shots.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.startup.InitializationProvider;

import app.player.ui.PlaylistPlayer;
import app.search.SearchDialogFragment;
import app.settings.PrefsCache;

import co.video.videoplayer.R;
import co.video.videoplayer.SampleVideos;
import co.video.videoplayer.Shots;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.hd.videoplayer.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The jobs of the folder screen, each from the running app: MainActivity starts on it. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {
    /**
     * The Robolectric application that every test and helper uses as its Context and for its
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sample video files returned by SampleVideos.install; the delete tests check they are gone
     * from disk, and index 2 lies in the Camera folder, as deleting only that folder removes it.
     */
    private List<File> files;
    /**
     * Set only by start(), which every test calls first; tearDown uses it unchecked, so a test
     * that skipped start() would fail there.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The list screen, the first child of the navigation host; the helpers read its public views,
     * adapter and action mode.
     */
    private FolderFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Robolectric does not create manifest content providers by itself, so this runs the
        // AndroidX Startup initializers under the authority that library registers.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // Storage permissions are granted up front so the app can read, move and delete the sample
        // files without a runtime request getting in the way.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        files = SampleVideos.install(app);
    }

    @After
    public void tearDown() {
        // the screen's live queries end before the database closes
        controller.pause().stop().destroy();
        // The player is a static singleton; left set, it would hand the next test this test's
        // playlist and flags.
        PlaylistPlayer.instance = null;
        // Dropping the cached PrefsCache objects makes the next test read its preferences anew
        // instead of through a stale object.
        PrefsCache.INSTANCES.clear();
        // Restores the sample data so every test starts from the same two folders, Camera and
        // Movies.
        SampleVideos.resetData();
    }

    @Test
    public void folderRowsFollowTheDatabase() throws Exception {
        start();
        // the counts follow the rows once the scan has recounted the folders
        waitFor(() -> text(row(2), R.id.tv_num).equals("2 videos"));
        // Row 0 is the recently-added header, which hides the count view.
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_num).getVisibility());
        // The count is changed in the database alone, with no UI action, so the new value can only
        // reach row 1 (Camera) through the screen's live query of the folder table.
        FolderEntity camera = folder("Camera");
        camera.videoCount = 5;
        SampleVideos.io(() -> {
            MediaDatabase.getInstance(app).getFolderDao().update(camera);
            return null;
        });
        waitFor(() -> text(row(1), R.id.tv_num).equals("5 videos"));
    }

    @Test
    public void tappingAFolderOpensItsVideos() throws Exception {
        start();
        // Row 2 is Movies: the header, then Camera and Movies in the default order that start()
        // waits for.
        row(2).performClick();
        Bundle args = videoListArgs();
        assertEquals(folder("Movies").folderId, args.getLong("folder_id"));
        assertEquals("Movies", args.getString("title"));
        // A folder opens with an empty query, unlike the search case below.
        assertEquals("", args.getString("query_arg"));
    }

    @Test
    public void recentlyAddedOpensTheListOfEveryFolder() throws Exception {
        start();
        row(0).performClick();
        Bundle args = videoListArgs();
        // The header navigates with folder id -1 instead of a real folder's id.
        assertEquals(-1L, args.getLong("folder_id"));
        assertEquals(app.getString(R.string.recently_added), args.getString("title"));
    }

    @Test
    public void lastPlayedCardShowsTheVideoAndResumesIt() throws Exception {
        start();
        VideoEntity city = video("City");
        // Watch times are in milliseconds, so 500 is half a second in.
        city.videoLastWatchTime = 500;
        SampleVideos.io(() -> {
            MediaDatabase.getInstance(app).getVideoDao().updateVideos(city);
            return null;
        });
        // The card finds its video through the id stored under "lpv".
        PrefsCache.getInstance(app).preferences.edit().putLong("lpv", city.videoId).commit();
        waitFor(() -> fragment.cl_last_played.getVisibility() == View.VISIBLE && "City".contentEquals(fragment.tv_title.getText()));
        // Elapsed and total time as mm:ss; 500 ms rounds down to 00:00.
        assertEquals("00:00/00:01", fragment.tv_duration.getText().toString());
        fragment.cl_last_played.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The card plays City inside its own folder's list, Movies with Beach then City, starting
        // at City's index 1.
        assertPlayerStarted(Arrays.asList("Beach", "City"), 1);
    }

    @Test
    public void sortDialogReordersTheFoldersAndSavesTheOrder() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = latestDialog();
        // The choice's position is looked up in the values array itself, so reordering that array
        // does not break the test.
        int nameDesc = Arrays.asList(app.getResources().getStringArray(R.array.sort_folder_values)).indexOf("folder_name DESC");
        ListView list = dialog.getListView();
        // Picking the row only marks the choice; the positive button applies it.
        list.performItemClick(list.getChildAt(nameDesc), nameDesc, nameDesc);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The header stays on top while the folders reverse from Camera, Movies to Movies, Camera.
        waitFor(() -> titles().equals(Arrays.asList(app.getString(R.string.recently_added), "Movies", "Camera")));
        // The chosen order is kept under "fo" so later visits use it.
        assertEquals("folder_name DESC", PrefsCache.getInstance(app).preferences.getString("fo", ""));
    }

    @Test
    public void renameMovesTheFolderAndItsVideos() throws Exception {
        start();
        // Row 1 is Camera.
        popup(1, R.id.action_rename);
        AlertDialog dialog = latestDialog();
        // The rename field starts out holding the folder's current name.
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Camera", input.getText().toString());
        input.setText("Clips");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles().contains("Clips"));
        // The rename is checked both on disk and in the database: the file has moved and the
        // stored path follows it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Clips/Party.mp4").exists());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Clips/Party.mp4").getPath(), video("Party").videoPath);
        assertEquals(app.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromThePopupAsksFirst() throws Exception {
        start();
        // Deleting from the popup asks in a dialog first; nothing is removed until the positive
        // button is pressed.
        popup(1, R.id.action_delete);
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles().equals(Arrays.asList(app.getString(R.string.recently_added), "Movies")));
        // The Camera sample file is gone from disk, not just its row.
        assertFalse(files.get(2).exists());
        assertEquals(app.getString(R.string.fenvaro_video_delete_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectAllThenDeleteRemovesEveryFolder() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_select);
        // A condition that is never true turns idleUntil into a plain 200 ms run of the main
        // looper, long enough for the action mode to start; the result is ignored.
        Shots.idleUntil(() -> false, 200);
        Menu menu = fragment.actionMode.getMenu();
        menu.performIdentifierAction(R.id.action_select_all, 0);
        // Only folders are counted, so the header is not part of 2/2.
        assertEquals("2/2", fragment.actionMode.getTitle().toString());
        menu.performIdentifierAction(R.id.action_delete, 0);
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Only the header is left, and the delete also ends selection, leaving actionMode null.
        waitFor(() -> titles().size() == 1 && fragment.actionMode == null);
        for (File file : files) {
            assertFalse(file.exists());
        }
    }

    @Test
    public void playAllPlaysTheFolderFromItsFirstVideo() throws Exception {
        start();
        // Row 2 is Movies; Play all starts at its first video, index 0.
        popup(2, R.id.action_play_all);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertPlayerStarted(Arrays.asList("Beach", "City"), 0);
        // The player remembers which folder its list came from, which is how deleting that folder
        // finds the player in deletingThePlayersFolderStopsThePlayer.
        assertEquals(folder("Movies").folderId, PlaylistPlayer.getInstance().playlistFolderId);
    }

    @Test
    public void networkStreamPlaysTheTypedUrl() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_network_stream);
        AlertDialog dialog = latestDialog();
        // The URL goes into the dialog's text field before it is confirmed.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("http://localhost/live/stream.mp4");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The stream becomes a one-entry playlist titled with the last segment of its path.
        assertPlayerStarted(Arrays.asList("stream.mp4"), 0);
        assertEquals("http://localhost/live/stream.mp4", PlaylistPlayer.getInstance().playlist.get(0).videoPath);
        // The list is locked, the same flag VideoPlayActivityTest sets for its stream case.
        assertTrue(PlaylistPlayer.getInstance().locked);
    }

    @Test
    public void searchOpensTheTitleResults() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // The search dialog is added through a fragment transaction, so it appears only once the
        // looper has run.
        waitFor(() -> fragment.getParentFragmentManager().findFragmentByTag(SearchDialogFragment.TAG) != null);
        SearchDialogFragment search = (SearchDialogFragment) fragment.getParentFragmentManager().findFragmentByTag(SearchDialogFragment.TAG);
        // Its input view exists only after the dialog has built its views.
        waitFor(() -> search.searchInput != null);
        search.searchInput.setText("it");
        search.searchButton.performClick();
        Bundle args = videoListArgs();
        // Search results navigate with folder id -3 and carry the typed text as the query.
        assertEquals(-3L, args.getLong("folder_id"));
        assertEquals("it", args.getString("query_arg"));
        // The dialog closes itself after searching: it is either gone or no longer showing.
        waitFor(() -> search.getDialog() == null || !search.getDialog().isShowing());
    }

    @Test
    public void theStorageRootIsNotRenamed() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A video at the storage root makes the root a folder of its own, titled with the root
        // directory's name.
        SampleVideos.write(new File(root, "Root.mp4"), 0xffffff);
        // start() is given the expected titles so it also waits for the root folder.
        start("Camera", "Movies", root.getName());
        // The root's row is found by its title, since its position depends on the sort.
        popup(titles().indexOf(root.getName()), R.id.action_rename);
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Other");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The rename is refused with a failure toast, and both the file and the row stay put.
        waitFor(() -> app.getString(R.string.fenvaro_video_rename_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(root, "Root.mp4").exists());
        assertTrue(titles().contains(root.getName()));
    }

    @Test
    public void selectionCountsTheRowsAcrossRefreshesAndALongPressDoesNotToggleBack() throws Exception {
        start();
        // A long press on Movies starts selection mode and returns true, meaning the event was
        // consumed.
        assertTrue(row(2).performLongClick());
        // Lets the action mode come up before its title is read.
        Shots.idleUntil(() -> false, 300);
        assertEquals("1/2", fragment.actionMode.getTitle().toString());
        // in selection mode the long press selects and is consumed, so no click undoes it
        assertTrue(row(1).performLongClick());
        assertEquals("2/2", fragment.actionMode.getTitle().toString());
        // With every folder picked, the select-all item turns into deselect all.
        assertEquals(app.getString(R.string.fenvaro_video_deselect_all),
                fragment.actionMode.getMenu().findItem(R.id.action_select_all).getTitle().toString());
        // the rows are queried anew: the picks stay with their folders
        FolderEntity movies = folder("Movies");
        // Rewriting Movies' count makes the screen query and rebind its rows.
        movies.videoCount = 7;
        SampleVideos.io(() -> {
            MediaDatabase.getInstance(app).getFolderDao().update(movies);
            return null;
        });
        waitFor(() -> text(row(2), R.id.tv_num).equals("7 videos"));
        // Lets the new rows settle before clicking.
        Shots.idleUntil(() -> false, 300);
        // In selection mode a click toggles instead of opening: Movies was picked, so this unpicks
        // it and leaves Camera, giving 1/2.
        row(2).performClick();
        assertEquals("1/2", fragment.actionMode.getTitle().toString());
        // The click started no player or list screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletingThePlayersFolderStopsThePlayer() throws Exception {
        start();
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        // Marks the player as playing Movies in a floating window, without starting any playback.
        player.inFloatingWindow = true;
        player.playlistFolderId = folder("Movies").folderId;
        popup(2, R.id.action_delete);
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The broadcast action that closes the floating window; deleting the folder is expected to
        // send it.
        String stop = player.getCloseFloatingWindowAction(app);
        // getBroadcastIntents keeps every broadcast sent, so the stop is found even if others
        // follow it.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> stop.equals(i.getAction())));
    }

    /** Starts the app's main screen and waits for the header and the folder rows. */
    private void start(String... folders) throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // The first child of the navigation host is the start destination, the folder screen.
        fragment = (FolderFragment) host.getChildFragmentManager().getFragments().get(0);
        List<String> expected = new ArrayList<>();
        expected.add(app.getString(R.string.recently_added));
        // Without arguments the default sample folders are expected, always after the header.
        expected.addAll(folders.length == 0 ? Arrays.asList("Camera", "Movies") : Arrays.asList(folders));
        // Waits for the bound rows themselves, so row() and titles() work once this returns.
        waitFor(() -> titles().equals(expected));
    }

    /**
     * Reads every folder through SampleVideos.io; get() throws when no folder has the name, which
     * fails the test.
     */
    private FolderEntity folder(String name) throws Exception {
        return SampleVideos.io(() -> MediaDatabase.getInstance(app).getFolderDao().getAll()).stream()
                .filter(f -> name.equals(f.folderName)).findFirst().get();
    }

    /**
     * The same lookup for videos, matched by title.
     */
    private VideoEntity video(String title) throws Exception {
        return SampleVideos.io(() -> MediaDatabase.getInstance(app).getVideoDao().getAllVideos()).stream()
                .filter(v -> title.equals(v.videoTitle)).findFirst().get();
    }

    private View row(int position) {
        // An exact 720x1280 measure and layout makes the RecyclerView bind holders for the rows
        // that fit; without it findViewHolderForAdapterPosition finds none.
        fragment.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        fragment.mRecyclerView.layout(0, 0, 720, 1280);
        return fragment.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The adapter is null until the first query result arrives, and until then the list is
        // empty.
        for (int i = 0; fragment.folderAdapter != null && i < fragment.folderAdapter.getItemCount(); i++) {
            titles.add(text(row(i), R.id.tv_title));
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The arguments the folder screen navigated to the video list with. */
    private Bundle videoListArgs() throws InterruptedException {
        // Navigation runs on the looper, so this waits for the video list destination before
        // reading the back stack entry's arguments.
        NavController nav = NavHostFragment.findNavController(fragment);
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.fragment_video);
        return nav.getCurrentBackStackEntry().getArguments();
    }

    /** Opens the row's popup menu with its "more" button and picks the item. */
    private void popup(int position, int itemId) throws InterruptedException {
        // The more button opens a popup menu in a window of its own.
        row(position).findViewById(R.id.iv_more).performClick();
        // Lets the popup window attach.
        Shots.idleUntil(() -> false, 100);
        // The popup is the newest root view, so the last name is taken.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView list = find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), ListView.class);
        // Items are matched by id, so their order in the menu does not matter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        // Lets the chosen action post its dialog, navigation or work.
        Shots.idleUntil(() -> false, 200);
    }

    private void assertPlayerStarted(List<String> titles, int position) {
        // getNextStartedActivity removes the intent it returns, so each start is checked once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.hd.videoplayer.player.VideoPlayActivity", started.getComponent().getClassName());
        List<String> playlist = new ArrayList<>();
        for (VideoEntity video : PlaylistPlayer.getInstance().playlist) {
            playlist.add(video.videoTitle);
        }
        assertEquals(titles, playlist);
        assertEquals(position, PlaylistPlayer.getInstance().position);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each wait gets up to 10 seconds of looper time and fails the test if the condition never
        // holds.
        assertTrue(Shots.idleUntil(condition, 10000));
    }
}
