// Stand-in for the player framework's assist (app.media.player.base, not served): one player view
// (a SurfaceView for the picture and the covers above it) with its decoder, the values the covers
// share, and the events between the covers, the decoder and the screen that hosts them.
package app.media.player.base.assist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.media.player.base.entity.DataSource;
import app.media.player.base.event.BundlePool;
import app.media.player.base.gesture.OnTouchGestureListener;
import app.media.player.base.receiver.BaseCover;
import app.media.player.base.receiver.OnReceiverEventListener;
import app.media.player.base.receiver.ValueStore;
import app.media.player.base.render.AspectRatio;
import app.media.player.base.timer.OnTimerUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class RelationAssist implements OnReceiverEventListener {
    /** Player events (BaseCover.onPlayerEvent, OnPlayerEventListener). */
    public static final int PLAYER_EVENT_DATA_SOURCE_SET = -99001, PLAYER_EVENT_SEEK_COMPLETE = -99014,
            PLAYER_EVENT_COMPLETE = -99016, PLAYER_EVENT_PREPARED = -99021, PLAYER_EVENT_STATE_CHANGED = -99031;
    /** Cover events the player handles itself: pause, resume, seek to "int_data" ms. */
    public static final int EVENT_PAUSE = -66001, EVENT_RESUME = -66003, EVENT_SEEK = -66005;

    public final FrameLayout container;
    public final SurfaceView surfaceView;
    public final MediaPlayerDecoder mediaPlayer;
    public ValueStore valueStore = new ValueStore();
    public DataSource dataSource;
    public AspectRatio aspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private final List<BaseCover> covers = new ArrayList<>();
    private OnReceiverEventListener receiverEventListener;
    private OnPlayerEventListener playerEventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            if (mediaPlayer.state == MediaPlayerDecoder.STATE_STARTED) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public RelationAssist(Context context) {
        container = new FrameLayout(context);
        surfaceView = new SurfaceView(context);
        container.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mediaPlayer = new MediaPlayerDecoder(this);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediaPlayer.setDisplay(null);
            }
        });
        container.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                container.post(this::applyAspectRatio);
            }
        });
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (OnTouchGestureListener l : gestureListeners()) l.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (OnTouchGestureListener l : gestureListeners()) l.onSingleTapConfirmed(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (OnTouchGestureListener l : gestureListeners()) l.onDoubleTap(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (OnTouchGestureListener l : gestureListeners()) l.onScroll(e1, e2, distanceX, distanceY);
                return true;
            }
        });
        container.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    private List<OnTouchGestureListener> gestureListeners() {
        List<OnTouchGestureListener> list = new ArrayList<>();
        for (BaseCover cover : covers) {
            if (cover instanceof OnTouchGestureListener) list.add((OnTouchGestureListener) cover);
        }
        return list;
    }

    /** Covers lie above the picture, ordered by their level. */
    public void addCover(BaseCover cover) {
        int index = 0;
        while (index < covers.size() && covers.get(index).getCoverLevel() <= cover.getCoverLevel()) index++;
        covers.add(index, cover);
        cover.bind(valueStore, this);
        container.addView(cover.getView(), index + 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeAllCovers() {
        for (BaseCover cover : covers) {
            cover.unbind();
            container.removeView(cover.getView());
        }
        covers.clear();
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        receiverEventListener = listener;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        playerEventListener = listener;
    }

    /** A cover's event: pause, resume and seek are done here; each event goes on to the host. */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case EVENT_PAUSE:
                mediaPlayer.pause();
                break;
            case EVENT_RESUME:
                mediaPlayer.resume();
                break;
            case EVENT_SEEK:
                mediaPlayer.seekTo(bundle.getInt("int_data"));
                break;
        }
        if (receiverEventListener != null) {
            receiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }

    void onDataSourceSet(DataSource source) {
        dataSource = source;
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("serializable_data", source);
        onPlayerEvent(PLAYER_EVENT_DATA_SOURCE_SET, bundle);
    }

    void onStateChanged(int state) {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", state);
        onPlayerEvent(PLAYER_EVENT_STATE_CHANGED, bundle);
        handler.removeCallbacks(timer);
        if (state == MediaPlayerDecoder.STATE_STARTED) {
            handler.post(timer);
        }
    }

    void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == PLAYER_EVENT_PREPARED || eventCode == PLAYER_EVENT_SEEK_COMPLETE) {
            updateTimer();
        }
        for (BaseCover cover : new ArrayList<>(covers)) {
            cover.onPlayerEvent(eventCode, bundle);
        }
        if (playerEventListener != null) {
            playerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    void onErrorEvent(int errorCode) {
        for (BaseCover cover : new ArrayList<>(covers)) {
            cover.onErrorEvent(errorCode, null);
        }
    }

    private void updateTimer() {
        for (BaseCover cover : covers) {
            if (cover instanceof OnTimerUpdateListener) {
                ((OnTimerUpdateListener) cover).onTimerUpdate(mediaPlayer.getCurrentPosition(),
                        mediaPlayer.getDuration(), mediaPlayer.bufferPercentage);
            }
        }
    }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
        applyAspectRatio();
    }

    /** Sizes the picture in the view for the aspect ratio and the video's size. */
    void applyAspectRatio() {
        int width = container.getWidth(), height = container.getHeight();
        int videoWidth = mediaPlayer.videoWidth, videoHeight = mediaPlayer.videoHeight;
        if (width == 0 || height == 0) {
            return;
        }
        int w = width, h = height;
        float ratio = 0;
        switch (aspectRatio) {
            case AspectRatio_16_9:
                ratio = 16f / 9;
                break;
            case AspectRatio_4_3:
                ratio = 4f / 3;
                break;
            case AspectRatio_18_9:
                ratio = 18f / 9;
                break;
            case AspectRatio_MATCH_PARENT:
                break;
            case AspectRatio_ORIGIN:
                if (videoWidth > 0 && videoHeight > 0) {
                    w = videoWidth;
                    h = videoHeight;
                }
                break;
            default:
                if (videoWidth > 0 && videoHeight > 0) {
                    float sx = width / (float) videoWidth, sy = height / (float) videoHeight;
                    float scale = aspectRatio == AspectRatio.AspectRatio_FILL_PARENT ? Math.max(sx, sy) : Math.min(sx, sy);
                    w = Math.round(videoWidth * scale);
                    h = Math.round(videoHeight * scale);
                }
        }
        if (ratio > 0) {
            if (width > height * ratio) {
                w = Math.round(height * ratio);
            } else {
                h = Math.round(width / ratio);
            }
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (params.width != w || params.height != h) {
            params.width = w;
            params.height = h;
            surfaceView.setLayoutParams(params);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.state == MediaPlayerDecoder.STATE_STARTED;
    }

    /** MediaPlayerDecoder.STATE_*: 3 playing, 4 paused. */
    public int getPlaybackState() {
        return mediaPlayer.state;
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    /** Stops and frees the decoder and lets go of the covers and listeners. */
    public void destroy() {
        handler.removeCallbacks(timer);
        receiverEventListener = null;
        playerEventListener = null;
        removeAllCovers();
        mediaPlayer.stop();
        mediaPlayer.destroy();
    }

    public interface OnPlayerEventListener {
        void onPlayerEvent(int eventCode, Bundle bundle);
    }
}
