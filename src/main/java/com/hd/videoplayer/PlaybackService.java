/*
 * Runs background playback of the shared playlist player as a media browser service. It owns a
 * media session whose transport callbacks drive the player singleton, copies the player's current
 * item and state into session metadata and playback state, and builds a media-style notification
 * from that metadata to keep itself in the foreground. Commands arrive three ways: session
 * callbacks from notification buttons and media keys, a private broadcast receiver for in-app
 * actions, and a controller callback that redraws the notification whenever metadata changes. A
 * sleep countdown resumes from the player's remaining time and stops playback when it ends. Each
 * shutdown path deactivates the session, cancels the notification, leaves the foreground and stops
 * the service, and each decides on its own whether to release the player.
 */
package com.hd.videoplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import co.video.videoplayer.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.hd.videoplayer.player.VideoPlayActivity;
import com.bumptech.glide.Glide;
import app.player.ui.PlaylistPlayer;
import app.media.player.base.assist.MediaPlayerDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaybackService extends MediaBrowserServiceCompat {

    public final String tag = PlaybackService.class.getSimpleName();
    public NotificationManager notificationManager;
    public MediaSessionCompat mediaSession;

    /**
     * Null until startSleepTimer creates one. Every stop path cancels it, so a countdown left
     * running cannot call stopPlayback after the service has already ended.
     */
    public CountDownTimer sleepTimer;
    /**
     * NOTIFICATION_CODE serves both as the foreground notification id and, turned into a string,
     * as the channel id. REQUEST_CODE is the request code of the content PendingIntent.
     */
    private static final int NOTIFICATION_CODE = 19, REQUEST_CODE = 1;
    /**
     * Set only by the CONTENT_INTENT broadcast. onDestroy reads it so that it leaves the player
     * alone for the video screen that is taking over.
     */
    public boolean contentIntentOpened;
    public BroadcastReceiver controlReceiver;

    /**
     * LocalBinder has no members. onBind returns it only to clients whose intent carries a true
     * "bind" extra.
     */
    public PlaybackService.LocalBinder binder = new PlaybackService.LocalBinder();

    public PlaybackService() {
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Without that extra the MediaBrowserServiceCompat binder is returned, which
        // MediaBrowserCompat clients need in order to connect.
        if (intent.getBooleanExtra("bind", false))
            return binder;
        else
            return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Naming MediaButtonReceiver as the session's media button component lets media key and
        // notification button intents reach this session.
        ComponentName mediaButtonReceiver = new ComponentName(
                getApplicationContext(), MediaButtonReceiver.class.getName());
        mediaSession = new MediaSessionCompat(getApplicationContext(), tag, mediaButtonReceiver, null);
        mediaSession.setActive(true);
        // The session is made active and given its callback before the token is published, so a
        // browser that connects already finds a working session.
        mediaSession.setCallback(sessionCallback, null);
        setSessionToken(mediaSession.getSessionToken());
        // The callback goes on the session's own controller, so every setMetadata call, including
        // the delayed ones from the image load, reaches onMetadataChanged and redraws the
        // notification.
        mediaSession.getController().registerCallback(this.controllerCallback);

        controlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Clearing playingAsAudio and setting contentIntentOpened before stopSelf keeps
                // onDestroy from releasing the player that the video screen goes on using; this
                // path never calls release itself.
                if (TextUtils.equals(action, "co.video.videoplayer.PlaybackService.CONTENT_INTENT")) {
                    contentIntentOpened = true;
                    PlaylistPlayer.getInstance().playingAsAudio = false;
                    Intent videoIntent = new Intent(getApplicationContext(), VideoPlayActivity.class);
                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The last intent becomes the top activity, so the video screen shows first
                    // and Back leads to the main screen.
                    Intent[] intents = new Intent[] {mainIntent, videoIntent};
                    startActivities(intents);
                    if (sleepTimer != null)
                        sleepTimer.cancel();
                    mediaSession.setActive(false);
                    notificationManager.cancel(NOTIFICATION_CODE);
                    stopForeground(true);
                    stopSelf();
                } else if (TextUtils.equals(action, "co.video.videoplayer.PlaybackService.UPDATE_METADATA")) {
                    refreshMetadata();
                } else if (TextUtils.equals(action, "co.video.videoplayer.PlaybackService.UPDATE_STATUS")) {
                    // The notification is redrawn with the player's live isPlaying value, so its
                    // middle button matches the state just pushed to the session.
                    updatePlaybackState();
                    showNotification(PlaybackService.this, PlaylistPlayer.getInstance().player.isPlaying());
                } else if (TextUtils.equals(action, "co.video.videoplayer.PlaybackService.STOP")) {
                    // A missing extra counts as not completed, and the value is handed on to
                    // saveProgress through stopPlayback.
                    boolean isCompleted = intent.getBooleanExtra("is_completed", false);
                    stopPlayback(PlaybackService.this, isCompleted);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("co.video.videoplayer.PlaybackService.CONTENT_INTENT");
        filter.addAction("co.video.videoplayer.PlaybackService.UPDATE_METADATA");
        filter.addAction("co.video.videoplayer.PlaybackService.UPDATE_STATUS");
        filter.addAction("co.video.videoplayer.PlaybackService.STOP");
        // RECEIVER_NOT_EXPORTED means other apps cannot deliver these four actions to the service.
        ContextCompat.registerReceiver(this, controlReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The item playing now, and a sleep timer that the player screen started, go on here.
        refreshMetadata();
        startSleepTimer();
    }

    @Override
    public void onDestroy() {
        // Every teardown step sits in one try block, so an exception logs its trace and skips
        // every step after the one that threw.
        try {
            super.onDestroy();
            if (sleepTimer != null)
                sleepTimer.cancel();
            // The player is released only when playback went on as audio and the service was not
            // closed by opening the player screen.
            if (!contentIntentOpened && PlaylistPlayer.getInstance().playingAsAudio) {
                PlaylistPlayer.getInstance().playingAsAudio = false;
                PlaylistPlayer.getInstance().release();
            }
            // The controller callback is removed before the session is released, and the receiver
            // registered in onCreate is removed last.
            mediaSession.getController().unregisterCallback(controllerCallback);
            mediaSession.release();
            notificationManager.cancel(NOTIFICATION_CODE);
            unregisterReceiver(controlReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // This app's own package gets a root, so MediaButtonReceiver, which runs in it, can pass
        // notification actions and media keys on to the session. Other apps' browsers are refused.
        if (TextUtils.equals(clientPackageName, getPackageName()))
            return new BrowserRoot(getPackageName(), null);
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Always sends an empty list, so even an accepted browser sees a root with no children.
        result.sendResult(new ArrayList<>());
    }

    /**
     * Publishes the current playlist item as session metadata. A null or empty playlist instead
     * shuts the whole service down and releases the player. A position past the end returns
     * without touching the metadata. Otherwise the text fields are set, and the artwork follows
     * once the image load finishes.
     */
    public final void refreshMetadata() {
        if (PlaylistPlayer.getInstance().playlist == null || PlaylistPlayer.getInstance().playlist.isEmpty()) {
            if (sleepTimer != null)
                sleepTimer.cancel();

            mediaSession.setActive(false);
            notificationManager.cancel(NOTIFICATION_CODE);
            stopForeground(true);
            stopSelf();
            PlaylistPlayer.getInstance().release();
            return;
        }
        // Example: with 3 items and position 3 the method returns here, leaving the previous
        // metadata in place.
        if (PlaylistPlayer.getInstance().position >= PlaylistPlayer.getInstance().playlist.size())
            return;
        final VideoEntity video = PlaylistPlayer.getInstance().playlist.get(PlaylistPlayer.getInstance().position);
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.MEDIA_ID",
                        String.valueOf(video.videoId))
                .putString("android.media.metadata.TITLE", video.videoTitle);
        // Unlocked items get the file name as album, so "/sdcard/Movies/clip.mp4" becomes
        // "clip.mp4". Locked items get no album and publish the launcher icon as art at once. The
        // thumbnail load below still runs for them and replaces that art when it ends.
        if (!PlaylistPlayer.getInstance().locked)
            builder.putString("android.media.metadata.ALBUM", new File(video.videoPath).getName());
        else {
            Bitmap dummyArt = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            builder.putBitmap("android.media.metadata.ALBUM_ART", dummyArt);
            mediaSession.setMetadata(builder.build());
        }
        // An empty thumbnail path loads the launcher icon instead. submit() loads into no view, so
        // only the listener publishes the result, and returning false in both branches leaves
        // Glide's own handling unchanged.
        Glide.with(this)
                .asBitmap()
                .load(TextUtils.isEmpty(video.videoThumbnail) ?
                        R.mipmap.ic_launcher : video.videoThumbnail)
                .placeholder(R.color.colorPlaceHolder)
                .error(R.drawable.ic_video_load_fail)
                .listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource){

                // The same builder is filled in from the listener, and each setMetadata call here
                // triggers onMetadataChanged, which pushes the state and redraws the notification.
                builder.putBitmap("android.media.metadata.ALBUM_ART", resource);
                mediaSession.setMetadata(builder.build());
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // When the load fails, the launcher icon becomes the art, so the notification
                // still has a large icon.
                Bitmap dummyArt = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                builder.putBitmap("android.media.metadata.ALBUM_ART", dummyArt);
                mediaSession.setMetadata(builder.build());
                return false;
            }
        }).submit();
    }

    public final void updatePlaybackState() {
        // Any player state code not matched below stays STATE_NONE.
        int state = PlaybackStateCompat.STATE_NONE;
        // The player reports its own state codes; map them to session states.
        switch (PlaylistPlayer.getInstance().player.getPlaybackState()) {
            case MediaPlayerDecoder.STATE_INITIALIZED:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            // A started player that is not actually playing is reported as paused, not as playing.
            case MediaPlayerDecoder.STATE_STARTED:
                if (PlaylistPlayer.getInstance().player.isPlaying())
                    state = PlaybackStateCompat.STATE_PLAYING;
                else
                    state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case MediaPlayerDecoder.STATE_PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case MediaPlayerDecoder.STATE_STOPPED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
        }
        // Position, speed and elapsedRealtime together let controllers extend progress on their
        // own. For example, 10000 ms at speed 1.5 shows as 13000 ms two seconds later.
        long pos = PlaylistPlayer.getInstance().player.getCurrentPosition();
        float speed = PlaylistPlayer.getInstance().speed;
        long updateTime = SystemClock.elapsedRealtime();
        // Pushing state also makes the session active again, including after a stop path has set
        // it inactive.
        mediaSession.setActive(true);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, pos, speed, updateTime)
                .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .build());
    }

    /**
     * Takes the service as a parameter and applies the same state mapping and action set as the
     * instance method.
     */
    public static void updatePlaybackState(PlaybackService self) {
        int state = PlaybackStateCompat.STATE_NONE;
        // The player reports its own state codes; map them to session states.
        switch (PlaylistPlayer.getInstance().player.getPlaybackState()) {
            case MediaPlayerDecoder.STATE_INITIALIZED:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case MediaPlayerDecoder.STATE_STARTED:
                if (PlaylistPlayer.getInstance().player.isPlaying())
                    state = PlaybackStateCompat.STATE_PLAYING;
                else
                    state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case MediaPlayerDecoder.STATE_PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case MediaPlayerDecoder.STATE_STOPPED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
        }
        long pos = PlaylistPlayer.getInstance().player.getCurrentPosition();
        float speed = PlaylistPlayer.getInstance().speed;
        long updateTime = SystemClock.elapsedRealtime();
        self.mediaSession.setActive(true);
        self.mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, pos, speed, updateTime)
                .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .build());
    }

    /**
     * Static form of refreshMetadata that the session callbacks use to publish the newly selected
     * item.
     */
    public static void updateMetadata(PlaybackService self) {
        self.refreshMetadata();
    }

    /**
     * Builds the media notification from the session's current metadata and places the service in
     * the foreground with it. Nothing is shown while no metadata has been set or while the session
     * is inactive, for example after a stop path has deactivated it.
     */
    public static void showNotification(PlaybackService self, boolean isPlaying) {
        final MediaControllerCompat controller = self.mediaSession.getController();
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata != null && self.mediaSession.isActive()) {
            MediaDescriptionCompat description = metadata.getDescription();

            // Notification channels only exist from API 26 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = String.valueOf(NOTIFICATION_CODE);
                String NOTIFICATION_CHANNEL_NAME = PlaybackService.class.getName();
                NotificationChannel channel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW
                );
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                // The channel is created again on every call. Repeating this with the same id is
                // allowed and does not change the importance of a channel that already exists.
                self.notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(self, String.valueOf(NOTIFICATION_CODE));
            builder.setContentTitle(description.getTitle());
            builder.setContentText(description.getSubtitle());
            // The player opens above the main screen (Android 12+ lets no broadcast receiver open
            // it), and then stops this service. FLAG_IMMUTABLE is required on API 31 and above.
            builder.setContentIntent(
                    PendingIntent.getActivities(self,
                            REQUEST_CODE,
                            new Intent[]{new Intent(self, MainActivity.class), new Intent(self, VideoPlayActivity.class)},
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Swiping the notification away sends ACTION_STOP as a media button event, which
            // reaches onStop and then stopPlayback.
            builder.setDeleteIntent(
                    MediaButtonReceiver.buildMediaButtonPendingIntent(self, PlaybackStateCompat.ACTION_STOP));
            builder.setLargeIcon(description.getIconBitmap());
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(ContextCompat.getColor(self, R.color.colorAccent));
            builder.setShowWhen(false);

            // Indices 0, 1 and 2 refer to the three actions added below, in order: previous, play
            // or pause, and next.
            MediaStyle mediaStyle = new MediaStyle()
                    .setMediaSession(self.mediaSession.getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2);
            // Before Lollipop the cancel button is shown explicitly. Like the swipe, it sends
            // ACTION_STOP.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(
                    MediaButtonReceiver.buildMediaButtonPendingIntent(self, PlaybackStateCompat.ACTION_STOP));
            builder.setStyle(mediaStyle);

            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_skip_previous_white_24dp,
                    self.getString(R.string.fenvaro_video_previous_track),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(self, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

            // The middle action always offers the opposite of the state that was passed in: pause
            // while playing, play while paused.
            if (isPlaying)
                builder.addAction(new NotificationCompat.Action(
                        R.drawable.ic_pause_white_24dp,
                        self.getString(R.string.fenvaro_video_pause),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(self, PlaybackStateCompat.ACTION_PAUSE)));
            else
                builder.addAction(new NotificationCompat.Action(
                        R.drawable.ic_play_arrow_white_24dp,
                        self.getString(R.string.fenvaro_video_play),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(self, PlaybackStateCompat.ACTION_PLAY)));

            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_skip_next_white_24dp,
                    self.getString(R.string.fenvaro_video_next_track),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(self, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

            // startForeground runs on every redraw. When paused, stopForeground(false) then ends
            // foreground status but leaves the notification on screen, so the user can still
            // resume from it.
            self.startForeground(NOTIFICATION_CODE, builder.build());
            if (!isPlaying)
                self.stopForeground(false);
        }
    }

    /**
     * Ends playback from any trigger. Progress is saved before the player is released. isCompleted
     * is true only when the STOP broadcast carries it; the session stop and the sleep timer both
     * pass false.
     */
    public static void stopPlayback(PlaybackService self, boolean isCompleted) {
        if (self.sleepTimer != null)
            self.sleepTimer.cancel();
        PlaylistPlayer.getInstance().saveProgress(
                self.getApplicationContext(), isCompleted);
        self.mediaSession.setActive(false);
        self.notificationManager.cancel(NOTIFICATION_CODE);
        self.stopForeground(true);
        self.stopSelf();
        PlaylistPlayer.getInstance().release();
    }

    public final void startSleepTimer() {
        // A sleepTimeLeft of -1 means no timer is set. The countdown starts from the remaining
        // milliseconds. Cancelling first ensures only one timer runs.
        if (PlaylistPlayer.getInstance().sleepTimeLeft != -1L) {
            if (sleepTimer != null)
                sleepTimer.cancel();
            // The timer ticks every 1000 ms and writes the remaining time back to the player. A
            // later onCreate therefore resumes from there: a 600000 ms timer after ten ticks
            // restarts at about 590000 ms.
            sleepTimer = new CountDownTimer(PlaylistPlayer.getInstance().sleepTimeLeft, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    PlaylistPlayer.getInstance().sleepTimeLeft = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // When the countdown ends it stops playback the same way the session stop
                    // does, without marking the item completed.
                    stopPlayback(PlaybackService.this, false);
                }
            }.start();
        }
    }

    /**
     * Handles transport commands from notification buttons and media keys. Skipping republishes
     * metadata, and that redraws the notification through controllerCallback. Play and pause drive
     * the media player directly and redraw with a fixed state instead of reading isPlaying; they
     * do not push a new playback state themselves.
     */
    public MediaSessionCompat.Callback sessionCallback =
            new MediaSessionCompat.Callback() {

                @Override
                public void onSkipToNext() {
                    PlaylistPlayer.getInstance().playNext(false);
                    updateMetadata(PlaybackService.this);
                }

                @Override
                public void onSkipToPrevious() {
                    PlaylistPlayer.getInstance().playPrevious(false);
                    updateMetadata(PlaybackService.this);
                }

                @Override
                public void onPlay() {
                    // Passing true gives the notification a pause button right away, whether or
                    // not resume has taken effect yet.
                    PlaylistPlayer.getInstance().player.mediaPlayer.resume();
                    showNotification(PlaybackService.this, true);
                }

                @Override
                public void onStop() {
                    stopPlayback(PlaybackService.this, false);
                }

                @Override
                public void onPause() {
                    // Passing false lets showNotification leave the foreground while keeping the
                    // notification visible.
                    PlaylistPlayer.getInstance().player.mediaPlayer.pause();
                    showNotification(PlaybackService.this, false);
                }
            };

    /**
     * Keeps the session state and the notification in line with each newly published item.
     */
    public MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // The notification shows the item as soon as its metadata is set.
                    updatePlaybackState();
                    showNotification(PlaybackService.this, PlaylistPlayer.getInstance().player.isPlaying());
                }
            };

}
