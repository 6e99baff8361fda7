package com.hd.videoplayer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.player.ui.PlaylistPlayer;
import app.settings.PrefsCache;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

/** The background player's own rules: its media session's play, and a sleep timer it takes over. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        File file = new File(app.getExternalFilesDir(null), "a.mp4");
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        player.setPlaylist(Collections.singletonList(new VideoEntity(1, 1700000000, 3600000, 640, 360, "a", null, file.getPath(), file.getParent())));
        player.setPosition2(0);
        player.startPlayback();
        player.ended = true;
        idle(0);
    }

    @After
    public void tearDown() {
        if (PlaylistPlayer.instance != null) {
            PlaylistPlayer.instance.release();
        }
        if (MediaDatabase.instance != null) {
            MediaDatabase.instance.close();
            MediaDatabase.instance = null;
        }
        PrefsCache.INSTANCES.clear();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playFromTheSessionResumesAndNeverPauses() {
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();

        service.get().sessionCallback.onPlay();
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());

        service.get().sessionCallback.onPause();
        service.get().sessionCallback.onPlay();
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());
    }

    @Test
    public void aSleepTimerStartedOnThePlayerScreenStopsTheBackgroundPlayer() {
        PlaylistPlayer.getInstance().lastSavedTime = 60000;
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();

        idle(61000);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(PlaylistPlayer.instance);
    }
}
