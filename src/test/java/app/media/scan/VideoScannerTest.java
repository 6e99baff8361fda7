/*
 * Drives VideoScanner directly: full scans with their size and hidden-file options, then a rename
 * and a delete of single videos. Each action reports a Boolean through LiveData. The test awaits
 * that result before checking the database rows and the files, and it starts rename and delete on
 * the scanner's diskIO executor.
 */
package app.media.scan;

import static co.video.videoplayer.SampleVideos.await;
import static co.video.videoplayer.SampleVideos.io;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import androidx.lifecycle.MutableLiveData;

import app.AppConstants;

import co.video.videoplayer.SampleVideos;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VideoScannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @After
    public void tearDown() {
        SampleVideos.resetData();
    }

    /**
     * Runs one scan with the given minimum size in MB and hidden-file flag, then returns every
     * stored title sorted, so the arrays compare whatever the row order.
     */
    private String[] scan(VideoScanner scanner, int minMb, boolean hidden) throws Exception {
        assertEquals(Boolean.TRUE, await(scanner.scanVideos(minMb, AppConstants.VIDEO_SUFFIXES, hidden)));
        return io(() -> scanner.database.getVideoDao().getAllVideos()).stream()
                .map(v -> v.videoTitle).sorted().toArray(String[]::new);
    }

    /** Prefs "rhf" (hidden files) and "vs" (minimum MB) and .nomedia folders decide what is listed. */
    @Test
    public void scanSkipsHiddenNomediaAndSmallVideosAsAsked() throws Exception {
        SampleVideos.registerMediaStore();
        SampleVideos.write(new File(root, "Movies/Beach.mp4"), 0x2a7fff);
        SampleVideos.write(new File(root, ".secret/Hidden.mp4"), 0xff0000);
        SampleVideos.write(new File(root, "Stickers/Skipped.mp4"), 0x00ff00);
        // .nomedia keeps Stickers out of every scan below, whatever the flags.
        assertTrue(new File(root, "Stickers/.nomedia").createNewFile());
        File big = SampleVideos.write(new File(root, "Download/Big.mp4"), 0x0000ff);
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // One byte past 1 MB, so Big is the only file that clears a 1 MB minimum.
            file.setLength(1024 * 1024 + 1);
        }
        VideoScanner scanner = MediaRepository.getInstance(app).videoScanner;

        // Hidden sits in a dot-folder, so it is listed only when hidden files are asked for.
        assertArrayEquals(new String[]{"Beach", "Big"}, scan(scanner, 0, false));
        assertArrayEquals(new String[]{"Beach", "Big", "Hidden"}, scan(scanner, 0, true));
        // Each scan replaces the listing: at a 1 MB minimum Beach and Hidden disappear, even with
        // hidden files on.
        assertArrayEquals(new String[]{"Big"}, scan(scanner, 1, true));
    }

    /** A rename keeps the extension, rewrites the row and never overwrites; a delete recounts. */
    @Test
    public void renameAndDeleteAVideo() throws Exception {
        List<File> files = SampleVideos.install(app);
        VideoScanner scanner = MediaRepository.getInstance(app).videoScanner;
        List<VideoEntity> videos = SampleVideos.scan(scanner);
        VideoEntity beach = videos.stream().filter(v -> v.videoTitle.equals("Beach")).findFirst().get();
        VideoEntity city = videos.stream().filter(v -> v.videoTitle.equals("City")).findFirst().get();

        MutableLiveData<Boolean> renamed = new MutableLiveData<>();
        // renameVideo is called on diskIO and posts its result into the LiveData it is given.
        scanner.executors.diskIO.execute(() -> scanner.renameVideo(beach, "Holiday", renamed));
        assertEquals(Boolean.TRUE, await(renamed));
        // The new title keeps the old extension and the same folder: Beach.mp4 becomes
        // Holiday.mp4.
        File holiday = new File(files.get(0).getParent(), "Holiday.mp4");
        assertTrue(holiday.exists());
        assertFalse(files.get(0).exists());
        // The same row, found by id, now carries the new title and path.
        VideoEntity row = io(() -> scanner.database.getVideoDao().getVideosByFolderId(beach.folderId)).stream()
                .filter(v -> v.videoId == beach.videoId).findFirst().get();
        assertEquals("Holiday", row.videoTitle);
        assertEquals(holiday.getPath(), row.videoPath);

        MutableLiveData<Boolean> clash = new MutableLiveData<>();
        // City shares Movies with the renamed file, so Holiday.mp4 already exists and this rename
        // must fail.
        scanner.executors.diskIO.execute(() -> scanner.renameVideo(city, "Holiday", clash));
        assertEquals(Boolean.FALSE, await(clash));
        // The failed rename leaves City's file untouched.
        assertTrue(files.get(1).exists());

        MutableLiveData<Boolean> deleted = new MutableLiveData<>();
        scanner.executors.diskIO.execute(() -> scanner.deleteVideos(Collections.singletonList(city), deleted));
        assertEquals(Boolean.TRUE, await(deleted));
        assertFalse(files.get(1).exists());
        // Only Holiday is left among Movies' rows, and the folder's count is recomputed to 1.
        assertEquals(Collections.singletonList("Holiday"), io(() -> scanner.database.getVideoDao().getAllVideos()).stream()
                .filter(v -> v.folderId == city.folderId).map(v -> v.videoTitle).collect(Collectors.toList()));
        assertEquals(1, io(() -> scanner.database.getFolderDao().getFolderById(city.folderId)).videoCount);
    }
}
