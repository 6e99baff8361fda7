/*
 * Persists and reads rows of the `private` table as PrivateVideoEntity objects through Room. The
 * constructor builds reusable SQL adapters once. insert and insertAll go through the insertion
 * adapter, and delete goes through a shared single-key DELETE statement; each of these writes
 * checks it is off the main thread and runs in its own transaction. findByPrivatePath maps at most
 * one row strictly, failing if a column is missing. The static readEntity maps the cursor's
 * current row leniently and is what QueryPrivateVideosCallable uses to turn a query result into
 * entities.
 */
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

public final class PrivateVideoDaoImpl implements PrivateVideoDaoBase {
    /**
     * Database that every operation runs against; QueryPrivateVideosCallable also reads it
     * directly to run its query.
     */
    public final RoomDatabase db;
    /**
     * Upsert adapter used by insert and insertAll; its bind order must match the column list in
     * its createQuery.
     */
    public final EntityInsertionAdapter<PrivateVideoEntity> insertionAdapter;
    /**
     * Full-row update keyed by video_id.
     */
    public final EntityDeletionOrUpdateAdapter<PrivateVideoEntity> updateAdapter;
    /**
     * Cached DELETE by video_id; a caller must acquire it, bind the key, execute and then release
     * it, in that order.
     */
    public final SharedSQLiteStatement deleteStatement;


    /**
     * All SQL objects are created here once and reused across calls; none of them touches the
     * database until it is used.
     */
    public PrivateVideoDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new EntityInsertionAdapter<PrivateVideoEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity value) {
                // Positions 1 to 19 follow the column order of the INSERT below; shifting one
                // field would push every later value into the wrong column.
                stmt.bindLong(1, value.videoId);
                stmt.bindLong(2, value.folderId);
                stmt.bindLong(3, value.videoSize);
                stmt.bindLong(4, value.dateModified);
                stmt.bindLong(5, value.videoDuration);
                stmt.bindLong(6, value.videoLastWatchTime);
                stmt.bindLong(7, value.videoLastWatchProgress);
                // Int fields are widened to long because SQLite integers are bound through
                // bindLong.
                stmt.bindLong(8, (long)value.videoWidth);
                stmt.bindLong(9, (long)value.videoHeight);
                stmt.bindLong(10, (long)value.audioTrack);
                stmt.bindLong(11, (long)value.videoAudioTrackIndex);
                stmt.bindLong(12, (long)value.thumbnailErrorCount);
                stmt.bindLong(13, (long)value.videoPlayCount);
                // Nullable strings need an explicit bindNull rather than bindString; the five text
                // columns take positions 14 to 18.
                if (value.videoTitle == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.videoTitle);
                }

                if (value.videoThumbnail == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.videoThumbnail);
                }

                if (value.videoPath == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.videoPath);
                }

                if (value.folderPath == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.folderPath);
                }

                if (value.videoPrivatePath == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.videoPrivatePath);
                }

                // The boolean is stored as 1 or 0; readers treat any nonzero value as true.
                stmt.bindLong(19, value.videoIsPrivate ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) sends a videoId of 0 as NULL instead of 0, while any other id is
                // written as given. OR REPLACE means a row that clashes on a unique or primary key
                // is deleted and replaced by the new one rather than the insert failing.
                return "INSERT OR REPLACE INTO `private` (`video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<PrivateVideoEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity value) {
                // Binds only the key, matching the single placeholder of the DELETE below.
                stmt.bindLong(1, value.videoId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `private` WHERE `video_id` = ?";
            }
        };
        // Its SET list uses the same column order as the insert, so the first 19 bindings mirror
        // the insertion adapter.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PrivateVideoEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity value) {
                // Binds the same 19 values in the same order as the insert adapter, then binds the
                // key again at position 20 for the WHERE clause.
                stmt.bindLong(1, value.videoId);
                stmt.bindLong(2, value.folderId);
                stmt.bindLong(3, value.videoSize);
                stmt.bindLong(4, value.dateModified);
                stmt.bindLong(5, value.videoDuration);
                stmt.bindLong(6, value.videoLastWatchTime);
                stmt.bindLong(7, value.videoLastWatchProgress);
                stmt.bindLong(8, (long)value.videoWidth);
                stmt.bindLong(9, (long)value.videoHeight);
                stmt.bindLong(10, (long)value.audioTrack);
                stmt.bindLong(11, (long)value.videoAudioTrackIndex);
                stmt.bindLong(12, (long)value.thumbnailErrorCount);
                stmt.bindLong(13, (long)value.videoPlayCount);
                if (value.videoTitle == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.videoTitle);
                }

                if (value.videoThumbnail == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.videoThumbnail);
                }

                if (value.videoPath == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.videoPath);
                }

                if (value.folderPath == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.folderPath);
                }

                if (value.videoPrivatePath == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.videoPrivatePath);
                }

                stmt.bindLong(19, value.videoIsPrivate ? 1L : 0L);
                // The WHERE key is the entity's own videoId, so setting video_id writes back the
                // value the matched row already has; if no row has that id, nothing changes.
                stmt.bindLong(20, value.videoId);
            }

            @Override
            public String createQuery() {
                // OR ABORT stops this statement and undoes its change if a constraint is broken,
                // leaving earlier statements in the same transaction in place.
                return "UPDATE OR ABORT `private` SET `video_id` = ?,`folder_id` = ?,`video_size` = ?,`date_modified` = ?,`video_duration` = ?,`video_last_watch_time` = ?,`video_last_watch_progress` = ?,`video_width` = ?,`video_height` = ?,`audio_track` = ?,`video_audio_track_index` = ?,`thumbnail_error_count` = ?,`video_play_count` = ?,`video_title` = ?,`video_thumbnail` = ?,`video_path` = ?,`folder_path` = ?,`video_private_path` = ?,`video_is_private` = ? WHERE `video_id` = ?";
            }
        };
        // Unlike the adapters, this statement is bound by its caller, as delete does with the
        // video id.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM private WHERE video_id = ?";
            }
        };
    }

    /**
     * Inserts or replaces one entity in its own transaction and returns the row id SQLite reports
     * for it.
     */
    public long insert(PrivateVideoEntity item) {
        long rowId;
        // Room fails fast here when called on the main thread, unless the database allows
        // main-thread queries.
        this.db.assertNotMainThread();
        this.db.beginTransaction();

        try {
            rowId = this.insertionAdapter.insertAndReturnId(item);
            // Marking success before endTransaction makes it commit; if the insert throws, this
            // line is skipped and endTransaction rolls the change back.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

        return rowId;
    }

    /**
     * Writes all entities in one transaction, so a failure on any one of them leaves none written;
     * an empty array commits nothing.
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

    /**
     * Removes the row whose video_id matches; an id with no row simply deletes nothing.
     */
    public void delete(long videoId) {
        this.db.assertNotMainThread();
        SupportSQLiteStatement statement = this.deleteStatement.acquire();
        // The key is bound before the transaction begins, so a failing acquire or bind leaves no
        // transaction open.
        statement.bindLong(1, videoId);
        this.db.beginTransaction();

        try {
            // executeUpdateDelete returns the count of rows removed, which is not kept here.
            statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // release the shared statement if it is the cached one
            deleteStatement.release(statement);
        }

    }

    /**
     * Returns the first row whose video_private_path equals path, or null when none matches. A
     * null path binds SQL NULL, and because `= NULL` is never true in SQL, that case always yields
     * null.
     */
    public PrivateVideoEntity findByPrivatePath(String path) {
        // The pooled query object is released in the finally block below so that it can be reused.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM private WHERE video_private_path = ?", 1);
        if (path == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, path);
        }

        this.db.assertNotMainThread();
        PrivateVideoEntity privateVideo;
        Cursor cursor = DBUtil.query(this.db, statement, false, null);

        try {
            // getColumnIndexOrThrow fails at once if the result lacks any expected column, rather
            // than leaving defaults as readEntity does.
            int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(cursor, "video_id");
            int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(cursor, "folder_id");
            int _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(cursor, "video_size");
            int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(cursor, "date_modified");
            int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(cursor, "video_duration");
            int _cursorIndexOfVideoLastWatchTime = CursorUtil.getColumnIndexOrThrow(cursor, "video_last_watch_time");
            int _cursorIndexOfVideoLastWatchProgress = CursorUtil.getColumnIndexOrThrow(cursor, "video_last_watch_progress");
            int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(cursor, "video_width");
            int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(cursor, "video_height");
            int _cursorIndexOfAudioTrack = CursorUtil.getColumnIndexOrThrow(cursor, "audio_track");
            int _cursorIndexOfVideoAudioTrackIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_audio_track_index");
            int _cursorIndexOfThumbnailErrorCount = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail_error_count");
            int _cursorIndexOfVideoPlayCount = CursorUtil.getColumnIndexOrThrow(cursor, "video_play_count");
            int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(cursor, "video_title");
            int _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(cursor, "video_thumbnail");
            int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(cursor, "video_path");
            int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(cursor, "folder_path");
            int _cursorIndexOfVideoPrivatePath = CursorUtil.getColumnIndexOrThrow(cursor, "video_private_path");
            int _cursorIndexOfVideoIsPrivate = CursorUtil.getColumnIndexOrThrow(cursor, "video_is_private");
            // Only the first row is read; further rows with the same path are ignored.
            if (cursor.moveToFirst()) {
                privateVideo = new PrivateVideoEntity();
                privateVideo.videoId = cursor.getLong(_cursorIndexOfVideoId);
                privateVideo.folderId = cursor.getLong(_cursorIndexOfFolderId);
                privateVideo.videoSize = cursor.getLong(_cursorIndexOfVideoSize);
                privateVideo.dateModified = cursor.getLong(_cursorIndexOfDateModified);
                privateVideo.videoDuration = cursor.getLong(_cursorIndexOfVideoDuration);
                privateVideo.videoLastWatchTime = cursor.getLong(_cursorIndexOfVideoLastWatchTime);
                privateVideo.videoLastWatchProgress = cursor.getInt(_cursorIndexOfVideoLastWatchProgress);
                privateVideo.videoWidth = cursor.getInt(_cursorIndexOfVideoWidth);
                privateVideo.videoHeight = cursor.getInt(_cursorIndexOfVideoHeight);
                privateVideo.audioTrack = cursor.getInt(_cursorIndexOfAudioTrack);
                privateVideo.videoAudioTrackIndex = cursor.getInt(_cursorIndexOfVideoAudioTrackIndex);
                privateVideo.thumbnailErrorCount = cursor.getInt(_cursorIndexOfThumbnailErrorCount);
                privateVideo.videoPlayCount = cursor.getInt(_cursorIndexOfVideoPlayCount);
                privateVideo.videoTitle = cursor.getString(_cursorIndexOfVideoTitle);
                privateVideo.videoThumbnail = cursor.getString(_cursorIndexOfVideoThumbnail);
                privateVideo.videoPath = cursor.getString(_cursorIndexOfVideoPath);
                privateVideo.folderPath = cursor.getString(_cursorIndexOfFolderPath);
                privateVideo.videoPrivatePath = cursor.getString(_cursorIndexOfVideoPrivatePath);
                // Any nonzero integer maps to true, matching the 1 or 0 the adapters write.
                privateVideo.videoIsPrivate = cursor.getInt(_cursorIndexOfVideoIsPrivate) != 0;
            } else {
                privateVideo = null;
            }
        } finally {
            // Cursor and pooled query are freed whether mapping succeeds or throws.
            cursor.close();
            statement.release();
        }

        return privateVideo;
    }

    /**
     * Maps the cursor's current row without moving it, so the caller must position the cursor
     * first. A column absent from the result gets index -1 and is skipped, leaving that field at
     * the value a new PrivateVideoEntity starts with. This lets partial projections map without
     * error: a query selecting only video_id and video_path fills those two fields and leaves the
     * rest unset.
     */
    public static PrivateVideoEntity readEntity(PrivateVideoDaoImpl dao, Cursor cursor) {
        int _cursorIndexOfVideoId = cursor.getColumnIndex("video_id");
        int _cursorIndexOfFolderId = cursor.getColumnIndex("folder_id");
        int _cursorIndexOfVideoSize = cursor.getColumnIndex("video_size");
        int _cursorIndexOfDateModified = cursor.getColumnIndex("date_modified");
        int _cursorIndexOfVideoDuration = cursor.getColumnIndex("video_duration");
        int _cursorIndexOfVideoLastWatchTime = cursor.getColumnIndex("video_last_watch_time");
        int _cursorIndexOfVideoLastWatchProgress = cursor.getColumnIndex("video_last_watch_progress");
        int _cursorIndexOfVideoWidth = cursor.getColumnIndex("video_width");
        int _cursorIndexOfVideoHeight = cursor.getColumnIndex("video_height");
        int _cursorIndexOfAudioTrack = cursor.getColumnIndex("audio_track");
        int _cursorIndexOfVideoAudioTrackIndex = cursor.getColumnIndex("video_audio_track_index");
        int _cursorIndexOfThumbnailErrorCount = cursor.getColumnIndex("thumbnail_error_count");
        int _cursorIndexOfVideoPlayCount = cursor.getColumnIndex("video_play_count");
        int _cursorIndexOfVideoTitle = cursor.getColumnIndex("video_title");
        int _cursorIndexOfVideoThumbnail = cursor.getColumnIndex("video_thumbnail");
        int _cursorIndexOfVideoPath = cursor.getColumnIndex("video_path");
        int _cursorIndexOfFolderPath = cursor.getColumnIndex("folder_path");
        int _cursorIndexOfVideoPrivatePath = cursor.getColumnIndex("video_private_path");
        int _cursorIndexOfVideoIsPrivate = cursor.getColumnIndex("video_is_private");
        PrivateVideoEntity privateVideo = new PrivateVideoEntity();
        if (_cursorIndexOfVideoId != -1) {
            privateVideo.videoId = cursor.getLong(_cursorIndexOfVideoId);
        }

        if (_cursorIndexOfFolderId != -1) {
            privateVideo.folderId = cursor.getLong(_cursorIndexOfFolderId);
        }

        if (_cursorIndexOfVideoSize != -1) {
            privateVideo.videoSize = cursor.getLong(_cursorIndexOfVideoSize);
        }

        if (_cursorIndexOfDateModified != -1) {
            privateVideo.dateModified = cursor.getLong(_cursorIndexOfDateModified);
        }

        if (_cursorIndexOfVideoDuration != -1) {
            privateVideo.videoDuration = cursor.getLong(_cursorIndexOfVideoDuration);
        }

        if (_cursorIndexOfVideoLastWatchTime != -1) {
            privateVideo.videoLastWatchTime = cursor.getLong(_cursorIndexOfVideoLastWatchTime);
        }

        if (_cursorIndexOfVideoLastWatchProgress != -1) {
            privateVideo.videoLastWatchProgress = cursor.getInt(_cursorIndexOfVideoLastWatchProgress);
        }

        if (_cursorIndexOfVideoWidth != -1) {
            privateVideo.videoWidth = cursor.getInt(_cursorIndexOfVideoWidth);
        }

        if (_cursorIndexOfVideoHeight != -1) {
            privateVideo.videoHeight = cursor.getInt(_cursorIndexOfVideoHeight);
        }

        if (_cursorIndexOfAudioTrack != -1) {
            privateVideo.audioTrack = cursor.getInt(_cursorIndexOfAudioTrack);
        }

        if (_cursorIndexOfVideoAudioTrackIndex != -1) {
            privateVideo.videoAudioTrackIndex = cursor.getInt(_cursorIndexOfVideoAudioTrackIndex);
        }

        if (_cursorIndexOfThumbnailErrorCount != -1) {
            privateVideo.thumbnailErrorCount = cursor.getInt(_cursorIndexOfThumbnailErrorCount);
        }

        if (_cursorIndexOfVideoPlayCount != -1) {
            privateVideo.videoPlayCount = cursor.getInt(_cursorIndexOfVideoPlayCount);
        }

        if (_cursorIndexOfVideoTitle != -1) {
            privateVideo.videoTitle = cursor.getString(_cursorIndexOfVideoTitle);
        }

        if (_cursorIndexOfVideoThumbnail != -1) {
            privateVideo.videoThumbnail = cursor.getString(_cursorIndexOfVideoThumbnail);
        }

        if (_cursorIndexOfVideoPath != -1) {
            privateVideo.videoPath = cursor.getString(_cursorIndexOfVideoPath);
        }

        if (_cursorIndexOfFolderPath != -1) {
            privateVideo.folderPath = cursor.getString(_cursorIndexOfFolderPath);
        }

        if (_cursorIndexOfVideoPrivatePath != -1) {
            privateVideo.videoPrivatePath = cursor.getString(_cursorIndexOfVideoPrivatePath);
        }

        if (_cursorIndexOfVideoIsPrivate != -1) {
            privateVideo.videoIsPrivate = cursor.getInt(_cursorIndexOfVideoIsPrivate) != 0;
        }

        return privateVideo;
    }
}
