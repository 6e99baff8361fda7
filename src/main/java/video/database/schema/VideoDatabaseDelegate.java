package video.database.schema;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase_Impl;

import d.w.j_2;
import d.w.q.c_2;
import d.y.a.b_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class VideoDatabaseDelegate extends j_2.a {

    public final MediaDatabase_Impl database;

    public VideoDatabaseDelegate(MediaDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void a(b_2 db) {
        // Statements run directly on the wrapped SQLiteDatabase
        d.y.a.f.a frameworkDb = (d.y.a.f.a) db;
        frameworkDb.a.execSQL("CREATE TABLE IF NOT EXISTS `folder` (`folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_modified` INTEGER NOT NULL, `video_count` INTEGER NOT NULL, `folder_name` TEXT, `folder_path` TEXT, `folder_cover` TEXT, `folder_is_new` INTEGER NOT NULL)");
        // folder_path is unique, so inserting a second folder with the same path fails. SQLite
        // still allows several rows with a NULL path.
        frameworkDb.a.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_folder_folder_path` ON `folder` (`folder_path`)");
        // When foreign key enforcement is on, deleting a folder deletes its videos, a changed
        // folder_id is carried to them, and a folder_id with no matching folder row is rejected.
        frameworkDb.a.execSQL("CREATE TABLE IF NOT EXISTS `video` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL, FOREIGN KEY(`folder_id`) REFERENCES `folder`(`folder_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // video_path is unique, as folder_path is for folders.
        frameworkDb.a.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_video_video_path` ON `video` (`video_path`)");
        frameworkDb.a.execSQL("CREATE INDEX IF NOT EXISTS `index_video_video_title` ON `video` (`video_title`)");
        frameworkDb.a.execSQL("CREATE INDEX IF NOT EXISTS `index_video_folder_id` ON `video` (`folder_id`)");
        frameworkDb.a.execSQL("CREATE INDEX IF NOT EXISTS `index_video_folder_path` ON `video` (`folder_path`)");

        // This table has the same columns as video but no foreign key and no indexes. Its rows are
        // not removed with their folder, and paths may repeat.
        frameworkDb.a.execSQL("CREATE TABLE IF NOT EXISTS `private` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL)");
        frameworkDb.a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed id. The hash stands for this exact
        // schema, so editing a statement above without changing it leaves the stored value out of
        // step.
        frameworkDb.a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a29b6da687356e263507fed62c8a997')");
    }

    @Override
    public j_2.b_2 b(b_2 db) {
        // Capacity matches the column count: 7 here and 19 for video and private.
        final HashMap<String, c_2.a> folderColumns = new HashMap<>(7);
        // true marks the columns that are NOT NULL in the CREATE statement. 1 appears only on the
        // primary key column and 0 on all others. Any column change in a() must be mirrored here
        // or this check fails.
        folderColumns.put("folder_id", new c_2.a("folder_id", "INTEGER", true, 1, null, 1));
        folderColumns.put("date_modified", new c_2.a("date_modified", "INTEGER", true, 0, null, 1));
        folderColumns.put("video_count", new c_2.a("video_count", "INTEGER", true, 0, null, 1));
        folderColumns.put("folder_name", new c_2.a("folder_name", "TEXT", false, 0, null, 1));
        folderColumns.put("folder_path", new c_2.a("folder_path", "TEXT", false, 0, null, 1));
        folderColumns.put("folder_cover", new c_2.a("folder_cover", "TEXT", false, 0, null, 1));
        folderColumns.put("folder_is_new", new c_2.a("folder_is_new", "INTEGER", true, 0, null, 1));
        final HashSet<c_2.b_2> folderForeignKeys = new HashSet<>(0);
        final HashSet<c_2.d_2> folderIndices = new HashSet<>(1);
        // true matches the UNIQUE index on folder_path.
        folderIndices.add(new c_2.d_2("index_folder_folder_path", true, Arrays.asList("folder_path")));
        final c_2 infoFolder = new c_2("folder", folderColumns, folderForeignKeys, folderIndices);
        final c_2 existingFolder = c_2.a(db, "folder");
        if (!infoFolder.equals(existingFolder)) {
            // The message names the table and shows the expected and found descriptions side by
            // side.
            return new j_2.b_2(false, "folder(com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity).\n"
                    + " Expected:\n" + infoFolder + "\n"
                    + " Found:\n" + existingFolder);
        }

        final HashMap<String, c_2.a> videoColumns = new HashMap<>(19);
        videoColumns.put("video_id", new c_2.a("video_id", "INTEGER", true, 1, null, 1));
        videoColumns.put("folder_id", new c_2.a("folder_id", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_size", new c_2.a("video_size", "INTEGER", true, 0, null, 1));
        videoColumns.put("date_modified", new c_2.a("date_modified", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_duration", new c_2.a("video_duration", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_last_watch_time", new c_2.a("video_last_watch_time", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_last_watch_progress", new c_2.a("video_last_watch_progress", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_width", new c_2.a("video_width", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_height", new c_2.a("video_height", "INTEGER", true, 0, null, 1));
        videoColumns.put("audio_track", new c_2.a("audio_track", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_audio_track_index", new c_2.a("video_audio_track_index", "INTEGER", true, 0, null, 1));
        videoColumns.put("thumbnail_error_count", new c_2.a("thumbnail_error_count", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_play_count", new c_2.a("video_play_count", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_title", new c_2.a("video_title", "TEXT", false, 0, null, 1));
        videoColumns.put("video_thumbnail", new c_2.a("video_thumbnail", "TEXT", false, 0, null, 1));
        videoColumns.put("video_path", new c_2.a("video_path", "TEXT", false, 0, null, 1));
        videoColumns.put("folder_path", new c_2.a("folder_path", "TEXT", false, 0, null, 1));
        videoColumns.put("video_private_path", new c_2.a("video_private_path", "TEXT", false, 0, null, 1));
        videoColumns.put("video_is_private", new c_2.a("video_is_private", "INTEGER", true, 0, null, 1));
        final HashSet<c_2.b_2> videoForeignKeys = new HashSet<>(1);
        // Both actions are CASCADE, matching ON UPDATE and ON DELETE in the statement above. The
        // two lists pair video.folder_id with folder.folder_id.
        videoForeignKeys.add(new c_2.b_2("folder", "CASCADE", "CASCADE", Arrays.asList("folder_id"), Arrays.asList("folder_id")));
        final HashSet<c_2.d_2> videoIndices = new HashSet<>(4);
        // Only the path index is unique, as in a().
        videoIndices.add(new c_2.d_2("index_video_video_path", true, Arrays.asList("video_path")));
        videoIndices.add(new c_2.d_2("index_video_video_title", false, Arrays.asList("video_title")));
        videoIndices.add(new c_2.d_2("index_video_folder_id", false, Arrays.asList("folder_id")));
        videoIndices.add(new c_2.d_2("index_video_folder_path", false, Arrays.asList("folder_path")));
        final c_2 infoVideo = new c_2("video", videoColumns, videoForeignKeys, videoIndices);
        final c_2 existingVideo = c_2.a(db, "video");
        if (!infoVideo.equals(existingVideo)) {
            return new j_2.b_2(false, "video(com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity).\n"
                    + " Expected:\n" + infoVideo + "\n"
                    + " Found:\n" + existingVideo);
        }

        final HashMap<String, c_2.a> privateColumns = new HashMap<>(19);
        privateColumns.put("video_id", new c_2.a("video_id", "INTEGER", true, 1, null, 1));
        privateColumns.put("folder_id", new c_2.a("folder_id", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_size", new c_2.a("video_size", "INTEGER", true, 0, null, 1));
        privateColumns.put("date_modified", new c_2.a("date_modified", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_duration", new c_2.a("video_duration", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_last_watch_time", new c_2.a("video_last_watch_time", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_last_watch_progress", new c_2.a("video_last_watch_progress", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_width", new c_2.a("video_width", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_height", new c_2.a("video_height", "INTEGER", true, 0, null, 1));
        privateColumns.put("audio_track", new c_2.a("audio_track", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_audio_track_index", new c_2.a("video_audio_track_index", "INTEGER", true, 0, null, 1));
        privateColumns.put("thumbnail_error_count", new c_2.a("thumbnail_error_count", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_play_count", new c_2.a("video_play_count", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_title", new c_2.a("video_title", "TEXT", false, 0, null, 1));
        privateColumns.put("video_thumbnail", new c_2.a("video_thumbnail", "TEXT", false, 0, null, 1));
        privateColumns.put("video_path", new c_2.a("video_path", "TEXT", false, 0, null, 1));
        privateColumns.put("folder_path", new c_2.a("folder_path", "TEXT", false, 0, null, 1));
        privateColumns.put("video_private_path", new c_2.a("video_private_path", "TEXT", false, 0, null, 1));
        privateColumns.put("video_is_private", new c_2.a("video_is_private", "INTEGER", true, 0, null, 1));
        // These sets are empty, so private must have no foreign keys or indexes. Adding one in a()
        // alone would fail this check.
        final HashSet<c_2.b_2> privateForeignKeys = new HashSet<>(0);
        final HashSet<c_2.d_2> privateIndices = new HashSet<>(0);
        final c_2 infoPrivate = new c_2("private", privateColumns, privateForeignKeys, privateIndices);
        final c_2 existingPrivate = c_2.a(db, "private");
        if (!infoPrivate.equals(existingPrivate)) {
            return new j_2.b_2(false, "private(com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity).\n"
                    + " Expected:\n" + infoPrivate + "\n"
                    + " Found:\n" + existingPrivate);
        }
        return new j_2.b_2(true, null);
    }
}
