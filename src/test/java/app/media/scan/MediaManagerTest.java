/*
 * Exercises the vault in MediaManager through MediaRepository and VideoViewModel on Robolectric
 * storage. Each test runs one vault action and then checks three things together. These are the
 * files on disk, the .config JSON that maps each original path to its vault path, and the private,
 * video and folder rows. Asynchronous results come through LiveData read with await, and database
 * reads go through io. tearDown resets the shared sample data after every test.
 */
package app.media.scan;

import static co.video.videoplayer.SampleVideos.await;
import static co.video.videoplayer.SampleVideos.io;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import androidx.lifecycle.MutableLiveData;

import app.video.viewmodel.VideoViewModel;

import co.video.videoplayer.SampleVideos;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The vault folder sits at the storage root; the vault files, .nomedia and .config are checked
     * directly inside it.
     */
    private final File vault = new File(Environment.getExternalStorageDirectory(), "VPrivate");

    @After
    public void tearDown() {
        SampleVideos.resetData();
    }

    /**
     * Reads .config from disk again on each call, so every assertion sees the file as it is at
     * that moment.
     */
    private JSONObject config() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(vault, ".config").toPath())));
    }

    private static VideoEntity titled(List<VideoEntity> videos, String title) {
        return videos.stream().filter(v -> v.videoTitle.equals(title)).findFirst().get();
    }

    /** Into the vault and back: the file moves under a one-line name; .config and the tables follow. */
    @Test
    public void videoMovesIntoTheVaultAndBack() throws Exception {
        // install lists the samples in order; index 0 is Beach, which sits in Movies next to City.
        File beachFile = SampleVideos.install(app).get(0);
        MediaRepository repository = MediaRepository.getInstance(app);
        MediaDatabase db = repository.mediaManager.database;
        VideoEntity beach = titled(SampleVideos.scan(repository.videoScanner), "Beach");
        byte[] bytes = Files.readAllBytes(beachFile.toPath());

        assertEquals(Boolean.TRUE, await(repository.setVideoPrivate(beach, true)));
        assertFalse(beachFile.exists());
        assertTrue(new File(vault, ".nomedia").exists());
        // The .config entry is keyed by the original path and names the vault file.
        File hidden = new File(config().getString(beachFile.getPath()));
        assertEquals(vault, hidden.getParentFile());
        assertFalse(hidden.getName().contains("\n"));
        assertArrayEquals(bytes, Files.readAllBytes(hidden.toPath()));
        PrivateVideoEntity row = io(() -> db.getPrivateDao().findByPrivatePath(hidden.getPath()));
        assertEquals(beach.videoPath, row.videoPath);
        // The video row is removed, so the main list no longer shows Beach.
        assertTrue(io(() -> db.getVideoDao().getAllVideos()).stream().noneMatch(v -> v.videoPath.equals(beach.videoPath)));
        // Movies held Beach and City, so its count drops from 2 to 1.
        assertEquals(1, io(() -> db.getFolderDao().getFolderById(beach.folderId)).videoCount);

        // Restoring takes the vault row, not the original video entity.
        assertEquals(Boolean.TRUE, await(repository.setVideoPrivate(row, false)));
        assertArrayEquals(bytes, Files.readAllBytes(beachFile.toPath()));
        assertFalse(hidden.exists());
        assertFalse(config().has(beachFile.getPath()));
        assertNull(io(() -> db.getPrivateDao().findByPrivatePath(hidden.getPath())));
        // The count is back at 2, which shows the video returned to its old folder row.
        assertEquals(2, io(() -> db.getFolderDao().getFolderById(beach.folderId)).videoCount);
    }

    /** A video stays in the vault when a new file has since taken its old path; that file is kept. */
    @Test
    public void aNewFileAtTheOldPathKeepsTheVideoInTheVault() throws Exception {
        File beachFile = SampleVideos.install(app).get(0);
        MediaRepository repository = MediaRepository.getInstance(app);
        VideoEntity beach = titled(SampleVideos.scan(repository.videoScanner), "Beach");
        assertEquals(Boolean.TRUE, await(repository.setVideoPrivate(beach, true)));
        File hidden = new File(config().getString(beachFile.getPath()));
        // A different file now occupies Beach's old path; its bytes are kept for the comparison.
        byte[] newer = Files.readAllBytes(SampleVideos.write(beachFile, 0x33cc66).toPath());
        PrivateVideoEntity row = io(() -> repository.mediaManager.database.getPrivateDao().findByPrivatePath(hidden.getPath()));

        // The restore reports failure instead of overwriting that file, and the vault copy stays.
        assertEquals(Boolean.FALSE, await(repository.setVideoPrivate(row, false)));
        assertArrayEquals(newer, Files.readAllBytes(beachFile.toPath()));
        assertTrue(hidden.exists());
    }

    /** After a reinstall, .config brings the vault's rows back, with the folder dated in seconds. */
    @Test
    public void vaultRowsComeBackFromTheConfig() throws Exception {
        File cityFile = SampleVideos.install(app).get(1);
        MediaRepository repository = MediaRepository.getInstance(app);
        VideoEntity city = titled(SampleVideos.scan(repository.videoScanner), "City");
        assertEquals(Boolean.TRUE, await(repository.setVideoPrivate(city, true)));
        // Wiping the sample data and the co_media database leaves only the vault files and
        // .config. deleteDatabase returning true proves the database existed.
        SampleVideos.resetData();
        assertTrue(app.deleteDatabase("co_media"));

        VideoViewModel model = new VideoViewModel.ViewModelFactory(app).create(VideoViewModel.class);
        model.privateSortOrder.setValue("video_title ASC");
        // Setting this LiveData, even to null, emits a change, and the test relies on that
        // emission to start the vault check.
        model.privateCheckRequest.setValue(null);
        assertEquals(Boolean.TRUE, await(model.privateFolderExists));
        // The await also waits for the single row to get a thumbnail, so the checks that follow
        // see a finished row.
        PrivateVideoEntity row = await(model.privateVideos, l -> l.size() == 1 && l.get(0).videoThumbnail != null).get(0);
        assertEquals("City", row.videoTitle);
        assertEquals(cityFile.getPath(), row.videoPath);
        // A folder row was recreated for the restored video, and its date and cover are taken from
        // the video itself.
        assertEquals(1000, row.videoDuration);
        FolderEntity folder = io(() -> model.repository.mediaManager.database.getFolderDao().getFolderById(row.folderId));
        assertEquals(row.dateModified, folder.dateModified);
        assertEquals(row.videoThumbnail, folder.folderCover);
    }

    /** A vault file that can't be probed has the failure counted on its own row. */
    @Test
    public void aVaultFileThatCannotBeProbedCountsAFailureOnItsRow() throws Exception {
        // mkdirs returns true only if it created the folder, so no vault existed before this test.
        assertTrue(vault.mkdirs());
        File hidden = new File(vault, "b");
        Files.write(hidden.toPath(), "not a video".getBytes());
        String original = new File(Environment.getExternalStorageDirectory(), "Movies/b.mp4").getPath();
        // Writes a one-entry .config in the shape the vault writes: original path to vault path.
        Files.write(new File(vault, ".config").toPath(), new JSONObject().put(original, hidden.getPath()).toString().getBytes());

        VideoViewModel model = new VideoViewModel.ViewModelFactory(app).create(VideoViewModel.class);
        model.privateSortOrder.setValue("video_title ASC");
        model.privateCheckRequest.setValue(null);
        assertEquals(Boolean.TRUE, await(model.privateFolderExists));
        // Waits for the row to show exactly one failure; the outer assert then states the value
        // for the report.
        assertEquals(1, await(model.privateVideos, l -> l.size() == 1 && l.get(0).thumbnailErrorCount == 1).get(0).thumbnailErrorCount);
    }

    /** Deleting a vault video whose thumbnail was never made removes its file and row, and says so. */
    @Test
    public void aVaultVideoWithoutAThumbnailIsDeleted() throws Exception {
        SampleVideos.registerMediaStore();
        MediaManager manager = MediaRepository.getInstance(app).mediaManager;
        // The file and its row are made by hand, so no thumbnail was ever made for this video.
        File hidden = SampleVideos.write(new File(vault, "a"), 0x2a7fff);
        PrivateVideoEntity row = new PrivateVideoEntity();
        row.videoPrivatePath = hidden.getPath();
        // The generated id is written back so that the entity handed to deleteVideos matches the
        // stored row.
        row.videoId = io(() -> manager.database.getPrivateDao().insert(row));
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // deleteVideos is run through io like the database reads; the lambda returns null only
        // because io expects a value.
        io(() -> { manager.deleteVideos(Collections.singletonList(row), result); return null; });
        assertEquals(Boolean.TRUE, await(result));
        assertFalse(hidden.exists());
        assertNull(io(() -> manager.database.getPrivateDao().findByPrivatePath(hidden.getPath())));
    }

    /** insertAll, which the player's progress save calls, writes a vault row that is not stored yet. */
    @Test
    public void insertAllAddsANewVaultRow() throws Exception {
        MediaDatabase db = MediaRepository.getInstance(app).mediaManager.database;
        PrivateVideoEntity row = new PrivateVideoEntity();
        row.videoPrivatePath = new File(vault, "a").getPath();
        io(() -> { db.getPrivateDao().insertAll(row); return null; });
        assertNotNull(io(() -> db.getPrivateDao().findByPrivatePath(row.videoPrivatePath)));
    }
}
