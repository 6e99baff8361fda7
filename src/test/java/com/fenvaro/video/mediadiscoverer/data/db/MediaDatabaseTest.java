/*
 * Robolectric tests of the Room media database. They write folders and videos through its DAOs
 * inside the io helper, read them back both directly and through LiveData, and build a version 1
 * file by hand to check that opening it migrates the data. MediaDatabase.instance is a shared
 * singleton, so it is closed and nulled after each test; the next getInstance then opens the file
 * again, which the migration test relies on to find its old file.
 */
package com.fenvaro.video.mediadiscoverer.data.db;

import static co.video.videoplayer.SampleVideos.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // Without nulling the field, the next test's getInstance would hand back this closed
        // instance.
        if (MediaDatabase.instance != null) {
            MediaDatabase.instance.close();
            MediaDatabase.instance = null;
        }
    }

    private static <T> T await(LiveData<T> data) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        // observeForever needs no lifecycle owner, so the LiveData becomes active and starts its
        // query as soon as it is observed.
        data.observeForever(value::set);
        // The loop polls up to 200 times, each time idling the main looper for 10 ms and sleeping
        // 10 ms, so about two seconds at most pass while the query delivers its result to the main
        // thread; a null return means nothing arrived in time.
        for (int i = 0; i < 200 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return value.get();
    }

    private static VideoEntity video(long folderId, String name) {
        // Size, date, duration and dimensions are fixed; only the folder and the name vary, and
        // the path follows from the name, so "b" gives "/sdcard/Movies/b.mp4".
        VideoEntity v = new VideoEntity(2048, 1700000000, 60000, 640, 360, name, null, "/sdcard/Movies/" + name + ".mp4", "/sdcard/Movies");
        v.folderId = folderId;
        return v;
    }

    @Test
    public void writesFolderAndVideosAndReadsThemBackLive() throws Exception {
        MediaDatabase db = MediaDatabase.getInstance(context);
        long folderId = io(() -> db.getFolderDao().insert(new FolderEntity(1700000000, "Movies", "/sdcard/Movies")));
        // The sum only gives the lambda a value to return. "b" is inserted before "a", so the
        // ORDER BY in the query, not the insert order, has to put "a" first.
        io(() -> db.getVideoDao().insertVideo(video(folderId, "b")) + db.getVideoDao().insertVideo(video(folderId, "a")));

        // The folder id is bound as a query argument, not joined into the SQL text.
        List<VideoEntity> videos = await(db.getVideoDao().getVideosLiveData(new SimpleSQLiteQuery(
                "SELECT * FROM video WHERE folder_id = ? ORDER BY video_title ASC", new Object[]{folderId})));

        assertEquals(2, videos.size());
        assertEquals("a", videos.get(0).videoTitle);
        assertEquals("/sdcard/Movies/b.mp4", videos.get(1).videoPath);
        assertEquals("Movies", io(() -> db.getFolderDao().getFolderByPath("/sdcard/Movies")).folderName);
    }

    @Test
    public void deletingAFolderDeletesItsVideos() throws Exception {
        MediaDatabase db = MediaDatabase.getInstance(context);
        FolderEntity folder = new FolderEntity(1, "Camera", "/sdcard/DCIM/Camera");
        // All writes and the read happen in one io call, and the list returned is read after the
        // delete.
        List<VideoEntity> left = io(() -> {
            folder.folderId = db.getFolderDao().insert(folder);
            long otherId = db.getFolderDao().insert(new FolderEntity(1, "Movies", "/sdcard/Movies"));
            db.getVideoDao().insertVideo(video(folder.folderId, "clip"));
            db.getVideoDao().insertVideo(video(otherId, "film"));
            // Only the folder is deleted; the test expects "clip" to go with it through folder_id,
            // while "film" in the other folder stays.
            db.getFolderDao().delete(List.of(folder));
            return db.getVideoDao().getAllVideos();
        });

        assertEquals(1, left.size());
        assertEquals("film", left.get(0).videoTitle);
        assertNull(io(() -> db.getFolderDao().getFolderById(folder.folderId)));
    }

    @Test
    public void migratesAVersionOneDatabaseToVersionThree() throws Exception {
        File thumb = new File(context.getCacheDir(), "thumb.jpg");
        assertTrue(thumb.createNewFile());
        // The hand-made database is written to the "co_media" file, where the later getInstance
        // call is expected to open and migrate it.
        File path = context.getDatabasePath("co_media");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The tables and indexes use version 1's columns, which have no private flag and no folder
        // "new" flag and come with no private table; the checks below expect all three after
        // migration.
        old.execSQL("CREATE TABLE `folder` (`folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_modified` INTEGER NOT NULL, `video_count` INTEGER NOT NULL, `folder_name` TEXT, `folder_path` TEXT, `folder_cover` TEXT)");
        old.execSQL("CREATE UNIQUE INDEX `index_folder_folder_path` ON `folder` (`folder_path`)");
        old.execSQL("CREATE TABLE `video` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, FOREIGN KEY(`folder_id`) REFERENCES `folder`(`folder_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        old.execSQL("CREATE UNIQUE INDEX `index_video_video_path` ON `video` (`video_path`)");
        old.execSQL("CREATE INDEX `index_video_video_title` ON `video` (`video_title`)");
        old.execSQL("CREATE INDEX `index_video_folder_id` ON `video` (`folder_id`)");
        old.execSQL("CREATE INDEX `index_video_folder_path` ON `video` (`folder_path`)");
        old.execSQL("INSERT INTO folder VALUES (1, 5, 1, 'Movies', '/sdcard/Movies', NULL)");
        // The thumbnail column holds the path of a real file in the cache directory, so the test
        // can see whether the migration deletes it.
        old.execSQL("INSERT INTO video VALUES (1, 1, 10, 5, 1000, 0, 0, 1, 1, 0, 0, 0, 0, 'old', ?, '/sdcard/Movies/old.mp4', '/sdcard/Movies')",
                new Object[]{thumb.getPath()});
        // Marking the file as version 1 makes Room run the migrations when it opens the file,
        // instead of treating it as current.
        old.setVersion(1);
        old.close();

        MediaDatabase db = MediaDatabase.getInstance(context);
        // The first query opens the database, and the migration runs at that point.
        VideoEntity kept = io(() -> db.getVideoDao().getAllVideos().get(0));

        assertEquals("old", kept.videoTitle);
        assertFalse(kept.videoIsPrivate);
        assertFalse(io(() -> db.getFolderDao().getFolderById(1)).folderIsNew);
        assertFalse("thumbnails are dropped by the 2->3 migration", thumb.exists());
        int privateRows = io(() -> {
            // The count fails if the private table is missing after the migration; it must also be
            // empty.
            try (Cursor c = db.query(new SimpleSQLiteQuery("SELECT count(*) FROM private"))) {
                c.moveToFirst();
                return c.getInt(0);
            }
        });
        assertEquals(0, privateRows);
    }
}
