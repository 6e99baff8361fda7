/*
 * Runs the PlaylistPlayer singleton over three playable files created in setUp. Tests about saved
 * progress first store a folder and the videos so that the rows have ids. Saving completes in the
 * background, so storedAfterSaving polls the "lpv" preference until it holds the video's id before
 * it reads the row. tearDown releases the player after each test.
 */
package app.player.ui;

import static co.video.videoplayer.SampleVideos.io;
import static co.video.videoplayer.SampleVideos.playable;
import static co.video.videoplayer.SampleVideos.releasePlayer;
import static co.video.videoplayer.Shots.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.settings.PrefsCache;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The rules the player's jobs rest on: the ends of the list, removing rows, saving progress. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<VideoEntity> videos = new ArrayList<>();
    private PlaylistPlayer player;

    @Before
    public void setUp() throws IOException {
        File folder = new File(app.getExternalFilesDir(null), "Movies");
        folder.mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            videos.add(playable(folder, name, 120000));
        }
        player = PlaylistPlayer.getInstance();
        player.setPlaylist(videos);
    }

    @After
    public void tearDown() {
        releasePlayer();
    }

    /**
     * Moves to a row, starts it, and runs idle(0) before the test reads the player's state.
     */
    private void playAt(int position) {
        player.setPosition(position);
        player.startPlayback();
        idle(0);
    }

    /**
     * Inserts a folder and the three videos, writes each new id back onto its entity, then hands
     * the list to the player again.
     */
    private void store() throws Exception {
        MediaDatabase db = MediaDatabase.getInstance(app);
        long folderId = io(() -> db.getFolderDao().insert(new FolderEntity(1700000000, "Movies", videos.get(0).folderPath)));
        for (VideoEntity video : videos) {
            video.folderId = folderId;
            video.videoId = io(() -> db.getVideoDao().insertVideo(video));
        }
        player.setPlaylist(videos);
    }

    private VideoEntity storedAfterSaving(long id) throws Exception {
        // Polls every 10 ms, at most 300 times (about three seconds), until "lpv" holds id; the
        // assert then fails if it never did.
        for (int i = 0; i < 300 && PrefsCache.getInstance(app).preferences.getLong("lpv", -1) != id; i++) {
            Thread.sleep(10);
        }
        assertEquals(id, PrefsCache.getInstance(app).preferences.getLong("lpv", -1));
        MediaDatabase db = MediaDatabase.getInstance(app);
        for (VideoEntity video : io(() -> db.getVideoDao().getAllVideos())) {
            if (video.videoId == id) return video;
        }
        return null;
    }

    @Test
    public void theEndsOfTheListStopWithAToastUnlessTheListLoops() {
        playAt(2);
        // Here only the end-of-list behaviour tells the modes apart: 1 stops with a toast, 2 wraps
        // both ways, and 3 stops at the start as well.
        player.playMode = 1;
        player.playNext(false);
        assertEquals(2, player.position);
        assertEquals(app.getString(co.video.videoplayer.R.string.fenvaro_video_no_next_video), ShadowToast.getTextOfLatestToast());

        player.playMode = 2;
        player.playNext(false);
        assertEquals(0, player.position);
        player.playPrevious(false);
        assertEquals(2, player.position);
        assertEquals(videos.get(2).videoPath, player.player.dataSource.path);

        player.playMode = 3;
        // setPosition alone, without startPlayback, puts the player at the first row.
        player.setPosition(0);
        player.playPrevious(false);
        assertEquals(0, player.position);
        assertEquals(app.getString(co.video.videoplayer.R.string.fenvaro_video_no_previous_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingThePlayingLastRowPlaysTheOneBeforeAndTheOnlyRowReleases() {
        playAt(2);

        // Removing the playing last row moves back one row and keeps playing.
        player.removeItem(2);
        idle(0);
        assertEquals(1, player.position);
        assertEquals(videos.get(1).videoPath, player.player.dataSource.path);
        assertTrue(player.player.isPlaying());

        // Two more removals empty the list; removing the only row releases the player and clears
        // the singleton.
        player.removeItem(0);
        player.removeItem(0);
        assertNull(PlaylistPlayer.instance);
    }

    @Test
    public void aVideoWithoutADurationSavesItsPositionButNoPercent() throws Exception {
        // With a duration of 0 no percentage can be formed, so progress stays 0 while the watch
        // time is still stored.
        videos.get(0).videoDuration = 0;
        store();
        playAt(0);
        idle(10000);

        player.saveProgress(app, false);

        VideoEntity saved = storedAfterSaving(videos.get(0).videoId);
        assertEquals(0, saved.videoLastWatchProgress);
        assertTrue(saved.videoLastWatchTime >= 10000);
    }

    @Test
    public void aLockedItemIsNeverSaved() throws Exception {
        store();
        playAt(0);
        idle(10000);
        // A save made while locked writes nothing for row a.
        player.locked = true;
        player.saveProgress(app, false);

        player.locked = false;
        playAt(1);
        idle(10000);
        // The true flag saves b as finished: its play count goes to 1 and its watch time back to
        // 0.
        player.saveProgress(app, true);

        VideoEntity finished = storedAfterSaving(videos.get(1).videoId);
        assertEquals(1, finished.videoPlayCount);
        assertEquals(0, finished.videoLastWatchTime);
        MediaDatabase db = MediaDatabase.getInstance(app);
        for (VideoEntity video : io(() -> db.getVideoDao().getAllVideos())) {
            // Row a still has 0 plays, so the locked save never reached the database.
            if (video.videoId == videos.get(0).videoId) assertEquals(0, video.videoPlayCount);
        }
    }
}
