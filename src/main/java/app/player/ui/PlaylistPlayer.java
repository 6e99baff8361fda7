/*
 * Keeps one process-wide playback session: a RelationAssist player, the playlist of VideoEntity
 * rows, a parallel list of DataSource objects at the same indexes, the current index, and audio
 * effects attached to the player's audio session. Callers load entries with setPlaylist, pick one
 * with setPosition and then call startPlayback, while playNext, playPrevious and removeItem move
 * the index and restart playback themselves. Before the index moves, saveProgress writes the watch
 * position into the list entry and its DataSource and updates the database on a background thread.
 * release tears everything down and clears the singleton, so the next getInstance builds a new
 * session.
 */
package app.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.settings.PrefsCache;

import app.media.player.base.assist.RelationAssist;
import app.media.player.base.entity.DataSource;
import app.media.player.base.render.AspectRatio;
import app.util.VideoFileUtils;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class PlaylistPlayer {

    public RelationAssist player;
    public float speed;
    /**
     * Index-aligned with sources; setPlaylist and removeItem change both together.
     */
    public List<VideoEntity> playlist;
    public List<DataSource> sources;
    /**
     * Index into playlist and sources of the item held in currentSource.
     */
    public int position;
    public DataSource currentSource;
    public int jumpCount;
    /**
     * While this is true, saveProgress returns without recording anything.
     */
    public boolean locked;
    public long playlistFolderId;
    /**
     * Starts at 1; the value 2 makes playNext and playPrevious wrap around the ends of the list.
     */
    public int playMode;
    public boolean playingAsAudio;
    public boolean inFloatingWindow;
    /**
     * getInstance builds this lazily, and release sets it back to null.
     */
    public static PlaylistPlayer instance;
    public Equalizer equalizer;
    public PresetReverb reverb;
    public BassBoost bassBoost;
    public Virtualizer virtualizer;
    public long sleepTimeLeft;

    public PlaylistPlayer() {
        // Built from the application context, so the player is not tied to one screen.
        player = new RelationAssist(AbstractApplication.getApplication().getApplicationContext());
        player.container.setBackgroundColor(Color.BLACK);//黑色
        playlist = new ArrayList<>();
        speed = 1f;
        playMode = 1;
        sleepTimeLeft = -1;
    }

    public static PlaylistPlayer getInstance() {
        if (instance == null) {
            synchronized (PlaylistPlayer.class) {
                // Checked again inside the lock so that a thread which waited on the lock does not
                // build a second instance.
                if (instance == null) {
                    instance = new PlaylistPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty input returns early and keeps the current playlist and sources. This does not
     * move position or currentSource, so call setPosition afterwards.
     */
    public void setPlaylist(List<? extends VideoEntity> videoEntities) {
        if (videoEntities == null || videoEntities.isEmpty()) {
            return;
        }
        playlist.clear();
        playlist.addAll(videoEntities);
        List<DataSource> sourceList = new ArrayList<>(videoEntities.size());
        for (VideoEntity entity : videoEntities) {
            DataSource s = new DataSource();
            s.title = entity.videoTitle;
            // Private entries play from their private path, and all others from videoPath.
            s.path = entity.videoIsPrivate ? entity.videoPrivatePath : entity.videoPath;
            // The last watch time becomes the start position, narrowed to int.
            s.startPosition = (int) entity.videoLastWatchTime;
            sourceList.add(s);
        }
        if (!sourceList.isEmpty()) {
            sources = sourceList;
        }
    }

    public void setPosition(int position) {
        // Valid positions run from 0 to sources.size() - 1; anything else is logged and leaves
        // position and currentSource as they were.
        if (sources == null || sources.isEmpty() || position < 0 || position > sources.size() - 1) {
            Log.e("m", "DataSource list is null! setPosition() must be called after setDataSources() or setVideoEntities() !!!");
            return;
        }
        this.position = position;
        currentSource = sources.get(position);
    }

    public void setEqualizerEnabled(boolean enable) {
        // The flag is published through the player's valueStore under "eq_enable", whether the
        // effects are being enabled or disabled.
        player.valueStore.put("eq_enable", Boolean.valueOf(enable));
        if (enable) {
            // Levels are stored as one string joined by ", ", and the default holds five values.
            String savedLevels = PrefsCache.getInstance(AbstractApplication.getApplication().getApplicationContext()).preferences
                    .getString("epv", "3, 0, 0, 0, 3");
            String[] values = TextUtils.split(savedLevels, ", ");
            // Every effect is released and rebuilt so that all four attach to the player's current
            // audio session.
            releaseEffects();// 先释放,再按保存的值重新设置
            for (int i = 0, j; i < values.length; i++) {
                // Each saved value is multiplied by 100 to give the equalizer level in millibels,
                // so "3" gives 300, and the order in the list gives the band index.
                j = (short) (Integer.parseInt(values[i]) * 100);
                setBandLevel((short) i, (short) j);
            }
            // When a setting is missing, the reverb falls back to preset 0 and both bass boost and
            // virtualizer to strength 500.
            setReverbPreset((short) PrefsCache.getInstance(AbstractApplication.getApplication().getApplicationContext()).preferences.getInt("eprv", 0));
            setBassBoostStrength((short) PrefsCache.getInstance(AbstractApplication.getApplication().getApplicationContext()).preferences.getInt("ebbv", 500));
            setVirtualizerStrength((short) PrefsCache.getInstance(AbstractApplication.getApplication().getApplicationContext()).preferences.getInt("evv", 500));
        } else {
            // Disabling only switches the effects off; the objects stay alive until releaseEffects
            // or the next enable.
            if (equalizer != null) {
                equalizer.setEnabled(false);
            }
            if (reverb != null) {
                reverb.setEnabled(false);
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(false);
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(false);
            }
        }
    }

    public void releaseEqualizer() {
        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
            equalizer = null;
        }
    }

    public void startPlayback() {
        if (currentSource == null) {
            return;
        }
        // The player is reset before the new source is attached.
        player.mediaPlayer.reset();
        player.setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
        // This assignment must come before the following calls, because the data source is read
        // back from player.dataSource afterwards.
        player.dataSource = currentSource;
        DataSource s = player.dataSource;
        if (s != null) {
            player.mediaPlayer.setDataSource(s);
            player.mediaPlayer.start();
        }
        // 把当前的播放状态通知给接收器组
        player.valueStore.put("data_source", currentSource);
        // Receivers are sent speed 1f and the fit-parent ratio on every start.
        player.valueStore.put("speed_changed", Float.valueOf(1f));
        player.valueStore.put("ratio_changed", AspectRatio.AspectRatio_FIT_PARENT);
        player.valueStore.put("play_mode_changed", Integer.valueOf(playMode));
    }

    public void removeItem(int index) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        // Removing the only item, or passing a negative index, releases the whole session,
        // singleton included.
        if (sources.size() == 1 || index < 0) {
            release();
        } else {
            // Removing the playing item saves its progress first, then drops it from both lists
            // and starts whatever now sits at the position.
            if (index == position) {
                saveProgress(AbstractApplication.getApplication().getApplicationContext(), false);
                sources.remove(index);
                playlist.remove(index);
                // If the last item was the one playing, the position steps back; with three items
                // playing index 2, removing index 2 leaves two items and position 1. Otherwise the
                // same index now holds the following item.
                if (index == sources.size()) {
                    position = position - 1;
                }
                setPosition(position);
                startPlayback();
            } else if (index < position) {
                sources.remove(index);
                playlist.remove(index);
                // Removing an earlier item shifts the playing item down one index; currentSource
                // is unchanged, so playback goes on.
                position = position - 1;
            } else {
                sources.remove(index);
                playlist.remove(index);
            }
        }
    }

    public void playNext(boolean completed) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        // playMode 为 2 时列表循环
        if (position >= sources.size() - 1 && playMode != 2) {
            // Outside looping mode, at the last item a toast is shown and nothing changes.
            Toast.makeText(AbstractApplication.getApplication().getApplicationContext(), R.string.fenvaro_video_no_next_video, Toast.LENGTH_SHORT).show();
            return;
        }
        // Progress of the item being left is stored first, and completed true records its time and
        // progress as 0.
        saveProgress(AbstractApplication.getApplication().getApplicationContext(), completed);
        if (playMode == 2) {
            if (position >= sources.size() - 1) {
                // When looping with four items, position 3 moves to 0.
                position = 0;
            } else {
                position = position + 1;
            }
        } else {
            position = position + 1;
        }

        // currentSource is taken straight from sources here, without setPosition; the branches
        // above keep position in range.
        currentSource = sources.get(position);
        startPlayback();
    }

    /**
     * Creates the virtualizer on first use, at priority 0 on the player's audio session; on any
     * failure it is released and set to null so that the next call tries again.
     */
    public void setVirtualizerStrength(short strength) {
        try {
            if (virtualizer == null) {
                virtualizer = new Virtualizer(0, player.getAudioSessionId());
            }
            virtualizer.setStrength(strength);
            virtualizer.setEnabled(true);
        } catch (Exception e) {
            if (virtualizer != null) {
                virtualizer.setEnabled(false);
                virtualizer.release();
                virtualizer = null;
            }
            e.printStackTrace();
        }
    }

    public void playPrevious(boolean completed) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        // Outside looping mode, the first item or a list with one item shows a toast and stops.
        if ((sources.size() <= 1 || position == 0) && playMode != 2) {
            Toast.makeText(AbstractApplication.getApplication().getApplicationContext(), R.string.fenvaro_video_no_previous_video, Toast.LENGTH_SHORT).show();
            return;
        }
        saveProgress(AbstractApplication.getApplication().getApplicationContext(), completed);
        if (playMode == 2) {
            // In looping mode a single item replays itself at position 0.
            if (sources.size() <= 1) {
                position = 0;
            } else {
                if (position == 0) {
                    // When looping back from the first of four items, position 0 moves to 3.
                    position = sources.size() - 1;
                } else {
                    position = position - 1;
                }
            }
        } else {
            position = position - 1;
        }
        currentSource = sources.get(position);
        startPlayback();
    }

    /**
     * Releases each effect and sets its field to null, so the setters create fresh ones.
     */
    public void releaseEffects() {
        try {
            releaseEqualizer();
            if (reverb != null) {
                reverb.setEnabled(false);
                reverb.release();
                reverb = null;
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(false);
                bassBoost.release();
                bassBoost = null;
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(false);
                virtualizer.release();
                virtualizer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the equalizer lazily like the other effect setters; a failure releases only the
     * equalizer.
     */
    public void setBandLevel(short band, short level) {
        try {
            if (equalizer == null) {
                equalizer = new Equalizer(0, player.getAudioSessionId());
            }
            equalizer.setBandLevel(band, level);
            equalizer.setEnabled(true);
        } catch (Exception e) {
            releaseEqualizer();
            e.printStackTrace();
        }
    }

    /**
     * Creates the bass boost lazily at priority 0; on failure it is released and set to null.
     */
    public void setBassBoostStrength(short strength) {
        try {
            if (bassBoost == null) {
                bassBoost = new BassBoost(0, player.getAudioSessionId());
            }
            bassBoost.setStrength(strength);
            bassBoost.setEnabled(true);
        } catch (Exception e) {
            if (bassBoost != null) {
                bassBoost.setEnabled(false);
                bassBoost.release();
                bassBoost = null;
            }
            e.printStackTrace();
        }
    }

    /**
     * Creates the reverb lazily at priority 0; on failure it is released and set to null.
     */
    public void setReverbPreset(short presetID) {
        try {
            if (reverb == null) {
                reverb = new PresetReverb(0, player.getAudioSessionId());
            }
            reverb.setPreset(presetID);
            reverb.setEnabled(true);
        } catch (Exception e) {
            if (reverb != null) {
                reverb.setEnabled(false);
                reverb.release();
                reverb = null;
            }
            e.printStackTrace();
        }
    }


    public String getCloseFloatingWindowAction(Context context) {
        // The action is the package name plus ".CLOSE_FLOATING_WINDOW", so it differs from one
        // installed package to another.
        return context.getPackageName() + ".CLOSE_FLOATING_WINDOW";
    }

    public void saveProgress(final Context context, boolean completed) {
        // Nothing is saved for an empty list, a position out of range, or while locked is true.
        if (playlist.isEmpty() || position < 0 || position >= playlist.size() || locked) {
            return;
        }

        // A new entity is built from the current entry and changed, then stored back with
        // playlist.set further down.
        VideoEntity entity = new VideoEntity(playlist.get(position));
        // The play count goes up on every save, including each switch away from an item.
        entity.videoPlayCount = entity.videoPlayCount + 1;
        // Percent of duration: at position 30000 of duration 120000, per is 25; 0 without a duration.
        int per = entity.videoDuration <= 0 ? 0 : (int) (player.getCurrentPosition() * 1.0f / entity.videoDuration * 1.0f * 100);
        // A completed item is stored with progress and time 0, so it starts from the beginning
        // next time.
        entity.videoLastWatchProgress = completed ? 0 : per;
        entity.videoLastWatchTime = completed ? 0 : player.getCurrentPosition();


        // If the backing file path is empty or the file no longer exists, the method returns
        // before touching the list, sources or database.
        if (entity.videoIsPrivate) {
            if (TextUtils.isEmpty(entity.videoPrivatePath) || !new File(entity.videoPrivatePath).exists()) return;
        } else {
            if (TextUtils.isEmpty(entity.videoPath) || !new File(entity.videoPath).exists()) return;
        }

        playlist.set(position, entity);
        // The new start position goes into the DataSource at this index and into currentSource, so
        // a later replay resumes from there.
        sources.get(position).startPosition = (int) entity.videoLastWatchTime;
        currentSource.startPosition = (int) entity.videoLastWatchTime;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Executor executor1 = Executors.newFixedThreadPool(3);
        Executor executor2 = Executors.newFixedThreadPool(3);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The database work runs on one background thread and uses only context and the updated
        // entity.
        executor.execute(() -> {
            MediaDatabase database = MediaDatabase.getInstance(context.getApplicationContext());
            // Private entries are written with insertAll as a PrivateVideoEntity carrying the id,
            // private path and private flag.
            if (entity.videoIsPrivate) {
                PrivateVideoEntity privateVideoEntity = new PrivateVideoEntity(entity);
                privateVideoEntity.videoId = entity.videoId;
                privateVideoEntity.videoPrivatePath = entity.videoPrivatePath;
                privateVideoEntity.videoIsPrivate = entity.videoIsPrivate;
                database.getPrivateDao().insertAll(privateVideoEntity);
            } else {
                database.getVideoDao().updateVideos(entity);
                FolderEntity folderEntity = database.getFolderDao().getFolderById(entity.folderId);
                // Only folders marked new are checked, and the mark is cleared once no video in
                // the folder passes the unseen test below.
                if (folderEntity != null && folderEntity.folderIsNew) {
                    boolean hasUnseenVideo = false;
                    List<VideoEntity> entities = database.getVideoDao().getVideosByFolderId(entity.folderId);
                    for (VideoEntity video : entities) {
                        // Any unplayed video for which isNewVideo(video) holds keeps the folder marked
                        // new.
                        if (video.videoPlayCount <= 0 && VideoFileUtils.isNewVideo(video)) {
                            hasUnseenVideo = true;
                            break;
                        }
                    }
                    // 文件夹里已没有未看过的视频时，取消新标记
                    if (!hasUnseenVideo) {
                        database.getFolderDao().updateIsNew(folderEntity.folderId, false);
                    }
                }

                if (!entity.videoIsPrivate) {
                    // The id of the last saved non-private video is kept under "lpv".
                    PrefsCache.getInstance(context.getApplicationContext()).preferences.edit().putLong("lpv", entity.videoId).apply();
                }
            }
        });
        // shutdown lets the submitted task finish and then ends the thread; it does not wait for
        // the task.
        executor.shutdown();
    }

    /**
     * Tears down the effects, the player, its listeners, receivers and producers, then detaches
     * the view. Any holder of the old instance is left with player.valueStore null.
     */
    public void release() {
        releaseEffects();
        player.destroy();
        ViewParent parent = player.container.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(player.container);
        }
        player.valueStore = null;
        // The next getInstance call creates a new PlaylistPlayer.
        instance = null;
    }

}
