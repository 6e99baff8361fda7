/*
 * Robolectric tests of PlaybackService against the shared PlaylistPlayer singleton. setUp gives
 * the player a one-item playlist of an hour-long file, starts it and marks it as playing as audio,
 * all before any test creates the service; tearDown releases the player so the next test gets a
 * new instance. The tests drive the service through its session callback, a sleep timer already
 * set on the player, or media-button intents sent through MediaButtonReceiver. The last test
 * installs the MediaSessionRelay shadows so that those intents reach the session.
 */
package com.hd.videoplayer;

import static co.video.videoplayer.SampleVideos.playable;
import static co.video.videoplayer.SampleVideos.releasePlayer;
import static co.video.videoplayer.Shots.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import app.player.ui.PlaylistPlayer;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * The background player's own rules: its media session's play, a sleep timer it takes over, and
 * the notification's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        player.setPlaylist(Collections.singletonList(video("a")));
        player.setPosition(0);
        player.startPlayback();
        player.playingAsAudio = true;
        idle(0);
    }

    /** An hour-long video file that the player can play. */
    private VideoEntity video(String name) throws IOException {
        // 3600000 ms is one hour, far longer than any idle in these tests.
        return playable(app.getExternalFilesDir(null), name, 3600000);
    }

    @After
    public void tearDown() {
        releasePlayer();
    }

    @Test
    public void playFromTheSessionResumesAndNeverPauses() {
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();

        // The session callback field is called directly, with no controller in between.
        service.get().sessionCallback.onPlay();
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());

        // A pause followed by a play must leave the player playing again.
        service.get().sessionCallback.onPause();
        service.get().sessionCallback.onPlay();
        assertTrue(PlaylistPlayer.getInstance().player.isPlaying());
    }

    @Test
    public void aSleepTimerStartedOnThePlayerScreenStopsTheBackgroundPlayer() {
        // The timer has 60000 ms left before the service exists; idle(61000) runs one second past
        // it.
        PlaylistPlayer.getInstance().sleepTimeLeft = 60000;
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();

        idle(61000);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A null instance shows that the player was released, not only paused.
        assertNull(PlaylistPlayer.instance);
    }

    @Test
    @Config(shadows = {MediaSessionRelay.Session.class, MediaSessionRelay.Controller.class})
    public void theNotificationsPauseNextAndDeleteReachTheSessionThroughMediaButtonReceiver() throws Exception {
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        // Keeps the current video at position 0 and adds "b", so skipping to the next item has
        // somewhere to go.
        player.setPlaylist(Arrays.asList(player.playlist.get(0), video("b")));
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        // The player screen publishes its state, which gives the session its actions.
        app.sendBroadcast(new Intent("co.video.videoplayer.PlaybackService.UPDATE_STATUS"));
        // The host binds MediaButtonReceiver's browser connection to the running service.
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        ComponentName component = new ComponentName(app, PlaybackService.class);
        // The service's binder is registered for the browse intent with this component, so when
        // MediaButtonReceiver binds it reaches this running service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(browse).setComponent(component), component, service.get().onBind(browse));

        // Each pending intent is sent and then idle(0) runs the main looper, so the receiver, the
        // browser connection and the session callback all finish before the assert.
        MediaButtonReceiver.buildMediaButtonPendingIntent(app, PlaybackStateCompat.ACTION_PAUSE).send();
        idle(0);
        assertFalse(player.player.isPlaying());

        MediaButtonReceiver.buildMediaButtonPendingIntent(app, PlaybackStateCompat.ACTION_SKIP_TO_NEXT).send();
        idle(0);
        // Position moves from 0 to 1, and playback carries on with "b".
        assertEquals(1, player.position);
        assertTrue(player.player.isPlaying());

        MediaButtonReceiver.buildMediaButtonPendingIntent(app, PlaybackStateCompat.ACTION_STOP).send();
        idle(0);
        // The stop button ends with the service stopping itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
