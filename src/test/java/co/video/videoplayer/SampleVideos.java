/*
 * Prepares the sandbox's storage and data layer for the app's tests and for AppLauncher. install()
 * registers MediaProvider and writes three real clips, while playable() makes empty files that
 * only ShadowMediaPlayer can play. await() is the common wait, observing a LiveData and turning
 * the main looper until a value passes; scan() uses it twice, for the scan and then for the
 * thumbnail pass. resetData() and releasePlayer() clear the static instances these layers keep, so
 * one test's database or player does not reach the next.
 */
package co.video.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import app.AppConstants;

import app.media.scan.FolderRepository;
import app.media.scan.MediaManager;
import app.media.scan.MediaRepository;
import app.media.scan.VideoScanner;
import app.player.ui.PlaylistPlayer;
import app.settings.PrefsCache;

import com.android.providers.media.MediaProvider;
import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * Test-side helper: tiny real videos (H.264 in MP4, made with jcodec) in the external storage
 * folder, the media-store stand-in registered for authority "media", and waiting on the data
 * layer's background work.
 */
public final class SampleVideos {
    private SampleVideos() {
    }

    /**
     * Registers the media-store stand-in and writes Movies/Beach.mp4, Movies/City.mp4 and
     * DCIM/Camera/Party.mp4 (one second, 8 frames, 64x48 each).
     */
    public static List<File> install(Context context) throws IOException {
        // The provider is registered before any file exists.
        registerMediaStore();
        File root = Environment.getExternalStorageDirectory();
        return Arrays.asList(
                write(new File(root, "Movies/Beach.mp4"), 0x2a7fff),
                write(new File(root, "Movies/City.mp4"), 0xff8c1a),
                write(new File(root, "DCIM/Camera/Party.mp4"), 0x33cc66));
    }

    /** Makes MediaProvider (stubs/) the provider of authority "media". */
    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a one-second 64x48 video at 8 fps: a bar of colour rgb sliding over grey. */
    public static File write(File file, int rgb) throws IOException {
        // Creates folders such as Movies or DCIM/Camera; the result is not checked.
        file.getParentFile().mkdirs();
        // Eight frames at 8 fps make the one-second clip.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 8);
        for (int frame = 0; frame < 8; frame++) {
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            byte[] data = picture.getPlaneData(0);
            for (int i = 0; i < 64 * 48; i++) {
                // Pixel i sits in column i % 64; the bar covers columns within 8 of 8·frame, so
                // frame 0 colours 0 to 7, frame 3 colours 17 to 31 and frame 7 colours 49 to 63.
                int colour = Math.abs(i % 64 - 8 * frame) < 8 ? rgb : 0x808080;
                // Three interleaved bytes per pixel, each channel shifted down by 128: grey 0x80
                // becomes 0 and 0xff becomes 127.
                data[3 * i] = (byte) ((colour >> 16 & 0xff) - 128);
                data[3 * i + 1] = (byte) ((colour >> 8 & 0xff) - 128);
                data[3 * i + 2] = (byte) ((colour & 0xff) - 128);
            }
            encoder.encodeNativeFrame(picture);
        }
        // The file is returned only after finish() has run.
        encoder.finish();
        return file;
    }

    /** Observes data and runs the main looper until a value that passes test arrives (10 s). */
    public static <T> T await(LiveData<T> data, Predicate<T> test) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        // At most 500 rounds of 20 ms of looper time plus 20 ms of real sleep, about 10 s; the
        // sleep lets background threads move on. After a timeout the last value is returned as it
        // is, possibly null or one that fails the test, so callers check it.
        for (int i = 0; i < 500 && (value.get() == null || !test.test(value.get())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return value.get();
    }

    public static <T> T await(LiveData<T> data) throws InterruptedException {
        // Any non-null value passes, so this returns the first one delivered.
        return await(data, v -> true);
    }

    /**
     * Scans as the app does by default and waits for the thumbnail jobs (they rewrite whole rows);
     * returns the video rows.
     */
    public static List<VideoEntity> scan(VideoScanner scanner) throws InterruptedException {
        // Boolean.TRUE.equals also turns a null left by a timeout into a failure.
        if (!Boolean.TRUE.equals(await(scanner.scanVideos(0, AppConstants.VIDEO_SUFFIXES, false)))) {
            throw new AssertionError("the scan did not finish");
        }
        // noneMatch is true for an empty list, so a scan that found nothing returns at once with
        // an empty list.
        return await(scanner.database.getVideoDao().getVideosLiveData(new SimpleSQLiteQuery("SELECT * FROM video")),
                l -> l.stream().noneMatch(v -> v.videoThumbnail.isEmpty()));
    }

    /** Runs work off the main thread, where Room allows DAO calls. */
    public static <T> T io(Callable<T> work) throws Exception {
        // get() blocks until the work is done and rethrows its failure wrapped in
        // ExecutionException; each call uses a new single-thread executor.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Drops the data layer's singletons, so the next test opens them anew. */
    public static void resetData() {
        // The repositories only lose their references; the database below is also closed.
        MediaRepository.instance = null;
        VideoScanner.instance = null;
        FolderRepository.instance = null;
        MediaManager.instance = null;
        if (MediaDatabase.instance != null) {
            // A background write (the player saving progress) may be opening the database; Room
            // deadlocks when it is closed meanwhile, so this waits for that open first.
            MediaDatabase.instance.getOpenHelper().getWritableDatabase();
            MediaDatabase.instance.close();
            MediaDatabase.instance = null;
        }
    }

    /** An empty folder/name.mp4 that the player's decoder here (ShadowMediaPlayer) plays for durationMs. */
    public static VideoEntity playable(File folder, String name, int durationMs) throws IOException {
        File file = new File(folder, name + ".mp4");
        // Leaves the file empty; an existing file is kept, as the return value is not checked.
        file.createNewFile();
        // Registers durationMs with no preparation delay, so the played length comes from this
        // entry, not from the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new VideoEntity(1024, 1700000000, durationMs, 640, 360, name, null, file.getPath(), folder.getPath());
    }

    /** A player test's tear-down: releases the shared player, drops the data layer, forgets cached preferences. */
    public static void releasePlayer() {
        if (PlaylistPlayer.instance != null) {
            PlaylistPlayer.instance.release();
        }
        resetData();
        PrefsCache.INSTANCES.clear();
    }
}
