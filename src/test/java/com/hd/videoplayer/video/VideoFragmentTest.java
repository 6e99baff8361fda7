/*
 * Tests the video list inside the running app. setUp runs the androidx.startup initializers,
 * grants storage permissions, installs the sample files and starts MainActivity. It then waits
 * until the Movies and Camera folders appear in MediaDatabase. Each test calls open to navigate to
 * a list, then works it through rows, popup items, menu items and dialog buttons. Database and
 * file changes land asynchronously, so results are polled with waitFor rather than read at once.
 * tearDown drops the static player, the cached preferences and the sample data, so state does not
 * carry over between tests.
 */
package com.hd.videoplayer.video;

import static co.video.videoplayer.Shots.find;
import static co.video.videoplayer.Shots.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.startup.InitializationProvider;

import app.player.ui.PlaylistPlayer;
import app.settings.PrefsCache;

import app.util.AppUtils;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The jobs of the video list, each from the running app: MainActivity navigates to the list. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests rely on this order: index 0 is the Beach file and index 1 is City. The share,
     * rename and play checks compare against those paths.
     */
    private List<File> files;
    private MainActivity activity;
    /**
     * Set by open, so every helper that touches rows needs an open call first.
     */
    private VideoFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Creates the androidx.startup provider under its usual authority, so its initializers run
        // before MainActivity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // Robolectric denies runtime permissions that were not granted, so both are granted before
        // the activity exists.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        files = SampleVideos.install(app);
        for (File file : files) {
            // a minute old: "recently added" counts whole seconds before now
            file.setLastModified(System.currentTimeMillis() - 60_000);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // folderId gives 0 while a folder is missing, so this waits until the scan has stored both
        // folders.
        waitFor(() -> folderId("Movies") > 0 && folderId("Camera") > 0);
    }

    @After
    public void tearDown() {
        // The player is static. tappingARowPlaysTheListFromThatVideo and
        // deletingAVideoTakesItOutOfThePausedPlaylist both fill it, and its playlist would
        // otherwise reach the next test.
        PlaylistPlayer.instance = null;
        PrefsCache.INSTANCES.clear();
        SampleVideos.resetData();
    }

    @Test
    public void folderListShowsEachVideoAndFollowsChanges() throws Exception {
        open(folderId("Movies"), "", 2);
        View beach = row(0);
        assertEquals("Beach", text(beach, R.id.tv_title));
        assertEquals("City", text(row(1), R.id.tv_title));
        // The sample files are tiny, so the size rounds down to 0.0 MB. The duration shows as
        // minutes and seconds.
        assertEquals("0.0 MB", text(beach, R.id.tv_size));
        assertEquals("00:01", text(beach, R.id.tv_duration));
        // Only the yyyy-MM-dd shape is checked, because the modification times follow the clock.
        assertTrue(text(beach, R.id.tv_date).matches("\\d{4}-\\d\\d-\\d\\d"));
        // The badge shows because the video is unwatched and was modified a minute ago.
        assertEquals(View.VISIBLE, beach.findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.GONE, beach.findViewById(R.id.pb_play).getVisibility());
        // Covers load asynchronously, so the test waits for a drawable instead of asserting at
        // once.
        waitFor(() -> ((android.widget.ImageView) row(0).findViewById(R.id.iv_cover)).getDrawable() != null);

        // half watched elsewhere: the row shows the progress and loses the "new" badge
        VideoEntity video = new VideoEntity(fragment.adapter.videos.get(0));
        // The change goes only to the database through the DAO. The row can update only because
        // the list follows the database, which the wait below checks.
        video.videoLastWatchProgress = 50;
        video.videoPlayCount = 1;
        SampleVideos.io(() -> {
            MediaDatabase.getInstance(app).getVideoDao().updateVideos(video);
            return null;
        });
        waitFor(() -> row(0).findViewById(R.id.pb_play).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_new).getVisibility());
    }

    @Test
    public void recentlyAddedListsTheVideosOfEveryFolder() throws Exception {
        // Three rows, while Movies alone holds two, so Party comes from another folder and the
        // list spans folders.
        open(-1L, "", 3);
        assertEquals(Arrays.asList("Beach", "City", "Party"), titles());
    }

    @Test
    public void searchListsTheTitlesThatMatch() throws Exception {
        // "it" occurs in "City" but in neither "Beach" nor "Party", so exactly one row is
        // expected.
        open(-3L, "it", 1);
        assertEquals(Arrays.asList("City"), titles());
    }

    @Test
    public void sortDialogReordersTheListAndSavesTheOrder() throws Exception {
        open(folderId("Movies"), "", 2);
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = latestDialog();
        // The item is found by its value in the array, so the test follows any reordering of the
        // dialog's choices.
        List<String> orders = Arrays.asList(app.getResources().getStringArray(R.array.sort_video_values));
        int titleDesc = orders.indexOf("video_title DESC");
        ListView list = dialog.getListView();
        // The click selects the choice, and the positive button below applies it. With the title
        // descending, City moves ahead of Beach.
        list.performItemClick(list.getChildAt(titleDesc), titleDesc, titleDesc);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles().equals(Arrays.asList("City", "Beach")));
        // The order is stored under "vo" as the same string the array holds.
        assertEquals("video_title DESC", PrefsCache.getInstance(app).preferences.getString("vo", ""));
    }

    @Test
    public void switchViewTogglesGridAndSavesIt() throws Exception {
        open(folderId("Movies"), "", 2);
        GridLayoutManager layout = (GridLayoutManager) fragment.recyclerView.getLayoutManager();
        // The list starts as a single column and the switch makes it two.
        assertEquals(1, layout.getSpanCount());
        shadowOf(activity).clickMenuItem(R.id.action_switch_view);
        Shots.idleUntil(() -> false, 200);
        assertEquals(2, layout.getSpanCount());
        // The default here is true, so false passes only if the switch wrote the value.
        assertFalse(PrefsCache.getInstance(app).preferences.getBoolean("vis", true));
        // The view type changes with the layout, and the row still has a title view in the grid
        // item.
        assertEquals(1, fragment.adapter.getItemViewType(0));
        assertNotNull(row(0).findViewById(R.id.tv_title));
    }

    @Test
    public void tappingARowPlaysTheListFromThatVideo() throws Exception {
        open(folderId("Movies"), "", 2);
        row(1).performClick();
        // Tapping row 1 starts the player screen with the whole list. The position is 1 and the
        // source is the City file, files.get(1).
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.hd.videoplayer.player.VideoPlayActivity", started.getComponent().getClassName());
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        assertEquals(2, player.playlist.size());
        assertEquals(1, player.position);
        assertEquals(files.get(1).getPath(), player.currentSource.path);
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        open(folderId("Movies"), "", 2);
        popup(0, R.id.action_rename);
        AlertDialog dialog = latestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        // The field holds the title without ".mp4", and the new name "Sea" gets the old extension
        // back as Sea.mp4 in the same folder.
        assertEquals("Beach", input.getText().toString());
        input.setText("Sea");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles().contains("Sea"));
        assertTrue(new File(files.get(0).getParent(), "Sea.mp4").exists());
        assertFalse(files.get(0).exists());
        // Success is reported by a toast, which ShadowToast records.
        assertEquals(app.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromThePopupAsksFirst() throws Exception {
        open(folderId("Movies"), "", 2);
        popup(1, R.id.action_delete);
        // Nothing is deleted until the confirm dialog's positive button is clicked, after which
        // only Beach remains.
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles().equals(Arrays.asList("Beach")));
        assertFalse(files.get(1).exists());
    }

    @Test
    public void selectAllThenDeleteRemovesEveryVideo() throws Exception {
        open(folderId("Movies"), "", 2);
        shadowOf(activity).clickMenuItem(R.id.action_select);
        Shots.idleUntil(() -> false, 200);
        Menu menu = fragment.actionMode.getMenu();
        // performIdentifierAction runs the item as a tap would. The title counts selected rows
        // over all rows, and the item's label switches to the deselect text.
        menu.performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2/2", fragment.actionMode.getTitle().toString());
        assertEquals(app.getString(R.string.fenvaro_video_deselect_all), menu.findItem(R.id.action_select_all).getTitle().toString());
        menu.performIdentifierAction(R.id.action_delete, 0);
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Both the empty data and the closed action mode are awaited, because the mode ends only
        // after the delete finishes.
        waitFor(() -> fragment.adapter.getData().isEmpty() && fragment.actionMode == null);
        assertFalse(files.get(0).exists() || files.get(1).exists());
        assertEquals(View.VISIBLE, fragment.emptyLayout.getVisibility());
    }

    @Test
    public void detailsDialogNamesTheVideo() throws Exception {
        open(folderId("Movies"), "", 2);
        popup(0, R.id.action_information);
        TextView message = latestDialog().findViewById(android.R.id.message);
        // The dialog message must contain the full file path.
        assertTrue(message.getText().toString().contains(files.get(0).getPath()));
    }

    @Test
    public void shareSendsAFileProviderUriThroughAChooser() throws Exception {
        open(folderId("Movies"), "", 2);
        popup(0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content URI from the app's file
        // provider with the file name as its last segment.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("co.video.videoplayer.fileProvider", uri.getAuthority());
        assertEquals("Beach.mp4", uri.getLastPathSegment());
    }

    @Test
    public void cutHandsTheMp4ToTheEditor() throws Exception {
        PackageInfo editor = new PackageInfo();
        editor.packageName = "videoeditor.effect.videomaker";
        // Installing a package under this name makes the editor count as present, so the cut
        // action hands over the file path under "videoPath" instead of opening the store page.
        shadowOf(app.getPackageManager()).installPackage(editor);
        open(folderId("Movies"), "", 2);
        popup(0, R.id.action_cut);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fenvaro.videoeditor.action.MOVIE_EDIT", edit.getAction());
        assertEquals(files.get(0).getPath(), edit.getStringExtra("videoPath"));
    }

    @Test
    public void moveToVaultWithoutPinOpensTheVault() throws Exception {
        open(folderId("Movies"), "", 2);
        popup(0, R.id.action_encrypt);
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // With no value under "pc", confirming opens the vault screen. The video travels in the
        // "video" extra rather than being moved here.
        Shots.idleUntil(() -> false, 200);
        Intent vault = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.hd.videoplayer.privacy.PrivacyActivity", vault.getComponent().getClassName());
        VideoEntity video = vault.getParcelableExtra("video");
        assertEquals(files.get(0).getPath(), video.videoPath);
    }

    @Test
    public void theListWorksWithoutAds() throws Exception {
        long movies = folderId("Movies");
        open(movies, "", 2);
        SampleVideos.io(() -> {
            // ten more videos: one ad row is asked for
            for (int i = 0; i < 10; i++) {
                VideoEntity video = new VideoEntity(1, 1, 1000, 64, 48, "Clip" + i, "", files.get(0).getParent() + "/Clip" + i + ".mp4", files.get(0).getParent());
                // The folder id puts the ten new rows in the open Movies list, bringing it from 2
                // to 12.
                video.folderId = movies;
                MediaDatabase.getInstance(app).getVideoDao().insertVideo(video);
            }
            return null;
        });
        waitFor(() -> fragment.adapter.getData().size() == 12);
        // Setting the load state starts the ad loader. The test waits until the loader has
        // finished.
        fragment.loadStateModel.loadState.setValue(true);
        waitFor(() -> fragment.adLoader != null && !fragment.adLoader.isLoading());
        Shots.idleUntil(() -> false, 200);
        // Once loading ends, no native item has been added: the list keeps its 12 videos and Beach
        // stays first.
        assertTrue(fragment.nativeItems.isEmpty());
        assertEquals(12, fragment.adapter.getData().size());
        assertEquals("Beach", titles().get(0));
    }

    @Test
    public void moveToVaultWithPinMovesTheFileAndTheRowLeaves() throws Exception {
        // commit writes synchronously, so the value under "pc" is in place before the list opens.
        // With it, confirming moves the file instead of opening the vault screen.
        PrefsCache.getInstance(app).preferences.edit().putString("pc", "1234").commit();
        open(folderId("Movies"), "", 2);
        popup(0, R.id.action_encrypt);
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The row leaves the list once the Beach file is moved out of the folder.
        waitFor(() -> titles().equals(Arrays.asList("City")));
        assertFalse(files.get(0).exists());
        assertEquals(app.getString(R.string.encrypt_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutOpensTheStorePageWithoutTheEditorAndIsOnlyOfferedForMp4() throws Exception {
        open(folderId("Movies"), "", 2);
        popup(0, R.id.action_cut);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Without the editor package installed, the cut action opens a store page whose data names
        // that package.
        assertTrue(store.getDataString().contains("id=videoeditor.effect.videomaker"));

        VideoEntity video = new VideoEntity(fragment.adapter.videos.get(1));
        // Renaming the path in the database to .mkv shows whether the popup depends on the
        // extension. Play must still be offered, but cut must not.
        video.videoPath = video.videoPath.replace(".mp4", ".mkv");
        SampleVideos.io(() -> {
            MediaDatabase.getInstance(app).getVideoDao().updateVideos(video);
            return null;
        });
        waitFor(() -> fragment.adapter.getData().get(1).videoPath.endsWith(".mkv"));
        row(1).findViewById(R.id.iv_more).performClick();
        Shots.idleUntil(() -> false, 100);
        assertTrue(popupItemVisible(R.id.action_play));
        assertFalse(popupItemVisible(R.id.action_cut));
    }

    @Test
    public void deletingAVideoTakesItOutOfThePausedPlaylist() throws Exception {
        open(folderId("Movies"), "", 2);
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        // The playlist is a separate list built from both rows, so the removal below can only come
        // from the delete reaching the player.
        player.setPlaylist(new ArrayList<>(fragment.adapter.videos));
        player.setPosition(0);
        player.inFloatingWindow = true;
        popup(1, R.id.action_delete);
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Deleting City leaves only Beach in the player's playlist.
        waitFor(() -> player.playlist.size() == 1);
        assertEquals("Beach", player.playlist.get(0).videoTitle);
    }

    @Test
    public void selectionTitleCountsTheTappedRows() throws Exception {
        open(folderId("Movies"), "", 2);
        row(0).performLongClick();
        Shots.idleUntil(() -> false, 200);
        row(0).performClick();
        Shots.idleUntil(() -> false, 200);
        // After the long click and a tap on the same row, one of two rows counts as selected. The
        // item still offers select-all.
        assertEquals("1/2", fragment.actionMode.getTitle().toString());
        assertEquals(app.getString(R.string.fenvaro_video_select_all),
                fragment.actionMode.getMenu().findItem(R.id.action_select_all).getTitle().toString());
        row(1).performClick();
        // The title updates as soon as the click returns, with no wait.
        assertEquals("2/2", fragment.actionMode.getTitle().toString());
        // a tap in selection mode selects instead of playing
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private long folderId(String name) {
        try {
            // The query runs on SampleVideos.io. Any exception becomes an AssertionError because
            // folderId is called inside BooleanSupplier lambdas, which cannot throw checked
            // exceptions.
            for (FolderEntity folder : SampleVideos.io(() -> MediaDatabase.getInstance(app).getFolderDao().getAll())) {
                if (name.equals(folder.folderName)) {
                    return folder.folderId;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // 0 when no folder has exactly this name, which keeps waitFor polling in setUp.
        return 0;
    }

    /** Navigates as the folder screen does and waits for count rows. */
    private void open(long folderId, String query, int count) throws Exception {
        // The fragment is created by navigation, so the test waits for it to become the primary
        // fragment before reading it.
        activity.navController.navigate(AppUtils.toVideoList(folderId, query, "list"));
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof VideoFragment);
        fragment = (VideoFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Both the data size and the child count must match. For example, open(folderId("Movies"),
        // "", 2) returns only once two items exist and two rows are laid out, so row can find
        // their view holders.
        waitFor(() -> fragment.adapter != null && fragment.adapter.getData().size() == count
                && fragment.recyclerView.getChildCount() == count);
    }

    private View row(int position) {
        // Gives null, and then an exception, for a position that is not laid out.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's data in its order, not from the views.
        for (VideoEntity video : fragment.adapter.getData()) {
            titles.add(video.videoTitle);
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's popup menu with its "more" button and picks the item. */
    private void popup(int position, int itemId) throws Exception {
        row(position).findViewById(R.id.iv_more).performClick();
        // The popup appears after posted work runs, so the test waits before looking for its list.
        Shots.idleUntil(() -> false, 100);
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                // The chosen action may post dialogs or start activities, so the test gives them
                // time before returning.
                Shots.idleUntil(() -> false, 200);
                return;
            }
        }
        // A missing item fails the test here. popupItemVisible reports the same case as false
        // instead.
        throw new AssertionError("no popup item " + itemId);
    }

    private boolean popupItemVisible(int itemId) {
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /** The list of the popup window shown last. */
    private static ListView popupList() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Windows are searched from last to first, so the newest window with a ListView, which is
        // the popup, is found first.
        for (int i = names.length - 1; i >= 0; i--) {
            ListView list = find(windows.getRootView(names[i]), ListView.class);
            if (list != null) {
                return list;
            }
        }
        throw new AssertionError("no popup shown");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The test fails if the condition does not hold within 20 seconds.
        assertTrue(Shots.idleUntil(condition, 20000));
    }
}
