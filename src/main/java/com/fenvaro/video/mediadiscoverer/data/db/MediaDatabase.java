/*
 * A Room database of video, folder and private-video records, whose DAO getters are left abstract
 * for the generated subclass. getInstance builds it once with the application context under
 * double-checked locking. It then signals through databaseExists when a co_media file was already
 * on disk. buildDatabase registers an empty callback and both migrations, which Room chains: a
 * version 1 file passes through MIGRATION_1_2 and then MIGRATION_2_3, while a version 2 file takes
 * only the second.
 */
package com.fenvaro.video.mediadiscoverer.data.db;

import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

import app.folder.dao.FolderDao;
import lib.shared.media.data.room.schema.dao.PrivateVideoDao;
import lib.shared.media.data.room.schema.dao.VideoDao;

/**
 * Single database "co_media", built by Room with its migrations; callers go through getInstance.
 */
public abstract class MediaDatabase extends RoomDatabase {
    /**
     * volatile, so a thread that reads a non-null instance outside the lock also sees it fully
     * built.
     */
    public static volatile MediaDatabase instance;
    public abstract VideoDao getVideoDao();

    public abstract FolderDao getFolderDao();

    public abstract PrivateVideoDao getPrivateDao();

    /**
     * Gets the value true only when the database file already existed at the first getInstance
     * call; otherwise it is never set.
     */
    public final MutableLiveData<Boolean> databaseExists = new MutableLiveData<>();

    public static MediaDatabase buildDatabase(Context context) {
        // A RoomDatabase.Callback with no overrides adds no behaviour on create or open.
        return Room.databaseBuilder(context, MediaDatabase.class, "co_media")
                .addCallback(new RoomDatabase.Callback() {})
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .build();
    }

    /**
     * Adds the private-video columns to video and creates the private table; if any statement
     * fails, none of the three changes is kept and the exception is printed and rethrown, so the
     * upgrade fails instead of leaving the old schema.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE video ADD COLUMN video_private_path TEXT");
                // NOT NULL with DEFAULT 0 gives existing rows the value 0; SQLite refuses to add a
                // NOT NULL column without a default.
                database.execSQL("ALTER TABLE video ADD COLUMN video_is_private INTEGER NOT NULL DEFAULT 0");
                // IF NOT EXISTS keeps the statement from failing when a private table is already
                // present.
                database.execSQL("CREATE TABLE IF NOT EXISTS `private` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL )");
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                database.endTransaction();
            }
        }
    };

    /**
     * Deletes every thumbnail file listed in video, then adds folder_is_new; the file deletions
     * are not part of the transaction, so a rollback does not bring them back. A failure is
     * printed and rethrown, so the upgrade fails.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                Cursor cursor = database.query("SELECT video_thumbnail FROM video");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // getString returns null for a NULL thumbnail column, and the check
                            // below skips those rows.
                            int columnIndex = cursor.getColumnIndex("video_thumbnail");
                            String thumbPath = cursor.getString(columnIndex);
                            if (thumbPath != null) {
                                File thumb = new File(thumbPath);
                                if (thumb.exists()) {
                                    // The result of delete is ignored, so a file that cannot be
                                    // removed does not stop the migration.
                                    thumb.delete();
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                database.execSQL("ALTER TABLE folder ADD COLUMN folder_is_new INTEGER NOT NULL DEFAULT 0");
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                database.endTransaction();
            }
        }
    };

    public static MediaDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaDatabase.class) {
                if (instance == null) {
                    // The application context is used so that the long-lived singleton holds no
                    // Activity.
                    instance = buildDatabase(context.getApplicationContext());

                    // Room creates the file when the database is first opened, not at build, so
                    // this check shows whether a database existed before this first call.
                    boolean databaseExists = context.getApplicationContext().getDatabasePath("co_media").exists();
                    if (databaseExists) {
                        // postValue is used because getInstance may run off the main thread.
                        instance.databaseExists.postValue(true);
                    }
                }
            }
        }
        return instance;
    }
}
