package app.player.ui;

import android.content.Context;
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

import b.g.a.b.a.e_2;
import b.g.a.b.c.a;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import d.a0.v;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

/**
 * Process-wide controller for the playlist queue, its parallel list of sources, the current index
 * and the audio effects bound to the player. playlist and sources are kept index-aligned, so every
 * removal or progress update must touch both at the same index.
 */
public class PlaylistPlayer {

    public e_2 player;
    public float speed;
    public List<VideoEntity> playlist;
    public List<a> sources;
    public int position;
    public a currentSource;
    public int jumpCount;
    public boolean locked;
    public long progress;
    public int playMode;
    public boolean ended;
    public boolean paused;
    public static PlaylistPlayer instance;
    public Equalizer equalizer;
    public PresetReverb reverb;
    public BassBoost bassBoost;
    public Virtualizer virtualizer;
    public long lastSavedTime;

    public PlaylistPlayer() {
        player = new e_2(AbstractApplication.getApplication().getApplicationContext());
        player.c.setBackgroundColor(0xff000000);//黑色
        playlist = new ArrayList<>();
        speed = 1f;
        playMode = 1;
        lastSavedTime = -1;
    }

    /**
     * Lazily builds the shared instance. release() clears it, so the next call here creates a
     * fresh player.
     */
    public static PlaylistPlayer getInstance() {
        if (instance == null) {
            synchronized (PlaylistPlayer.class) {
                if (instance == null) {
                    instance = new PlaylistPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty input returns early and keeps the current playlist and sources. This does not
     * move position or currentSource, so call setPosition2 afterwards.
     */
    public void setVideoEntities2(List<? extends VideoEntity> videoEntities) {
        if (videoEntities == null || videoEntities.isEmpty()) {
            return;
        }
        playlist.clear();
        playlist.addAll(videoEntities);
        List<a> sourceList = new ArrayList<>(videoEntities.size());
        for (VideoEntity entity : videoEntities) {
            a s = new a();
            s.b = entity.title;
            // Private entries play from privatePath and all others from path.
            s.a = entity.isPrivate ? entity.privatePath : entity.path;
            // playPosition is narrowed to int when it is copied into the source.
            s.d = (int) entity.playPosition;
            sourceList.add(s);
        }
        if (!sourceList.isEmpty()) {
            sources = sourceList;
        }
    }

    /**
     * Valid range is 0 to sources.size() - 1. Out-of-range input is logged and leaves position and
     * currentSource unchanged.
     */
    public void setPosition2(int position) {
        if (sources == null || sources.isEmpty() || position < 0 || position > sources.size() - 1) {
            Log.e("m", "DataSource list is null! setPosition() must be called after setDataSources() or setVideoEntities() !!!");
            return;
        }
        this.position = position;
        currentSource = sources.get(position);
    }

    /**
     * The flag is published under "eq_enable" before any effect is touched, whether enabling or
     * disabling.
     */
    public void setEqualizerEnabled(boolean enable) {
        ((b.g.a.b.h.l) player.d).d.a("eq_enable", Boolean.valueOf(enable));
        if (enable) {
            String kEqvj = PrefsCache.getInstance(AbstractApplication.getApplication().getApplicationContext()).preferences
                    .getString("epv", "3, 0, 0, 0, 3");
            // The saved "epv" value is comma-space separated integers, one per band in band order;
            // the default "3, 0, 0, 0, 3" sets five bands.
            String[] values = TextUtils.split(kEqvj, ", ");
            releaseEffects();// 先释放,再按保存的值重新设置
            for (int i = 0, j; i < values.length; i++) {
                // Each saved step is scaled by 100 into the millibel level Equalizer expects, so
                // "3" becomes 300. A non-integer entry throws NumberFormatException out of this
                // method.
                j = (short) (Integer.parseInt(values[i]) * 100);
                // A band index the device does not have makes setBandLevel fail, which releases
                // the equalizer.
                setBandLevel((short) i, (short) j);
            }
            setReverbPreset((short) PrefsCache.getInstance(AbstractApplication.getApplication().getApplicationContext()).preferences.getInt("eprv", 0));
            setBassBoostStrength((short) PrefsCache.getInstance(AbstractApplication.getApplication().getApplicationContext()).preferences.getInt("ebbv", 500));
            setVirtualizerStrength((short) PrefsCache.getInstance(AbstractApplication.getApplication().getApplicationContext()).preferences.getInt("evv", 500));
        } else {
            // Disabling only switches the effects off; the objects stay allocated until
            // releaseEffects().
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

    /**
     * Does nothing without a currentSource. The player is reset and forced to fit-parent before
     * the new source starts.
     */
    public void startPlayback() {
        if (currentSource == null) {
            return;
        }
        player.b_4.reset();
        player.h = b.g.a.b.j.a.AspectRatio_FIT_PARENT;
        b.g.a.b.j.b_2 receiver = player.g;
        if (receiver != null) {
            receiver.a(player.h);
        }
        // This assignment must come before the following calls, because the data source is read
        // back from player.o afterwards.
        player.o = currentSource;
        player.g();
        player.h();
        a s = player.o;
        if (s != null) {
            player.b_4.setDataSource(s);
            player.b_4.start();
        }
        // 把当前的播放状态通知给接收器组
        ((b.g.a.b.h.l) player.d).d.a("data_source", currentSource);
        ((b.g.a.b.h.l) player.d).d.a("speed_changed", Float.valueOf(1f));
        ((b.g.a.b.h.l) player.d).d.a("ratio_changed", b.g.a.b.j.a.AspectRatio_FIT_PARENT);
        ((b.g.a.b.h.l) player.d).d.a("play_mode_changed", Integer.valueOf(playMode));
    }

    /**
     * Removing the only remaining item, or passing a negative index, releases the whole player and
     * clears the shared instance.
     */
    public void removeItem(int index) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        if (sources.size() == 1 || index < 0) {
            release();
        } else {
            // Progress of the removed current item is saved before it leaves both lists. The item
            // that slides into the same index plays next.
            if (index == position) {
                saveProgress(AbstractApplication.getApplication().getApplicationContext(), false);
                sources.remove(index);
                playlist.remove(index);
                // If the removed current item was last, playback steps back one: with 3 items at
                // position 2, removing index 2 leaves position 1.
                if (index == sources.size()) {
                    position = position - 1;
                }
                setPosition2(position);
                startPlayback();
            } else if (index < position) {
                sources.remove(index);
                playlist.remove(index);
                position = position - 1;
            } else {
                sources.remove(index);
                playlist.remove(index);
            }
        }
    }

    /**
     * playMode 2 wraps from the last item to the first. Other modes show a toast at the end and
     * save no progress.
     */
    public void playNext(boolean completed) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        // playMode 为 2 时列表循环
        if (position >= sources.size() - 1 && playMode != 2) {
            Toast.makeText(AbstractApplication.getApplication().getApplicationContext(), R.string.fenvaro_video_no_next_video, Toast.LENGTH_SHORT).show();
            return;
        }
        // With completed true, the outgoing video is stored with progress and position 0.
        saveProgress(AbstractApplication.getApplication().getApplicationContext(), completed);
        if (playMode == 2) {
            if (position >= sources.size() - 1) {
                position = 0;
            } else {
                position = position + 1;
            }
        } else {
            position = position + 1;
        }

        currentSource = sources.get(position);
        startPlayback();
    }

    /**
     * Created lazily on the player's audio session. On any failure the virtualizer is released and
     * nulled, so the next call tries to create it again.
     */
    public void setVirtualizerStrength(short strength) {
        try {
            if (virtualizer == null) {
                virtualizer = new Virtualizer(0, player.b());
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

    /**
     * In playMode 2 this wraps from the first item to the last, and a single-item list restarts
     * item 0. Other modes show a toast at index 0.
     */
    public void playPrevious(boolean completed) {
        if (sources == null || sources.isEmpty()) {
            return;
        }
        if ((sources.size() <= 1 || position == 0) && playMode != 2) {
            Toast.makeText(AbstractApplication.getApplication().getApplicationContext(), R.string.fenvaro_video_no_previous_video, Toast.LENGTH_SHORT).show();
            return;
        }
        saveProgress(AbstractApplication.getApplication().getApplicationContext(), completed);
        if (playMode == 2) {
            if (sources.size() <= 1) {
                position = 0;
            } else {
                if (position == 0) {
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
     * All four effects share one try block, so an exception while releasing one leaves any
     * remaining ones unreleased in this call.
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
     * level is in millibels. A failure releases only the equalizer, not the other effects.
     */
    public void setBandLevel(short band, short level) {
        try {
            if (equalizer == null) {
                equalizer = new Equalizer(0, player.b());
            }
            equalizer.setBandLevel(band, level);
            equalizer.setEnabled(true);
        } catch (Exception e) {
            releaseEqualizer();
            e.printStackTrace();
        }
    }

    /**
     * Same lazy creation and failure cleanup as setVirtualizerStrength; the stored default
     * strength is 500.
     */
    public void setBassBoostStrength(short strength) {
        try {
            if (bassBoost == null) {
                bassBoost = new BassBoost(0, player.b());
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
     * A preset that is not accepted makes the reverb release itself, so the next call creates it
     * again.
     */
    public void setReverbPreset(short presetID) {
        try {
            if (reverb == null) {
                reverb = new PresetReverb(0, player.b());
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


    /**
     * Builds the action from the app's package name plus ".CLOSE_FLOATING_WINDOW".
     */
    public String getCloseFloatingWindowAction(Context context) {
        return context.getPackageName() + ".CLOSE_FLOATING_WINDOW";
    }

    /**
     * Skipped while locked, when the playlist is empty, or when position is out of range.
     */
    public void saveProgress(final Context context, boolean completed) {
        if (playlist.isEmpty() || position < 0 || position >= playlist.size() || locked) {
            return;
        }

        // The play count goes up on every save, including saves made when switching items.
        VideoEntity entity = new VideoEntity(playlist.get(position));
        entity.playCount = entity.playCount + 1;
        // Percent of duration: with c() at 30000 and duration 120000, per is 25.
        int per = (int) (player.c() * 1.0f / entity.duration * 1.0f * 100);
        entity.playProgress = completed ? 0 : per;
        entity.playPosition = completed ? 0 : player.c();


        // If the file is gone, this returns before the lists or the database are updated.
        if (entity.isPrivate) {
            if (TextUtils.isEmpty(entity.privatePath) || !new File(entity.privatePath).exists()) return;
        } else {
            if (TextUtils.isEmpty(entity.path) || !new File(entity.path).exists()) return;
        }

        // The list entry, the source and currentSource all get the new position, so replaying the
        // item resumes from there.
        playlist.set(position, entity);
        sources.get(position).d = (int) entity.playPosition;
        currentSource.d = (int) entity.playPosition;

        Executor executor = Executors.newSingleThreadExecutor();
        Executor executor1 = Executors.newFixedThreadPool(3);
        Executor executor2 = Executors.newFixedThreadPool(3);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Database work runs on a background thread; the entity is captured as it is at this
        // point.
        executor.execute(() -> {
            MediaDatabase database = MediaDatabase.getInstance(context.getApplicationContext());
            // Private videos are inserted into the private table. Others are updated in place, and
            // their folder's new flag is rechecked.
            if (entity.isPrivate) {
                PrivateVideoEntity privateVideoEntity = new PrivateVideoEntity(entity);
                privateVideoEntity.id = entity.id;
                privateVideoEntity.privatePath = entity.privatePath;
                privateVideoEntity.isPrivate = entity.isPrivate;
                database.getPrivateVideoDao().insertAll(privateVideoEntity);
            } else {
                database.getVideoDao().updateVideos(entity);
                FolderEntity folderEntity = database.getFolderDao().getFolderById(entity.folderId);
                if (folderEntity != null && folderEntity.isNew) {
                    boolean folderIdHadNotSeen = false;
                    List<VideoEntity> entities = database.getVideoDao().getVideosByFolderId(entity.folderId);
                    for (VideoEntity video : entities) {
                        // Any unplayed video for which v.a(video) holds keeps the folder marked
                        // new.
                        if (video.playCount <= 0 && v.a(video)) {
                            folderIdHadNotSeen = true;
                            break;
                        }
                    }
                    // 文件夹里已没有未看过的视频时，取消新标记
                    if (!folderIdHadNotSeen) {
                        database.getFolderDao().updateIsNew(folderEntity.id, false);
                    }
                }

                if (!entity.isPrivate) {
                    // Stores the id of the last played non-private video under "lpv".
                    PrefsCache.getInstance(context.getApplicationContext()).preferences.edit().putLong("lpv", entity.id).apply();
                }
            }
        });
    }

    /**
     * Tears down the effects, the player, its listeners, receivers and producers, then detaches
     * the view. Any holder of the old instance is left with player.d null.
     */
    public void release() {
        releaseEffects();
        player.b_4.stop();
        player.b_4.destroy();
        player.b_4.setOnPlayerEventListener(null);
        player.b_4.setOnErrorEventListener(null);
        player.c.setOnReceiverEventListener(null);
        player.n = null;
        player.g();
        b.g.a.b.m.a container = player.c;
        b.g.a.b.h.i_2 receiverGroup = container.c;
        if (receiverGroup != null) {
            ((b.g.a.b.h.l) receiverGroup).c.remove(container.j);
        }
        b.g.a.b.e.e_2 producerGroup = container.g;
        for (b.g.a.b.e.a producer : producerGroup.b) {
            b.g.a.b.e.c_2 eventProducer = (b.g.a.b.e.c_2) producer;
            b.g.a.b.e.c_2.b_2 callback = eventProducer.c;
            if (callback != null) {
                callback.a.removeCallbacks(callback.c);
            }
            eventProducer.a();
            eventProducer.e.removeMessages(100);
            callback = eventProducer.c;
            if (callback != null) {
                callback.a.removeCallbacks(callback.c);
            }
            eventProducer.a();
            eventProducer.e.removeMessages(100);
            producer.a = null;
        }
        producerGroup.b.clear();
        FrameLayout layout = container.a_5;
        if (layout != null) {
            layout.removeAllViews();
        }
        container.a();
        // The view is detached from its parent so a later instance can attach its own view.
        ViewParent parent = player.c.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(player.c);
        }
        player.d = null;
        // Clearing the instance makes getInstance() build a new player on next use.
        instance = null;
    }

}
