/*
 * Drives the private video vault end to end under Robolectric, through the real views of
 * PrivacyActivity. Each test installs sample video files, seeds or reads the shared preferences
 * that hold the PIN and bound address, starts the activity with or without a video extra, then
 * taps, types and polls. Helpers look up the nav host's current page on every call and idle the
 * main looper before each view lookup. Moves, list loads and mail run asynchronously, so results
 * are polled with Shots.idleUntil. tearDown resets the mail properties, singletons and sample data
 * so no state crosses between tests.
 */
package com.hd.videoplayer.privacy;

import static co.video.videoplayer.SampleVideos.await;
import static co.video.videoplayer.SampleVideos.io;
import static co.video.videoplayer.Shots.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.media.scan.MediaRepository;
import app.player.ui.PlaylistPlayer;
import app.settings.PrefsCache;

import co.video.videoplayer.R;
import co.video.videoplayer.SampleVideos;
import co.video.videoplayer.Shots;

import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.google.android.material.textfield.TextInputLayout;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import lib.shared.media.data.room.schema.dao.PrivateVideoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The vault's jobs as the app runs them: PrivacyActivity, its PIN and e-mail pages and the list. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyVaultTest {
    /**
     * Bound by bindPin and typed into the mail forms; tests that need a mismatch type a different
     * address.
     */
    private static final String MAIL = "owner@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sample files from setUp; the tests treat files.get(0) as the Beach video's original
     * location, so its existence tells whether the video is out of the vault.
     */
    private List<File> files;
    /**
     * Replaced by every start() call; all helpers read the newest activity.
     */
    private PrivacyActivity activity;

    @Before
    public void setUp() throws Exception {
        // Granted before the files are installed so the app code under test finds storage access
        // already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        files = SampleVideos.install(app);
    }

    @After
    public void tearDown() {
        // The mail properties, player, prefs cache and sample data are process-wide, so without
        // these resets a PIN, playlist or row from one test would reach the next.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        PlaylistPlayer.instance = null;
        PrefsCache.INSTANCES.clear();
        SampleVideos.resetData();
    }

    @Test
    public void firstUseSetsThePinBindsTheMailAndMovesTheVideoIn() throws Exception {
        // A video extra with no PIN bound opens the set-PIN page, and the forget link stays hidden
        // because nothing is bound to recover.
        start(video("Beach"));
        assertEquals(app.getString(R.string.fenvaro_video_set_pin), text(R.id.tv_input_pin));
        assertEquals(View.GONE, view(R.id.tv_forget_pin).getVisibility());
        // Four digits complete the PIN and move on to the e-mail page, which echoes the chosen
        // code.
        type("1234");
        assertEquals(R.id.fragment_email, destination());
        assertEquals("PIN: 1234", text(R.id.tv_pin));
        edit(R.id.et_mail, MAIL);
        edit(R.id.et_confirm_mail, MAIL);
        view(R.id.btn_confirm).performClick();
        assertEquals(R.id.fragment_privacy, destination());
        // Confirming two matching addresses stores the PIN under "pc" and the address under "pse".
        assertEquals("1234", prefs().getString("pc", ""));
        assertEquals(MAIL, prefs().getString("pse", ""));
        // The file move and list load finish later, so the test polls until the original file is
        // gone and the list shows only Beach.
        waitFor(() -> !files.get(0).exists() && titles().equals(Arrays.asList("Beach")));
    }

    @Test
    public void aWrongPinShakesVibratesAndClearsTheRightOneOpensTheVault() throws Exception {
        // With a PIN already bound, the page asks to enter the PIN instead of setting one.
        bindPin();
        start(null);
        assertEquals(app.getString(R.string.fenvaro_video_enter_pin), text(R.id.tv_input_pin));
        IndicatorDots dots = (IndicatorDots) view(R.id.pin_indicator_dots);
        // A wrong code starts an animation on the dots, resets filled to 0, keeps the PIN page and
        // vibrates for 30 ms.
        type("9999");
        assertNotNull(dots.getAnimation());
        assertEquals(0, dots.filled);
        assertEquals(R.id.fragment_pin, destination());
        assertEquals(30, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        type("1234");
        assertEquals(R.id.fragment_privacy, destination());
    }

    @Test
    public void aForgottenPinIsMailedToTheBoundAddress() throws Exception {
        // A dynamic port avoids clashes between runs; disabled authentication lets the client send
        // without logging in.
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        server.start();
        try {
            // Set before any send, so the app's SMTP delivery goes to this local server.
            pointMailAt(server.getSmtp().getPort());
            bindPin();
            start(null);
            view(R.id.tv_forget_pin).performClick();
            assertEquals(R.id.fragment_email, destination());
            // In forgot mode the confirm-address field is hidden and the button reads Send.
            assertEquals(View.GONE, view(R.id.ti_confirm_email).getVisibility());
            edit(R.id.et_mail, MAIL);
            assertEquals(app.getString(R.string.send), text(R.id.btn_confirm));
            view(R.id.btn_confirm).performClick();

            // Waits up to 15 seconds for exactly one message to arrive.
            assertTrue(server.waitForIncomingEmail(15000, 1));
            MimeMessage mail = server.getReceivedMessages()[0];
            assertEquals(MAIL, mail.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(mail).contains("password is 1234"));
            AlertDialog dialog = latestDialog();
            assertEquals(app.getString(R.string.mail_sent), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // A successful send leaves a positive value under "lest"; a later test treats it as
            // the last send time in milliseconds.
            assertTrue(prefs().getLong("lest", 0) > 0);
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Dismissing the dialog returns to the PIN page; polled because navigation may be
            // posted.
            waitFor(() -> destination() == R.id.fragment_pin);
        } finally {
            server.stop();
        }
    }

    @Test
    public void tappingAVaultVideoPlaysItFromTheVault() throws Exception {
        openVaultWith("Beach", "City");
        // Row 1 is City; playback must start with both vault videos in the playlist and position 1
        // selected.
        row(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.hd.videoplayer.player.VideoPlayActivity", started.getComponent().getClassName());
        assertEquals(2, PlaylistPlayer.getInstance().playlist.size());
        assertEquals(1, PlaylistPlayer.getInstance().position);
    }

    @Test
    public void unlockMovesTheFileBackAndTheVideoReturnsToItsFolder() throws Exception {
        // Kept as it was before the move so its path and folder id can be compared after the
        // restore.
        VideoEntity beach = openVaultWith("Beach").get(0);
        popup(0, R.id.action_encrypt);
        waitFor(() -> files.get(0).exists() && titles().isEmpty());
        // io runs the DAO query off the main thread; the restored video must have its old path and
        // folder id again.
        List<VideoEntity> videos = io(() -> MediaRepository.instance.mediaManager.database.getVideoDao().getAllVideos());
        assertTrue(videos.stream().anyMatch(v -> v.videoPath.equals(beach.videoPath) && v.folderId == beach.folderId));
        assertEquals(View.VISIBLE, privacy().emptyLayout.getVisibility());
    }

    @Test
    public void selectAllThenDeleteRemovesEveryVaultVideo() throws Exception {
        openVaultWith("Beach", "City");
        shadowOf(activity).clickMenuItem(R.id.action_select);
        // A condition that is never true just idles the looper for 200 ms, giving the action mode
        // time to start.
        Shots.idleUntil(() -> false, 200);
        PrivacyFragment list = privacy();
        list.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        // The title counts selected over total, so selecting both rows gives "2/2".
        assertEquals("2/2", list.actionMode.getTitle().toString());
        list.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles().isEmpty() && list.actionMode == null);
        // Dot-files and the file starting with "Do not" are ignored; no video file may remain.
        File[] left = vault().listFiles(f -> !f.getName().startsWith(".") && !f.getName().startsWith("Do not"));
        assertEquals(0, left.length);
        // Once every video is deleted, the .config file holds an empty JSON object.
        assertEquals("{}", new String(Files.readAllBytes(new File(vault(), ".config").toPath())));
    }

    @Test
    public void aVaultRowShowsItsNewDuration() throws Exception {
        openVaultWith("Beach");
        PrivateVideoDao dao = MediaRepository.instance.mediaManager.database.getPrivateDao();
        // The private path from the adapter's current list is the key used to fetch the database
        // row.
        String path = privacy().adapter.asyncDiffer.getCurrentList().get(0).videoPrivatePath;
        io(() -> {
            PrivateVideoEntity row = dao.findByPrivatePath(path);
            // 3,725,000 ms is 3,725 s, which is 1 h 2 min 5 s, so the row must read "01:02:05".
            row.videoDuration = 3_725_000;
            dao.insertAll(row);
            return null;
        });
        // The write goes through the DAO, so the test waits for the adapter's list to show the new
        // duration before reading the row.
        waitFor(() -> privacy().adapter.asyncDiffer.getCurrentList().get(0).videoDuration == 3_725_000);
        assertEquals("01:02:05", ((TextView) row(0).findViewById(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void detailsNameTheVaultVideo() throws Exception {
        openVaultWith("Beach");
        popup(0, R.id.action_information);
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Beach"));
    }

    @Test
    public void sortReordersTheVault() throws Exception {
        openVaultWith("Beach", "City");
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = latestDialog();
        // Looks up the position of "video_title DESC" in the values array, and relies on the
        // dialog listing its choices in that same order.
        int titleDesc = Arrays.asList(app.getResources().getStringArray(R.array.sort_video_values)).indexOf("video_title DESC");
        ListView choices = dialog.getListView();
        choices.performItemClick(choices.getChildAt(titleDesc), titleDesc, titleDesc);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Descending by title puts City before Beach.
        waitFor(() -> titles().equals(Arrays.asList("City", "Beach")));
    }

    @Test
    public void switchViewTogglesOneAndTwoColumnsAndSavesIt() throws Exception {
        openVaultWith("Beach");
        shadowOf(activity).clickMenuItem(R.id.action_switch_view);
        // One toggle switches to two columns and stores false under "vis".
        assertEquals(2, ((GridLayoutManager) privacy().videoRecyclerView.getLayoutManager()).getSpanCount());
        assertFalse(prefs().getBoolean("vis", true));
    }

    @Test
    public void theVaultComesBackFromItsConfigAfterAReinstall() throws Exception {
        // City is moved through the repository directly; then the sample data and the database are
        // wiped, leaving only the vault directory and its config.
        assertEquals(Boolean.TRUE, await(MediaRepository.getInstance(app).setVideoPrivate(video("City"), true)));
        SampleVideos.resetData();
        // deleteDatabase returns true only if the database existed.
        assertTrue(app.deleteDatabase("co_media"));
        bindPin();
        start(null);
        type("1234");
        // After unlocking, the list is rebuilt from what the vault still holds, so City appears
        // again.
        waitFor(() -> titles().equals(Arrays.asList("City")));
    }

    @Test
    public void theMailMustBeValidAndMatch() throws Exception {
        start(null);
        type("1234");
        // An incomplete address sets the field error and disables the button.
        edit(R.id.et_mail, "owner@");
        assertEquals(app.getString(R.string.fenvaro_video_invalid_email), ((TextInputLayout) view(R.id.ti_email)).getError().toString());
        assertFalse(view(R.id.btn_confirm).isEnabled());
        edit(R.id.et_mail, MAIL);
        edit(R.id.et_confirm_mail, "other@example.com");
        view(R.id.btn_confirm).performClick();
        // A mismatching confirmation shows a toast, stays on the e-mail page and stores no PIN.
        assertEquals(app.getString(R.string.email_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.fragment_email, destination());
        assertEquals("", prefs().getString("pc", ""));

        // forgot PIN: only the bound address is mailed
        pointMailAt(1);
        // The second half binds a PIN and jumps straight to the e-mail page in forgot mode; port 1
        // means any send would fail and show a dialog.
        bindPin();
        activity.navController.navigate(R.id.fragment_email);
        edit(R.id.et_mail, "other@example.com");
        view(R.id.btn_confirm).performClick();
        assertEquals(app.getString(R.string.email_not_match), ((TextInputLayout) view(R.id.ti_email)).getError().toString());
        // No dialog within 1.5 seconds shows that nothing was sent to the unbound address.
        assertFalse(Shots.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 1500));
    }

    @Test
    public void aFailedMailStartsNoWaitASentOneWaitsTwoMinutes() throws Exception {
        // Port 1 makes the send fail.
        pointMailAt(1);
        bindPin();
        start(null);
        view(R.id.tv_forget_pin).performClick();
        edit(R.id.et_mail, MAIL);
        view(R.id.btn_confirm).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.mail_failed), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A failed send leaves "lest" at 0, so no wait starts.
        assertEquals(0, prefs().getLong("lest", 0));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // Marks the last send as 30 seconds ago; a two-minute wait leaves 90 seconds, so the
        // button shows a countdown and is disabled.
        prefs().edit().putLong("lest", System.currentTimeMillis() - 30_000).commit();
        view(R.id.tv_forget_pin).performClick();
        edit(R.id.et_mail, MAIL);
        assertTrue(text(R.id.btn_confirm).startsWith("Resend in "));
        assertFalse(view(R.id.btn_confirm).isEnabled());
        // Advancing the main looper 95 seconds passes the 90 remaining, so the button goes back to
        // Send and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
        assertEquals(app.getString(R.string.send), text(R.id.btn_confirm));
        assertTrue(view(R.id.btn_confirm).isEnabled());
    }

    /**
     * Scans the samples and returns the first entity with this title; an unknown title fails with
     * that title as the message.
     */
    private VideoEntity video(String title) throws Exception {
        MediaRepository repository = MediaRepository.getInstance(app);
        for (VideoEntity video : SampleVideos.scan(repository.videoScanner)) {
            if (video.videoTitle.equals(title)) {
                return video;
            }
        }
        throw new AssertionError(title);
    }

    /** Moves the videos into the vault, then opens it with the PIN; returns them as they were. */
    private List<VideoEntity> openVaultWith(String... titles) throws Exception {
        List<VideoEntity> moved = new ArrayList<>();
        for (String title : titles) {
            VideoEntity video = video(title);
            // Each move must report TRUE before the vault is opened.
            assertEquals(Boolean.TRUE, await(MediaRepository.getInstance(app).setVideoPrivate(video, true)));
            moved.add(video);
        }
        bindPin();
        start(null);
        type("1234");
        // Waits for both the adapter's list and the bound child views, because row() and popup()
        // need laid-out view holders.
        waitFor(() -> titles().size() == titles.length && privacy().videoRecyclerView.getChildCount() == titles.length);
        return moved;
    }

    private void bindPin() {
        // commit writes synchronously, so the activity started next already sees the PIN and
        // address.
        prefs().edit().putString("pc", "1234").putString("pse", MAIL).commit();
    }

    /**
     * Sets the JavaMail host and port globally for the whole process; tearDown clears them.
     */
    private static void pointMailAt(int port) {
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
    }

    private android.content.SharedPreferences prefs() {
        // Reads the same cached preferences the app uses; tearDown clears that cache.
        return PrefsCache.getInstance(app).preferences;
    }

    private static File vault() {
        return new File(Environment.getExternalStorageDirectory(), "VPrivate");
    }

    private void start(VideoEntity video) {
        Intent intent = new Intent(app, PrivacyActivity.class);
        if (video != null) {
            intent.putExtra("video", video);
        }
        // setup() takes the activity through create, start, resume and visible before the test
        // acts.
        activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    private int destination() {
        return activity.navController.getCurrentDestination().getId();
    }

    private Fragment current() {
        // The nav host's primary navigation fragment is the page on screen; it is looked up again
        // on every call because navigation replaces it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_private)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private PrivacyFragment privacy() {
        return (PrivacyFragment) current();
    }

    private View view(int id) {
        // Idling first lets pending navigation and view updates land before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return current().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void edit(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps the digits on the PIN pad. */
    private void type(String pin) {
        // The pad holds rows of keys; for each digit, every key whose label equals it is clicked,
        // and a digit with no key is skipped.
        ViewGroup pad = (ViewGroup) view(R.id.pin_view);
        for (char digit : pin.toCharArray()) {
            for (int row = 0; row < pad.getChildCount(); row++) {
                ViewGroup keys = (ViewGroup) pad.getChildAt(row);
                for (int i = 0; i < keys.getChildCount(); i++) {
                    if (((TextView) keys.getChildAt(i)).getText().toString().equals(String.valueOf(digit))) {
                        keys.getChildAt(i).performClick();
                    }
                }
            }
        }
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Returns an empty list while the list page or its adapter isn't there yet, so polling
        // from the PIN page doesn't throw.
        if (current() instanceof PrivacyFragment && privacy().adapter != null) {
            for (VideoEntity video : privacy().adapter.asyncDiffer.getCurrentList()) {
                titles.add(video.videoTitle);
            }
        }
        return titles;
    }

    private View row(int position) {
        View list = privacy().videoRecyclerView;
        // The view is measured and laid out at 720×1280 so RecyclerView binds its rows; positions
        // that were not laid out have no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return privacy().videoRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the row's popup menu with its "more" button and picks the item. */
    private void popup(int position, int itemId) throws Exception {
        // The popup menu opens in its own window, taken to be the most recently added root view,
        // and its ListView holds the items.
        row(position).findViewById(R.id.iv_more).performClick();
        Shots.idleUntil(() -> false, 100);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        ListView list = find(windows.getRootView(names[names.length - 1]), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks with the item's position and its adapter id, as a user tap would.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                Shots.idleUntil(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    private static AlertDialog latestDialog() throws InterruptedException {
        // Waits until the newest dialog is a showing AlertDialog, so an older or still-opening
        // dialog isn't returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 seconds and fails the test if the condition never holds.
        assertTrue(Shots.idleUntil(condition, 15000));
    }
}
