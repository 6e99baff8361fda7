/*
 * Checks that MediaRepository's folder rename and delete reach a folder's whole tree, on disk and
 * in the database, and nothing beside it. Three videos are scanned in, then Movies/A is renamed to
 * B and deleted, with files and rows checked after each step. Movies/A2 starts with A's path as
 * text, so it shows whether folder matching respects the path separator.
 */
package app.media.scan;

import static co.video.videoplayer.SampleVideos.await;
import static co.video.videoplayer.SampleVideos.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import co.video.videoplayer.SampleVideos;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FolderRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @After
    public void tearDown() {
        SampleVideos.resetData();
    }

    /** Renaming or deleting folder A reaches A and its sub-folders, never its sibling A2. */
    @Test
    public void folderRenameAndDeleteStayInsideTheFolder() throws Exception {
        SampleVideos.registerMediaStore();
        File x = SampleVideos.write(new File(root, "Movies/A/x.mp4"), 0x2a7fff);
        SampleVideos.write(new File(root, "Movies/A/Sub/y.mp4"), 0xff8c1a);
        File z = SampleVideos.write(new File(root, "Movies/A2/z.mp4"), 0x33cc66);
        MediaRepository repository = MediaRepository.getInstance(app);
        MediaDatabase db = repository.folderRepository.database;
        SampleVideos.scan(repository.videoScanner);
        String movies = new File(root, "Movies").getPath();
        // Its folderId is kept because the rename must keep the same row.
        FolderEntity a = io(() -> db.getFolderDao().getFolderByPath(movies + "/A"));

        // The sub-folder moves with A, so its row and its video path now sit under B.
        assertEquals(Boolean.TRUE, await(repository.renameFolder(a, "B")));
        assertTrue(new File(root, "Movies/B/Sub/y.mp4").exists());
        assertEquals("B", io(() -> db.getFolderDao().getFolderById(a.folderId)).folderName);
        FolderEntity sub = io(() -> db.getFolderDao().getFolderByPath(movies + "/B/Sub"));
        assertEquals(movies + "/B/Sub/y.mp4", io(() -> db.getVideoDao().getVideosByFolderId(sub.folderId)).get(0).videoPath);
        // A2's video path must come through the rename untouched.
        FolderEntity a2 = io(() -> db.getFolderDao().getFolderByPath(movies + "/A2"));
        assertEquals(z.getPath(), io(() -> db.getVideoDao().getVideosByFolderId(a2.folderId)).get(0).videoPath);

        // The row is read again so the delete gets the renamed path, not the stale entity a.
        FolderEntity b = io(() -> db.getFolderDao().getFolderById(a.folderId));
        assertEquals(Boolean.TRUE, await(repository.deleteFolders(Collections.singletonList(b))));
        assertFalse(new File(root, "Movies/B/" + x.getName()).exists());
        assertFalse(new File(root, "Movies/B/Sub/y.mp4").exists());
        // The sub-folder's row is deleted too, not only the top folder's.
        assertNull(io(() -> db.getFolderDao().getFolderByPath(movies + "/B/Sub")));
        // A2's file and its single row survive the delete.
        assertTrue(z.exists());
        assertEquals(1, io(() -> db.getVideoDao().getVideosByFolderId(a2.folderId)).size());
    }
}
