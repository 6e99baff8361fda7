package app.folder.dao;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Reads and writes rows of the `private` table. Each SQL column list fixes the order in which
 * fields are bound and read, so a new entity field must go at the same position in every
 * statement, binder and reader below.
 */
public final class PrivateVideoDaoImpl implements FolderQueryBase {
    public final RoomDatabase db;
    public final EntityInsertionAdapter<PrivateVideoEntity> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<PrivateVideoEntity> updateAdapter;
    public final SharedSQLiteStatement deleteStatement;


    public PrivateVideoDaoImpl(RoomDatabase database) {
        this.db = database;
        // Placeholders 1 to 19 follow the column list in c(): a to m are numeric columns, n to r
        // are text columns, and s is the flag. A null text field binds SQL NULL, not an empty
        // string.
        this.insertionAdapter = new EntityInsertionAdapter<PrivateVideoEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity first) {
                stmt.bindLong(1, first.videoId);
                stmt.bindLong(2, first.folderId);
                stmt.bindLong(3, first.videoSize);
                stmt.bindLong(4, first.dateModified);
                stmt.bindLong(5, first.videoDuration);
                stmt.bindLong(6, first.videoLastWatchTime);
                stmt.bindLong(7, first.videoLastWatchProgress);
                stmt.bindLong(8, (long)first.videoWidth);
                stmt.bindLong(9, (long)first.videoHeight);
                stmt.bindLong(10, (long)first.audioTrack);
                stmt.bindLong(11, (long)first.videoAudioTrackIndex);
                stmt.bindLong(12, (long)first.thumbnailErrorCount);
                stmt.bindLong(13, (long)first.videoPlayCount);
                if (first.videoTitle == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, first.videoTitle);
                }

                if (first.videoThumbnail == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, first.videoThumbnail);
                }

                if (first.videoPath == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, first.videoPath);
                }

                if (first.folderPath == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, first.folderPath);
                }

                if (first.videoPrivatePath == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, first.videoPrivatePath);
                }

                // The flag is stored as 1 or 0. Readers treat any nonzero value as true.
                stmt.bindLong(19, first.videoIsPrivate ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. An
                // entity with a = 0 gets a new id, while one with a = 42 replaces the row with id
                // 42. OR REPLACE makes a duplicate id overwrite the existing row instead of
                // failing.
                return "INSERT OR REPLACE INTO `private` (`video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<PrivateVideoEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity first) {
                stmt.bindLong(1, first.videoId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `private` WHERE `video_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PrivateVideoEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity first) {
                stmt.bindLong(1, first.videoId);
                stmt.bindLong(2, first.folderId);
                stmt.bindLong(3, first.videoSize);
                stmt.bindLong(4, first.dateModified);
                stmt.bindLong(5, first.videoDuration);
                stmt.bindLong(6, first.videoLastWatchTime);
                stmt.bindLong(7, first.videoLastWatchProgress);
                stmt.bindLong(8, (long)first.videoWidth);
                stmt.bindLong(9, (long)first.videoHeight);
                stmt.bindLong(10, (long)first.audioTrack);
                stmt.bindLong(11, (long)first.videoAudioTrackIndex);
                stmt.bindLong(12, (long)first.thumbnailErrorCount);
                stmt.bindLong(13, (long)first.videoPlayCount);
                if (first.videoTitle == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, first.videoTitle);
                }

                if (first.videoThumbnail == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, first.videoThumbnail);
                }

                if (first.videoPath == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, first.videoPath);
                }

                if (first.folderPath == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, first.folderPath);
                }

                if (first.videoPrivatePath == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, first.videoPrivatePath);
                }

                stmt.bindLong(19, first.videoIsPrivate ? 1L : 0L);
                // Parameter 20 is the WHERE key. It repeats a, so the SET on video_id writes back
                // the same value and the row keeps its id.
                stmt.bindLong(20, first.videoId);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement instead of replacing a
                // row. An id with no matching row updates nothing.
                return "UPDATE OR ABORT `private` SET `video_id` = ?,`folder_id` = ?,`video_size` = ?,`date_modified` = ?,`video_duration` = ?,`video_last_watch_time` = ?,`video_last_watch_progress` = ?,`video_width` = ?,`video_height` = ?,`audio_track` = ?,`video_audio_track_index` = ?,`thumbnail_error_count` = ?,`video_play_count` = ?,`video_title` = ?,`video_thumbnail` = ?,`video_path` = ?,`folder_path` = ?,`video_private_path` = ?,`video_is_private` = ? WHERE `video_id` = ?";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only parameter 1, the video id, is bound. An id with no matching row deletes
                // nothing.
                return "DELETE FROM private WHERE video_id = ?";
            }
        };
    }

    /**
     * Returns the row id reported by the insertion adapter. db.d() is in finally, so it runs even
     * when the insert throws; in that case db.g() is skipped and the exception propagates.
     */
    public long insert(PrivateVideoEntity item) {
        long rowId;
        this.db.assertNotMainThread();
        this.db.beginTransaction();

        try {
            rowId = this.insertionAdapter.insertAndReturnId(item);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

        return rowId;
    }

    /**
     * db.g() is reached only if the adapter call returns normally. db.d() runs in every case.
     */
    public void insertAll(PrivateVideoEntity... items) {
        this.db.assertNotMainThread();
        this.db.beginTransaction();

        try {
            this.insertionAdapter.insert(items);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    public void delete(long videoId) {
        this.db.assertNotMainThread();
        // The id is bound to the statement before db.c() is called.
        SupportSQLiteStatement statement = this.deleteStatement.acquire();
        statement.bindLong(1, videoId);
        this.db.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // release the shared statement if it is the cached one
            deleteStatement.release(statement);
        }

    }

    public PrivateVideoEntity findByPrivatePath(String path) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM private WHERE video_private_path = ?", 1);
        // A null path binds SQL NULL. Because `= NULL` is never true in SQL, that lookup matches
        // no row and the method returns null.
        if (path == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, path);
        }

        this.db.assertNotMainThread();
        PrivateVideoEntity privateVideo;
        Cursor cursor = DBUtil.query(this.db, statement, false, null);

        try {
            // Column indexes are resolved once, before the cursor is stepped.
            int cid = CursorUtil.getColumnIndexOrThrow(cursor, "video_id");
            int cuid = CursorUtil.getColumnIndexOrThrow(cursor, "folder_id");
            int csid = CursorUtil.getColumnIndexOrThrow(cursor, "video_size");
            int cluid = CursorUtil.getColumnIndexOrThrow(cursor, "date_modified");
            int cmid = CursorUtil.getColumnIndexOrThrow(cursor, "video_duration");
            int cemail = CursorUtil.getColumnIndexOrThrow(cursor, "video_last_watch_time");
            int cpid = CursorUtil.getColumnIndexOrThrow(cursor, "video_last_watch_progress");
            int cpath = CursorUtil.getColumnIndexOrThrow(cursor, "video_width");
            int cpuid = CursorUtil.getColumnIndexOrThrow(cursor, "video_height");
            int cpsid = CursorUtil.getColumnIndexOrThrow(cursor, "audio_track");
            int cpluid = CursorUtil.getColumnIndexOrThrow(cursor, "video_audio_track_index");
            int cpmid = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail_error_count");
            int cpemail = CursorUtil.getColumnIndexOrThrow(cursor, "video_play_count");
            int cppid = CursorUtil.getColumnIndexOrThrow(cursor, "video_title");
            int cppath = CursorUtil.getColumnIndexOrThrow(cursor, "video_thumbnail");
            int cpppid = CursorUtil.getColumnIndexOrThrow(cursor, "video_path");
            int cppuid = CursorUtil.getColumnIndexOrThrow(cursor, "folder_path");
            int cppsid = CursorUtil.getColumnIndexOrThrow(cursor, "video_private_path");
            int cpppuid = CursorUtil.getColumnIndexOrThrow(cursor, "video_is_private");
            // Only the first matching row is read. The query has no ORDER BY, so if several rows
            // share a private path, which one comes first is not fixed.
            if (cursor.moveToFirst()) {
                privateVideo = new PrivateVideoEntity();
                privateVideo.videoId = cursor.getLong(cid);
                privateVideo.folderId = cursor.getLong(cuid);
                privateVideo.videoSize = cursor.getLong(csid);
                privateVideo.dateModified = cursor.getLong(cluid);
                privateVideo.videoDuration = cursor.getLong(cmid);
                privateVideo.videoLastWatchTime = cursor.getLong(cemail);
                privateVideo.videoLastWatchProgress = cursor.getInt(cpid);
                privateVideo.videoWidth = cursor.getInt(cpath);
                privateVideo.videoHeight = cursor.getInt(cpuid);
                privateVideo.audioTrack = cursor.getInt(cpsid);
                privateVideo.videoAudioTrackIndex = cursor.getInt(cpluid);
                privateVideo.thumbnailErrorCount = cursor.getInt(cpmid);
                privateVideo.videoPlayCount = cursor.getInt(cpemail);
                privateVideo.videoTitle = cursor.getString(cppid);
                privateVideo.videoThumbnail = cursor.getString(cppath);
                privateVideo.videoPath = cursor.getString(cpppid);
                privateVideo.folderPath = cursor.getString(cppuid);
                privateVideo.videoPrivatePath = cursor.getString(cppsid);
                privateVideo.videoIsPrivate = cursor.getInt(cpppuid) != 0;
            } else {
                privateVideo = null;
            }
        } finally {
            // The cursor is closed and the query statement released even if reading a column
            // throws.
            cursor.close();
            statement.release();
        }

        return privateVideo;
    }

    /**
     * Maps the cursor's current row and tolerates a projection that lacks some columns.
     * getColumnIndex returns -1 for a missing column, and that field keeps whatever value the
     * PrivateVideoEntity constructor left.
     */
    public static PrivateVideoEntity readEntity(PrivateVideoDaoImpl d, Cursor cursor) {
        int cid = cursor.getColumnIndex("video_id");
        int cuid = cursor.getColumnIndex("folder_id");
        int csid = cursor.getColumnIndex("video_size");
        int cluid = cursor.getColumnIndex("date_modified");
        int cmid = cursor.getColumnIndex("video_duration");
        int cemail = cursor.getColumnIndex("video_last_watch_time");
        int cpid = cursor.getColumnIndex("video_last_watch_progress");
        int cpath = cursor.getColumnIndex("video_width");
        int cpuid = cursor.getColumnIndex("video_height");
        int cpsid = cursor.getColumnIndex("audio_track");
        int cpluid = cursor.getColumnIndex("video_audio_track_index");
        int cpmid = cursor.getColumnIndex("thumbnail_error_count");
        int cpemail = cursor.getColumnIndex("video_play_count");
        int cppid = cursor.getColumnIndex("video_title");
        int cppath = cursor.getColumnIndex("video_thumbnail");
        int cpppid = cursor.getColumnIndex("video_path");
        int cppuid = cursor.getColumnIndex("folder_path");
        int cppsid = cursor.getColumnIndex("video_private_path");
        int cpppuid = cursor.getColumnIndex("video_is_private");
        PrivateVideoEntity privateVideo = new PrivateVideoEntity();
        if (cid != -1) {
            privateVideo.videoId = cursor.getLong(cid);
        }

        if (cuid != -1) {
            privateVideo.folderId = cursor.getLong(cuid);
        }

        if (csid != -1) {
            privateVideo.videoSize = cursor.getLong(csid);
        }

        if (cluid != -1) {
            privateVideo.dateModified = cursor.getLong(cluid);
        }

        if (cmid != -1) {
            privateVideo.videoDuration = cursor.getLong(cmid);
        }

        if (cemail != -1) {
            privateVideo.videoLastWatchTime = cursor.getLong(cemail);
        }

        if (cpid != -1) {
            privateVideo.videoLastWatchProgress = cursor.getInt(cpid);
        }

        if (cpath != -1) {
            privateVideo.videoWidth = cursor.getInt(cpath);
        }

        if (cpuid != -1) {
            privateVideo.videoHeight = cursor.getInt(cpuid);
        }

        if (cpsid != -1) {
            privateVideo.audioTrack = cursor.getInt(cpsid);
        }

        if (cpluid != -1) {
            privateVideo.videoAudioTrackIndex = cursor.getInt(cpluid);
        }

        if (cpmid != -1) {
            privateVideo.thumbnailErrorCount = cursor.getInt(cpmid);
        }

        if (cpemail != -1) {
            privateVideo.videoPlayCount = cursor.getInt(cpemail);
        }

        if (cppid != -1) {
            privateVideo.videoTitle = cursor.getString(cppid);
        }

        if (cppath != -1) {
            privateVideo.videoThumbnail = cursor.getString(cppath);
        }

        if (cpppid != -1) {
            privateVideo.videoPath = cursor.getString(cpppid);
        }

        if (cppuid != -1) {
            privateVideo.folderPath = cursor.getString(cppuid);
        }

        if (cppsid != -1) {
            privateVideo.videoPrivatePath = cursor.getString(cppsid);
        }

        if (cpppuid != -1) {
            privateVideo.videoIsPrivate = cursor.getInt(cpppuid) != 0;
        }

        return privateVideo;
    }
}
