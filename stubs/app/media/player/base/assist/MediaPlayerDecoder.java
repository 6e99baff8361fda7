// Stand-in for the player framework's decoder (app.media.player.base, not served): plays a
// DataSource on android.media.MediaPlayer and reports its state to the RelationAssist.
package app.media.player.base.assist;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.SurfaceHolder;

import app.media.player.base.entity.DataSource;

public class MediaPlayerDecoder {
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_INITIALIZED = 1, STATE_PREPARED = 2,
            STATE_STARTED = 3, STATE_PAUSED = 4, STATE_STOPPED = 5, STATE_COMPLETED = 6;

    private final RelationAssist assist;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    public int state = STATE_IDLE;
    public int videoWidth, videoHeight, bufferPercentage;
    private boolean startWhenPrepared;
    private int startPosition;

    MediaPlayerDecoder(RelationAssist assist) {
        this.assist = assist;
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            assist.onPlayerEvent(RelationAssist.PLAYER_EVENT_PREPARED, null);
            if (startPosition > 0) {
                mp.seekTo(startPosition);
            }
            if (startWhenPrepared) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            setState(STATE_COMPLETED);
            assist.onPlayerEvent(RelationAssist.PLAYER_EVENT_COMPLETE, null);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            assist.onErrorEvent(what);
            return true;
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> assist.onPlayerEvent(RelationAssist.PLAYER_EVENT_SEEK_COMPLETE, null));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            assist.applyAspectRatio();
        });
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            assist.onStateChanged(newState);
        }
    }

    private boolean isPrepared() {
        return state >= STATE_PREPARED;
    }

    public void reset() {
        startWhenPrepared = false;
        videoWidth = videoHeight = bufferPercentage = 0;
        mediaPlayer.reset();
        setState(STATE_IDLE);
    }

    /** Prepares the source in the background; start() plays it once it is ready. */
    public void setDataSource(DataSource source) {
        reset();
        startPosition = source.startPosition;
        try {
            mediaPlayer.setDataSource(source.path);
            setState(STATE_INITIALIZED);
            assist.onDataSourceSet(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
            assist.onErrorEvent(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void start() {
        if (isPrepared()) {
            mediaPlayer.start();
            setState(STATE_STARTED);
        } else {
            startWhenPrepared = state == STATE_INITIALIZED;
        }
    }

    public void pause() {
        if (state == STATE_STARTED) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else {
            startWhenPrepared = false;
        }
    }

    public void resume() {
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            start();
        } else if (state == STATE_INITIALIZED) {
            startWhenPrepared = true;
        }
    }

    public void stop() {
        if (isPrepared()) {
            mediaPlayer.stop();
            setState(STATE_STOPPED);
        }
    }

    public void seekTo(int msec) {
        if (isPrepared() && state != STATE_STOPPED) {
            mediaPlayer.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /** A paused player stays paused. */
    public void setSpeed(float speed) {
        if (!isPrepared() || state == STATE_STOPPED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (state != STATE_STARTED && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        mediaPlayer.release();
        state = STATE_IDLE;
    }
}
