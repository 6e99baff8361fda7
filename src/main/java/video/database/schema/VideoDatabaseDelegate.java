/*
 * Room open-helper delegate for a media database of three tables: folder; video, tied to folder by
 * folder_id with cascading updates and deletes; and private, which has video's columns but no key
 * or index. createAllTables and dropAllTables build and remove the schema. onCreate and onOpen
 * hand the database to MediaDatabase_Impl and run its registered callbacks. onValidateSchema
 * compares each table read from disk with the expected definition. The hash written to
 * room_master_table marks the stored file as built from this schema.
 */
package video.database.schema;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase_Impl;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class VideoDatabaseDelegate extends RoomOpenHelper.Delegate {

    /**
     * Every static helper call on MediaDatabase_Impl here, such as the callback lookups,
     * setDatabase and the tracker setup, is made on this instance.
     */
    public final MediaDatabase_Impl database;

    /**
     * version goes to Room's Delegate, which the open helper compares with the version stored in
     * the file to decide whether to create, migrate or just open.
     */
    public VideoDatabaseDelegate(MediaDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // folder_path is unique, so two folder rows cannot share a path, and AUTOINCREMENT keeps
        // deleted folder_id values from being handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `folder` (`folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_modified` INTEGER NOT NULL, `video_count` INTEGER NOT NULL, `folder_name` TEXT, `folder_path` TEXT, `folder_cover` TEXT, `folder_is_new` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_folder_folder_path` ON `folder` (`folder_path`)");
        // Once foreign keys are enforced, each video row needs a folder_id that exists in folder,
        // and changing or deleting that folder_id cascades to its videos.
        db.execSQL("CREATE TABLE IF NOT EXISTS `video` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL, FOREIGN KEY(`folder_id`) REFERENCES `folder`(`folder_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Only video_path is unique; the folder_id index also lets SQLite find child rows during a
        // cascade without scanning the whole table.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_video_video_path` ON `video` (`video_path`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_video_title` ON `video` (`video_title`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_folder_id` ON `video` (`folder_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_folder_path` ON `video` (`folder_path`)");

        // private has the same 19 columns as video but no foreign key and no index, so its rows
        // are not tied to a folder row and duplicate paths are allowed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `private` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one hash row even if creation runs
        // again; a stored hash that differs makes Room treat the file as a different schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a29b6da687356e263507fed62c8a997')");
    }

    /**
     * Removes all three tables and their rows, then tells each registered callback that a
     * destructive migration took place.
     */
    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // If foreign keys are on, dropping folder first deletes its rows and cascades into video,
        // which is dropped right after anyway.
        db.execSQL("DROP TABLE IF EXISTS `folder`");
        db.execSQL("DROP TABLE IF EXISTS `video`");
        db.execSQL("DROP TABLE IF EXISTS `private`");
        // A null callback list means no callbacks are registered, so there is nothing to notify.
        List<RoomDatabase.Callback> callbacks = MediaDatabase_Impl.getCreateCallbacks(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    /**
     * Room runs this after createAllTables on a new file, so the create callbacks already see all
     * three tables.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        List<RoomDatabase.Callback> callbacks = MediaDatabase_Impl.getCreateCallbacks(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        MediaDatabase_Impl.setDatabase(database, db);
        // the video rows cascade with their folder only while foreign keys are on
        db.execSQL("PRAGMA foreign_keys = ON");
        MediaDatabase_Impl.initInvalidationTracker(database, db);
        List<RoomDatabase.Callback> callbacks = MediaDatabase_Impl.getOpenCallbacks(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onOpen(db);
            }
        }
    }

    /**
     * Checks folder, then video, then private. It returns a failure for the first table whose
     * on-disk description differs, with the expected and found text in the message, and reports a
     * valid result only when all three match.
     */
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> folderColumns = new HashMap<>(7);
        // Column arguments are the name, the SQL type, the not-null flag, the position in the
        // primary key (1 for the key column, 0 otherwise) and a null default; TEXT columns are
        // nullable and INTEGER ones are not.
        folderColumns.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 1, null, 1));
        folderColumns.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        folderColumns.put("video_count", new TableInfo.Column("video_count", "INTEGER", true, 0, null, 1));
        folderColumns.put("folder_name", new TableInfo.Column("folder_name", "TEXT", false, 0, null, 1));
        folderColumns.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, 1));
        folderColumns.put("folder_cover", new TableInfo.Column("folder_cover", "TEXT", false, 0, null, 1));
        folderColumns.put("folder_is_new", new TableInfo.Column("folder_is_new", "INTEGER", true, 0, null, 1));
        // folder has no foreign keys of its own; the link to video is recorded only on the video
        // side.
        final HashSet<TableInfo.ForeignKey> folderForeignKeys = new HashSet<>(0);
        final HashSet<TableInfo.Index> folderIndices = new HashSet<>(1);
        // The index name, its uniqueness and its column list must all match what createAllTables
        // builds, or validation fails.
        folderIndices.add(new TableInfo.Index("index_folder_folder_path", true, Arrays.asList("folder_path")));
        final TableInfo infoFolder = new TableInfo("folder", folderColumns, folderForeignKeys, folderIndices);
        // TableInfo.read builds the same kind of description from the live database, so equals
        // compares its columns, foreign keys and indices.
        final TableInfo existingFolder = TableInfo.read(db, "folder");
        if (!infoFolder.equals(existingFolder)) {
            // The message names the table and its entity class and gives both descriptions, so the
            // differing column or index can be found by comparing them.
            return new RoomOpenHelper.ValidationResult(false, "folder(com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity).\n"
                    + " Expected:\n" + infoFolder + "\n"
                    + " Found:\n" + existingFolder);
        }

        // Any column added to the video CREATE statement must also be added here with the same
        // type, nullability and key position, or every open fails validation.
        final HashMap<String, TableInfo.Column> videoColumns = new HashMap<>(19);
        videoColumns.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 1, null, 1));
        videoColumns.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_size", new TableInfo.Column("video_size", "INTEGER", true, 0, null, 1));
        videoColumns.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_last_watch_time", new TableInfo.Column("video_last_watch_time", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_last_watch_progress", new TableInfo.Column("video_last_watch_progress", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_width", new TableInfo.Column("video_width", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_height", new TableInfo.Column("video_height", "INTEGER", true, 0, null, 1));
        videoColumns.put("audio_track", new TableInfo.Column("audio_track", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_audio_track_index", new TableInfo.Column("video_audio_track_index", "INTEGER", true, 0, null, 1));
        videoColumns.put("thumbnail_error_count", new TableInfo.Column("thumbnail_error_count", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_play_count", new TableInfo.Column("video_play_count", "INTEGER", true, 0, null, 1));
        videoColumns.put("video_title", new TableInfo.Column("video_title", "TEXT", false, 0, null, 1));
        videoColumns.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, 1));
        videoColumns.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0, null, 1));
        videoColumns.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, 1));
        videoColumns.put("video_private_path", new TableInfo.Column("video_private_path", "TEXT", false, 0, null, 1));
        videoColumns.put("video_is_private", new TableInfo.Column("video_is_private", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> videoForeignKeys = new HashSet<>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns; both actions must be CASCADE to
        // match the CREATE statement.
        videoForeignKeys.add(new TableInfo.ForeignKey("folder", "CASCADE", "CASCADE", Arrays.asList("folder_id"), Arrays.asList("folder_id")));
        final HashSet<TableInfo.Index> videoIndices = new HashSet<>(4);
        // Only the path index is unique; the title, folder_id and folder_path indexes are plain,
        // matching their CREATE INDEX statements.
        videoIndices.add(new TableInfo.Index("index_video_video_path", true, Arrays.asList("video_path")));
        videoIndices.add(new TableInfo.Index("index_video_video_title", false, Arrays.asList("video_title")));
        videoIndices.add(new TableInfo.Index("index_video_folder_id", false, Arrays.asList("folder_id")));
        videoIndices.add(new TableInfo.Index("index_video_folder_path", false, Arrays.asList("folder_path")));
        final TableInfo infoVideo = new TableInfo("video", videoColumns, videoForeignKeys, videoIndices);
        final TableInfo existingVideo = TableInfo.read(db, "video");
        if (!infoVideo.equals(existingVideo)) {
            return new RoomOpenHelper.ValidationResult(false, "video(com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity).\n"
                    + " Expected:\n" + infoVideo + "\n"
                    + " Found:\n" + existingVideo);
        }

        // private repeats video's column list separately, so a column change made to one table is
        // not carried over to the other; each needs its own edit here and in createAllTables.
        final HashMap<String, TableInfo.Column> privateColumns = new HashMap<>(19);
        privateColumns.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 1, null, 1));
        privateColumns.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_size", new TableInfo.Column("video_size", "INTEGER", true, 0, null, 1));
        privateColumns.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_last_watch_time", new TableInfo.Column("video_last_watch_time", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_last_watch_progress", new TableInfo.Column("video_last_watch_progress", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_width", new TableInfo.Column("video_width", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_height", new TableInfo.Column("video_height", "INTEGER", true, 0, null, 1));
        privateColumns.put("audio_track", new TableInfo.Column("audio_track", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_audio_track_index", new TableInfo.Column("video_audio_track_index", "INTEGER", true, 0, null, 1));
        privateColumns.put("thumbnail_error_count", new TableInfo.Column("thumbnail_error_count", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_play_count", new TableInfo.Column("video_play_count", "INTEGER", true, 0, null, 1));
        privateColumns.put("video_title", new TableInfo.Column("video_title", "TEXT", false, 0, null, 1));
        privateColumns.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, 1));
        privateColumns.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0, null, 1));
        privateColumns.put("folder_path", new TableInfo.Column("folder_path", "TEXT", false, 0, null, 1));
        privateColumns.put("video_private_path", new TableInfo.Column("video_private_path", "TEXT", false, 0, null, 1));
        privateColumns.put("video_is_private", new TableInfo.Column("video_is_private", "INTEGER", true, 0, null, 1));
        // The key and index sets are empty, so a private table on disk that has gained an index or
        // a foreign key fails this check.
        final HashSet<TableInfo.ForeignKey> privateForeignKeys = new HashSet<>(0);
        final HashSet<TableInfo.Index> privateIndices = new HashSet<>(0);
        final TableInfo infoPrivate = new TableInfo("private", privateColumns, privateForeignKeys, privateIndices);
        final TableInfo existingPrivate = TableInfo.read(db, "private");
        if (!infoPrivate.equals(existingPrivate)) {
            return new RoomOpenHelper.ValidationResult(false, "private(com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity).\n"
                    + " Expected:\n" + infoPrivate + "\n"
                    + " Found:\n" + existingPrivate);
        }
        // Reached only when folder, video and private all match, so the result is valid and has no
        // message.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
