/*
 * Exercises the player screen the way the lists open it. play() fills the PlaylistPlayer singleton
 * with a list and a position, then builds VideoPlayActivity, which plays from that singleton on
 * Robolectric's shadow media player. setUp makes three sample videos, a, b and c, each 120000 ms
 * long, in a Movies folder. Tests that check saved progress also store these in the database
 * first, so the saved rows can be read back. The clock is moved with idle, so a test can play
 * through a whole video or a sleep timer at once; tearDown releases the player so the singleton
 * does not leak into the next test.
 */
package com.hd.videoplayer.player;

import static co.video.videoplayer.SampleVideos.io;
import static co.video.videoplayer.SampleVideos.playable;
import static co.video.videoplayer.SampleVideos.releasePlayer;
import static co.video.videoplayer.Shots.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.media.player.base.render.AspectRatio;
import app.player.ui.PlaylistAdapter;
import app.player.ui.PlaylistDialog;
import app.player.ui.PlaylistPlayer;
import app.settings.PrefsCache;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.hd.videoplayer.MediaSessionRelay;
import com.hd.videoplayer.PlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The player's jobs, through the player screen as the lists start it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The playlist handed to the player, in the order a, b, c; the positions in the tests index
     * into it.
     */
    private final List<VideoEntity> videos = new ArrayList<>();
    /**
     * The Movies directory under the app's external files dir, holding the sample files.
     */
    private File folder;

    @Before
    public void setUp() throws IOException {
        folder = new File(app.getExternalFilesDir(null), "Movies");
        folder.mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            // Each sample is 120000 ms long, so idle(121000) plays one all the way through.
            VideoEntity video = playable(folder, name, 120000);
            // Ids 1 to 3 in memory only; storeInDatabase replaces them with the ids the database
            // assigns.
            video.videoId = videos.size() + 1;
            videos.add(video);
        }
    }

    @After
    public void tearDown() {
        // Releases the shared player so the next test builds a new one.
        releasePlayer();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 10 ms looper time plus 10 ms real sleep; the real sleep lets
        // background work such as database writes run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never holds fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** As the folder and video lists do it: the list, the chosen row, then the player screen. */
    private ActivityController<VideoPlayActivity> play(int position) {
        // Fills the singleton before the screen is built, in the same order the lists use:
        // playlist, position, unlocked.
        PlaylistPlayer.getInstance().setPlaylist(videos);
        PlaylistPlayer.getInstance().setPosition(position);
        PlaylistPlayer.getInstance().locked = false;
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class).setup();
        // Runs the tasks the screen posted, so playback has begun when play() returns.
        idle(0);
        return controller;
    }

    private void storeInDatabase() throws Exception {
        MediaDatabase db = MediaDatabase.getInstance(app);
        // The folder row is inserted first, because each video needs its id as folderId.
        long folderId = io(() -> db.getFolderDao().insert(new FolderEntity(1700000000, "Movies", folder.getPath())));
        for (VideoEntity video : videos) {
            video.folderId = folderId;
            // The database id replaces the in-memory one, so stored() and the "lpv" checks find
            // the row.
            video.videoId = io(() -> db.getVideoDao().insertVideo(video));
        }
    }

    private VideoEntity stored(long id) throws Exception {
        MediaDatabase db = MediaDatabase.getInstance(app);
        // A linear scan of every video; returns null when the id is absent.
        for (VideoEntity video : io(() -> db.getVideoDao().getAllVideos())) {
            if (video.videoId == id) return video;
        }
        return null;
    }

    private static String path() {
        // The path the shadow media player was given, which shows which video is loaded.
        return PlaylistPlayer.getInstance().player.dataSource.path;
    }

    @Test
    public void playsTheChosenVideoWithItsTitle() {
        // Position 1 is b.
        VideoPlayActivity activity = play(1).get();

        assertEquals(videos.get(1).videoPath, path());
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());
        assertEquals("b", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void nextAndPreviousButtonsChangeTheVideo() {
        VideoPlayActivity activity = play(1).get();

        // Next from b loads c.
        activity.findViewById(R.id.iv_next).performClick();
        idle(0);
        assertEquals(videos.get(2).videoPath, path());
        assertEquals("c", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // Two steps back from c land on a.
        activity.findViewById(R.id.iv_previous).performClick();
        activity.findViewById(R.id.iv_previous).performClick();
        idle(0);
        assertEquals(videos.get(0).videoPath, path());
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());
    }

    @Test
    public void theControlsDriveThePlayer() {
        VideoPlayActivity activity = play(0).get();
        // After a second of play the controls are hidden.
        idle(1000);
        View controls = activity.findViewById(R.id.layout_content);
        assertEquals(View.GONE, controls.getVisibility());

        FrameLayout container = PlaylistPlayer.getInstance().player.container;
        // A down and an up 50 ms later at the same point count as a tap, which shows the controls.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(500);
        assertEquals(View.VISIBLE, controls.getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.sb_progress);
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // A drag on the seek bar: start, move to 60000 ms, release, which seeks there.
        seekListener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60000);
        seekListener.onStopTrackingTouch(seekBar);
        // iv_start toggles play; here it pauses.
        activity.findViewById(R.id.iv_start).performClick();
        idle(300);
        assertFalse(PlaylistPlayer.getInstance().player.isPlaying());
        // While paused the position stays at the seek target.
        assertEquals(60000, PlaylistPlayer.getInstance().player.getCurrentPosition());

        // One click each: the ratio moves to fill parent, the play mode to 2, and the lock hides
        // the top bar.
        activity.findViewById(R.id.iv_ratio).performClick();
        activity.findViewById(R.id.iv_play_mode).performClick();
        activity.findViewById(R.id.iv_lock_screen).performClick();
        assertEquals(AspectRatio.AspectRatio_FILL_PARENT, PlaylistPlayer.getInstance().player.aspectRatio);
        assertEquals(2, PlaylistPlayer.getInstance().playMode);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_top).getVisibility());

        // Left alone for 3.5 seconds, the controls hide again.
        idle(3500);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void aFinishedVideoRepeatsInSingleLoopAndOtherwiseTheNextPlays() {
        play(0);
        // In mode 3, reaching the end of a at 120000 ms starts a over.
        PlaylistPlayer.getInstance().playMode = 3;
        idle(121000);
        assertEquals(videos.get(0).videoPath, path());
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());

        // In mode 1, the end of a moves on to b.
        PlaylistPlayer.getInstance().playMode = 1;
        idle(121000);
        assertEquals(videos.get(1).videoPath, path());
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());
    }

    @Test
    public void leavingTheVideoSavesItsProgress() throws Exception {
        storeInDatabase();
        ActivityController<VideoPlayActivity> controller = play(0);
        // 30 seconds in, then paused so the position stops moving.
        idle(30000);
        controller.get().findViewById(R.id.iv_start).performClick();
        int position = PlaylistPlayer.getInstance().player.getCurrentPosition();

        // Back, then the full teardown; only after both is the saved progress checked.
        controller.get().findViewById(R.id.iv_back).performClick();
        controller.pause().stop().destroy();

        long id = videos.get(0).videoId;
        // The save runs in the background, so this waits for the id under "lpv" before reading the
        // row.
        waitFor(() -> PrefsCache.getInstance(app).preferences.getLong("lpv", -1) == id);
        VideoEntity saved = stored(id);
        // Leaving counts one play.
        assertEquals(1, saved.videoPlayCount);
        // Progress is a whole percent of the 120000 ms length: for example, 30000 ms gives 30000 *
        // 100 / 120000 = 25.
        assertEquals(position * 100 / 120000, saved.videoLastWatchProgress);
        assertTrue(saved.videoLastWatchProgress >= 25);
        assertEquals(position, saved.videoLastWatchTime);
        // Leaving the screen also drops the singleton.
        assertNull(PlaylistPlayer.instance);
    }

    private PlaylistAdapter.ViewHolder openPlaylistRow(VideoPlayActivity activity, int row) {
        // The playlist button shows PlaylistDialog.
        activity.findViewById(R.id.iv_play_list).performClick();
        idle(0);
        PlaylistDialog dialog = (PlaylistDialog) activity.getSupportFragmentManager().findFragmentByTag(PlaylistDialog.TAG);
        RecyclerView list = dialog.requireView().findViewById(R.id.rv_play_list);
        // Measure and layout bind the rows' holders; without them the lookup returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return (PlaylistAdapter.ViewHolder) list.findViewHolderForAdapterPosition(row);
    }

    @Test
    public void aPlaylistRowPlaysWhenPicked() {
        VideoPlayActivity activity = play(0).get();

        // Picking row 2 plays c and closes the dialog.
        openPlaylistRow(activity, 2).itemView.performClick();
        idle(0);

        assertEquals(videos.get(2).videoPath, path());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PlaylistDialog.TAG));
    }

    @Test
    public void removingAnEarlierPlaylistRowKeepsTheVideoAndItsHighlight() {
        // While c plays at index 2, row 0, which is a, is removed.
        VideoPlayActivity activity = play(2).get();
        PlaylistAdapter.ViewHolder row = openPlaylistRow(activity, 0);

        row.removeView.performClick();
        idle(0);

        PlaylistPlayer player = PlaylistPlayer.getInstance();
        assertEquals(2, player.playlist.size());
        assertFalse(player.playlist.contains(videos.get(0)));
        // Removing a row before the current one shifts the position from 2 to 1, so c keeps
        // playing.
        assertEquals(1, player.position);
        assertEquals(videos.get(2).videoPath, path());
        PlaylistDialog dialog = (PlaylistDialog) activity.getSupportFragmentManager().findFragmentByTag(PlaylistDialog.TAG);
        // The dialog's highlight follows the video to index 1.
        assertEquals(1, dialog.adapter.selectedIndex);
    }

    @Test
    @Config(shadows = {MediaSessionRelay.Session.class, MediaSessionRelay.Controller.class})
    public void audioOnlyGoesOnInThePlaybackServiceUntilStopped() throws Exception {
        // Stored in the database so that stopping can save progress.
        storeInDatabase();
        ActivityController<VideoPlayActivity> controller = play(0);
        VideoPlayActivity activity = controller.get();

        // The audio button closes the screen and asks for PlaybackService, keeping the player
        // alive.
        activity.findViewById(R.id.iv_audio).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), started.getComponent().getClassName());
        assertTrue(PlaylistPlayer.getInstance().playingAsAudio);

        // Robolectric does not run the requested service, so it is built from that intent.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, started).create();
        // The foreground notification names the video and carries three actions.
        waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("a", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, notification.actions.length);
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());

        // The stop broadcast ends the service and drops the singleton, and progress is saved as on
        // leaving the screen.
        app.sendBroadcast(new Intent("co.video.videoplayer.PlaybackService.STOP"));
        idle(0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(PlaylistPlayer.instance);
        long id = videos.get(0).videoId;
        waitFor(() -> PrefsCache.getInstance(app).preferences.getLong("lpv", -1) == id);
    }

    @Test
    @Config(shadows = {MediaSessionRelay.Session.class, MediaSessionRelay.Controller.class})
    public void theNotificationBringsThePlayingVideoBack() throws Exception {
        ActivityController<VideoPlayActivity> controller = play(0);
        // Five seconds of play before switching to audio, so the later position check shows that
        // playback carried on.
        idle(5000);
        controller.get().findViewById(R.id.iv_audio).performClick();
        controller.pause().stop().destroy();
        // Built without an intent; the singleton still holds the playing list.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        PlaylistPlayer playing = PlaylistPlayer.getInstance();

        // The notification's content PendingIntent records the intents it would start; the last
        // one is the player screen.
        Intent[] opened = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntents();
        Intent player = opened[opened.length - 1];
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        // Opening the player from that intent stops the service and hands playback back to the
        // screen.
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, player).setup().get();
        idle(0);

        assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The same player instance carries on, out of audio mode, at 5 seconds or later, on video
        // a.
        assertEquals(playing, PlaylistPlayer.getInstance());
        assertFalse(playing.playingAsAudio);
        assertTrue(playing.player.getCurrentPosition() >= 5000);
        assertEquals("a", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void screenOffPausesTheVideo() {
        play(0);

        // The screen-off broadcast pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);

        assertFalse(PlaylistPlayer.getInstance().player.isPlaying());
    }

    @Test
    public void theSleepTimerEndsPlaying() {
        VideoPlayActivity activity = play(0).get();

        activity.findViewById(R.id.layout_sleep).performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Picks index 1 of the sleep choices.
        shadowOf(dialog.getListView()).performItemClick(1);
        // At 14 minutes the timer is still running and shown on screen.
        idle(14 * 60000);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sleep).getVisibility());
        // One more minute ends it and the screen finishes, so that choice lasts more than 14 and
        // at most 15 minutes.
        idle(60000);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFloatingWindowPlaysOnUntilClosed() {
        // Overlay permission is granted in the shadow settings so the floating window can open.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<VideoPlayActivity> controller = play(0);
        VideoPlayActivity activity = controller.get();

        // The floating window takes over playback and the screen finishes.
        activity.findViewById(R.id.iv_floating_window).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(activity.floatingWindow.windowState.showing);
        assertTrue(PlaylistPlayer.getInstance().inFloatingWindow);
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());

        // The close broadcast hides the window and drops the singleton.
        app.sendBroadcast(new Intent(PlaylistPlayer.getInstance().getCloseFloatingWindowAction(app)));
        idle(0);
        assertFalse(activity.floatingWindow.windowState.showing);
        assertNull(PlaylistPlayer.instance);
    }

    @Test
    public void theEqualizerAppliesTheSavedBands() {
        // Saved band values under "epv", one per band in order.
        PrefsCache.getInstance(app).preferences.edit().putString("epv", "5, 0, 0, 0, -2").apply();
        VideoPlayActivity activity = play(0).get();

        activity.findViewById(R.id.iv_equalizer).performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.sw_equalizer)).setChecked(true);
        // Turning the switch on applies the saved bands to the player's equalizer.
        idle(0);

        PlaylistPlayer player = PlaylistPlayer.getInstance();
        assertNotNull(player.equalizer);
        // Saved values are scaled by 100 into the levels Equalizer reports: 5 becomes 500 and -2
        // becomes -200.
        assertEquals(500, player.equalizer.getBandLevel((short) 0));
        assertEquals(-200, player.equalizer.getBandLevel((short) 4));
        // The equalizer button shows as selected while the equalizer is on.
        assertTrue(activity.findViewById(R.id.iv_equalizer).isSelected());
    }

    @Test
    public void aScreenshotOfTheFrameGoesToPictures() throws Exception {
        VideoPlayActivity activity = play(0).get();
        // Five seconds in, then paused so the frame time is fixed.
        idle(5000);
        activity.findViewById(R.id.iv_start).performClick();
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The shadow retriever returns this frame for the path at the current position in
        // microseconds, hence the factor of 1000.
        ShadowMediaMetadataRetriever.addFrame(videos.get(0).videoPath,
                PlaylistPlayer.getInstance().player.getCurrentPosition() * 1000L, frame);

        // The capture is saved in the background; the file appears in Pictures/Screenshots and a
        // toast names it.
        activity.findViewById(R.id.iv_screenshot).performClick();

        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        waitFor(() -> screenshots.list() != null && screenshots.list().length == 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("IMG_"));
    }

    @Test
    public void aNetworkStreamPlaysWithoutSavingProgress() {
        String url = "https://media.example/live/stream.m3u8";
        // Registers a 600000 ms length for the URL so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        VideoEntity stream = new VideoEntity();
        stream.videoTitle = "stream.m3u8";
        stream.videoPath = url;
        PlaylistPlayer.getInstance().setPlaylist(java.util.Collections.singletonList(stream));
        PlaylistPlayer.getInstance().setPosition(0);
        // Locked, as the folder screen's network stream sets it.
        PlaylistPlayer.getInstance().locked = true;
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class).setup();
        // Ten seconds of play.
        idle(10000);
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());
        assertEquals(url, path());

        // The full teardown, where a stored video would have its progress saved.
        controller.pause().stop().destroy();

        assertNull(PlaylistPlayer.instance);
        // Nothing is stored under "lpv", so the stream leaves no progress.
        assertEquals(-1, PrefsCache.getInstance(app).preferences.getLong("lpv", -1));
    }
}
