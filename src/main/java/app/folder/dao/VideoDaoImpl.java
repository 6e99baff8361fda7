/*
 * Maps rows of the SQLite video table to VideoEntity objects and back through Room. The
 * constructor builds one insert, one update and one delete adapter plus reusable statements, and
 * the three adapter-based write methods plus deleteVideoCollection each open a transaction on the
 * shared RoomDatabase, run one adapter and commit, so a failure partway rolls the whole call back.
 * The fixed reads run a SELECT through DBUtil.query and copy every column into a new VideoEntity,
 * passing nine values to its constructor and assigning the other ten fields afterwards.
 * Caller-built queries go through the static row converter, which tolerates missing columns, and
 * the LiveData read re-runs whenever Room reports the video table changed.
 */
package app.folder.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the video table; every member works through the one database handle given to the
 * constructor, and all adapters and statements are created there, so no method can run before
 * construction completes.
 */
public final class VideoDaoImpl implements VideoDaoBase {
    /**
     * Database that owns every statement below; write methods use it for transactions, read
     * methods to run queries and check the calling thread.
     */
    public final RoomDatabase __db;
    /**
     * INSERT OR REPLACE over all nineteen columns, used by insertVideo.
     */
    public final EntityInsertionAdapter<VideoEntity> __insertionAdapterOfVideoEntity;
    /**
     * Deletes by video_id alone; every other field of the passed entity is ignored.
     */
    public final EntityDeletionOrUpdateAdapter<VideoEntity> __deletionAdapterOfVideoEntity;
    /**
     * Rewrites all nineteen columns of the row whose video_id equals the entity's own id.
     */
    public final EntityDeletionOrUpdateAdapter<VideoEntity> __updateAdapterOfVideoEntity;
    /**
     * Reusable three-parameter UPDATE for updateTitleAndPath; parameters are title, path, then id.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateTitleAndPath;
    /**
     * Reusable DELETE with no WHERE clause, used by deleteAll to empty the table.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Only stores the database and creates the statement objects; no SQL runs here, since each
     * statement is compiled only when first acquired.
     */
    public VideoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        __insertionAdapterOfVideoEntity = new EntityInsertionAdapter<VideoEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a videoId of 0 into NULL, so such an entity gets its id from
                // SQLite when video_id is the integer primary key, while a nonzero id replaces any
                // existing row with that key, e.g. id 7 overwrites row 7 in full.
                return "INSERT OR REPLACE INTO `video` (`video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoEntity value) {
                // Parameter numbers follow the column list of the INSERT, from 1 for video_id to
                // 19 for video_is_private; reordering either side without the other stores values
                // in the wrong columns.
                stmt.bindLong(1, value.videoId);
                stmt.bindLong(2, value.folderId);
                stmt.bindLong(3, value.videoSize);
                stmt.bindLong(4, value.dateModified);
                stmt.bindLong(5, value.videoDuration);
                stmt.bindLong(6, value.videoLastWatchTime);
                stmt.bindLong(7, value.videoLastWatchProgress);
                stmt.bindLong(8, value.videoWidth);
                stmt.bindLong(9, value.videoHeight);
                stmt.bindLong(10, value.audioTrack);
                stmt.bindLong(11, value.videoAudioTrackIndex);
                stmt.bindLong(12, value.thumbnailErrorCount);
                stmt.bindLong(13, value.videoPlayCount);
                // Each of the five text columns binds SQL NULL for a null field, because
                // bindString rejects null.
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
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as
                // true for any nonzero value.
                _tmp = (value.videoIsPrivate) ? 1 : 0;
                stmt.bindLong(19, _tmp);
            }
        };
        __deletionAdapterOfVideoEntity = new EntityDeletionOrUpdateAdapter<VideoEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `video` WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoEntity value) {
                // Only the key is bound; an entity whose id matches no row deletes nothing and
                // raises no error.
                stmt.bindLong(1, value.videoId);
            }
        };
        __updateAdapterOfVideoEntity = new EntityDeletionOrUpdateAdapter<VideoEntity>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT makes any constraint conflict abort this statement and throw,
                // which ends the caller's transaction without commit.
                return "UPDATE OR ABORT `video` SET `video_id` = ?,`folder_id` = ?,`video_size` = ?,`date_modified` = ?,`video_duration` = ?,`video_last_watch_time` = ?,`video_last_watch_progress` = ?,`video_width` = ?,`video_height` = ?,`audio_track` = ?,`video_audio_track_index` = ?,`thumbnail_error_count` = ?,`video_play_count` = ?,`video_title` = ?,`video_thumbnail` = ?,`video_path` = ?,`folder_path` = ?,`video_private_path` = ?,`video_is_private` = ? WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoEntity value) {
                // Parameters 1 to 19 are the new values in SET order, the same order as the insert
                // binding.
                stmt.bindLong(1, value.videoId);
                stmt.bindLong(2, value.folderId);
                stmt.bindLong(3, value.videoSize);
                stmt.bindLong(4, value.dateModified);
                stmt.bindLong(5, value.videoDuration);
                stmt.bindLong(6, value.videoLastWatchTime);
                stmt.bindLong(7, value.videoLastWatchProgress);
                stmt.bindLong(8, value.videoWidth);
                stmt.bindLong(9, value.videoHeight);
                stmt.bindLong(10, value.audioTrack);
                stmt.bindLong(11, value.videoAudioTrackIndex);
                stmt.bindLong(12, value.thumbnailErrorCount);
                stmt.bindLong(13, value.videoPlayCount);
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
                final int _tmp;
                _tmp = (value.videoIsPrivate) ? 1 : 0;
                stmt.bindLong(19, _tmp);
                // Parameter 20 is the WHERE key and reuses videoId, so the key itself never
                // changes through this adapter and an entity whose id is absent updates nothing.
                stmt.bindLong(20, value.videoId);
            }
        };
        __preparedStmtOfUpdateTitleAndPath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Parameter order is title, path, id, matching the binds in updateTitleAndPath.
                final String _query = "UPDATE video SET video_title = ?, video_path = ? WHERE video_id = ?";
                return _query;
            }
        };
        // This statement is constructed but never kept
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM video WHERE video_id = ?";
                return _query;
            }
        };
        __preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM video";
                return _query;
            }
        };
    }

    @Override
    public long insertVideo(final VideoEntity video) {
        // Room throws here when called on the main thread unless the database allows main-thread
        // queries.
        __db.assertNotMainThread();
        __db.beginTransaction();
        // The insert is committed only if setTransactionSuccessful is reached; if it throws,
        // endTransaction in finally rolls it back and the exception propagates.
        try {
            // Returns the row id SQLite reports for the written row, also when REPLACE overwrote
            // an existing one.
            final long _result = __insertionAdapterOfVideoEntity.insertAndReturnId(video);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateVideos(final VideoEntity... videos) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // Each entity is bound and run in turn inside the one transaction, so if any update
            // throws, the earlier ones in this call are rolled back too; an empty array just
            // commits an empty transaction.
            __updateAdapterOfVideoEntity.handleMultiple(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteVideos(final VideoEntity... videos) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // All passed entities are deleted by id in one transaction; ids not in the table
            // delete nothing, and a throwing delete undoes the whole batch.
            __deletionAdapterOfVideoEntity.handleMultiple(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same as deleteVideos but takes a Collection, deleting in its iteration order.
     */
    public void deleteVideoCollection(Collection<VideoEntity> videos) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __deletionAdapterOfVideoEntity.handleMultiple(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every row of video with one statement, handing the acquired statement and its owner
     * to the helper in FolderDaoImpl.
     */
    public void deleteAll() {
        SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
        FolderDaoImpl.execute(__db, __preparedStmtOfDeleteAll, stmt);
    }

    /**
     * Changes only title and path of one row; all other columns keep their values and an id with
     * no row changes nothing.
     */
    public void updateTitleAndPath(long videoId, String title, String path) {
        SupportSQLiteStatement stmt = __preparedStmtOfUpdateTitleAndPath.acquire();
        // The two strings go through the FolderDaoImpl binder, while the primitive id is bound
        // directly at position 3.
        FolderDaoImpl.bindNullable(stmt, 1, title);
        FolderDaoImpl.bindNullable(stmt, 2, path);
        stmt.bindLong(3, videoId);
        FolderDaoImpl.execute(__db, __preparedStmtOfUpdateTitleAndPath, stmt);
    }

    /**
     * Returns every video whose folder_id equals folderId, in whatever order SQLite yields since
     * there is no ORDER BY; an unknown folder gives an empty list, never null.
     */
    public List<VideoEntity> getVideosByFolderId(long folderId) {
        final String _sql = "SELECT * FROM video WHERE folder_id = ?";
        // Takes a pooled query object sized for one argument; it is released in finally so the
        // pool gets it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, folderId);
        __db.assertNotMainThread();
        // false means the cursor is not copied into memory first, and null means the query cannot
        // be cancelled.
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow fails fast with an exception if the result lacks a column,
            // rather than reading index -1 later.
            int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            int _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
            int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            int _cursorIndexOfLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "video_last_watch_time");
            int _cursorIndexOfLastWatchProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "video_last_watch_progress");
            int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            int _cursorIndexOfAudioTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_track");
            int _cursorIndexOfVideoAudioTrackIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "video_audio_track_index");
            int _cursorIndexOfThumbnailErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_error_count");
            int _cursorIndexOfVideoPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_play_count");
            int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
            int _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
            int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            int _cursorIndexOfVideoPrivatePath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_private_path");
            int _cursorIndexOfVideoIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_is_private");
            // Presizing with the row count avoids list growth; getCount does not move the cursor,
            // so the loop still starts before the first row.
            final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                final long _tmpVideoSize;
                _tmpVideoSize = _cursor.getLong(_cursorIndexOfVideoSize);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final long _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                final int _tmpVideoWidth;
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                final int _tmpVideoHeight;
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                final String _tmpVideoTitle;
                _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
                final String _tmpVideoThumbnail;
                _tmpVideoThumbnail = _cursor.getString(_cursorIndexOfVideoThumbnail);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                // The nine values read so far are the constructor's arguments; the remaining ten
                // columns are assigned to fields below, overwriting whatever the constructor gave
                // them.
                _item = new VideoEntity(_tmpVideoSize,_tmpDateModified,_tmpVideoDuration,_tmpVideoWidth,_tmpVideoHeight,_tmpVideoTitle,_tmpVideoThumbnail,_tmpVideoPath,_tmpFolderPath);
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.videoId = _tmpVideoId;
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                _item.folderId = _tmpFolderId;
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfLastWatchTime);
                _item.videoLastWatchTime = _tmpLastWatchTime;
                final int _tmpLastWatchProgress;
                _tmpLastWatchProgress = _cursor.getInt(_cursorIndexOfLastWatchProgress);
                _item.videoLastWatchProgress = _tmpLastWatchProgress;
                final int _tmpAudioTrack;
                _tmpAudioTrack = _cursor.getInt(_cursorIndexOfAudioTrack);
                _item.audioTrack = _tmpAudioTrack;
                final int _tmpVideoAudioTrackIndex;
                _tmpVideoAudioTrackIndex = _cursor.getInt(_cursorIndexOfVideoAudioTrackIndex);
                _item.videoAudioTrackIndex = _tmpVideoAudioTrackIndex;
                final int _tmpThumbnailErrorCount;
                _tmpThumbnailErrorCount = _cursor.getInt(_cursorIndexOfThumbnailErrorCount);
                _item.thumbnailErrorCount = _tmpThumbnailErrorCount;
                final int _tmpVideoPlayCount;
                _tmpVideoPlayCount = _cursor.getInt(_cursorIndexOfVideoPlayCount);
                _item.videoPlayCount = _tmpVideoPlayCount;
                final String _tmpVideoPrivatePath;
                _tmpVideoPrivatePath = _cursor.getString(_cursorIndexOfVideoPrivatePath);
                _item.videoPrivatePath = _tmpVideoPrivatePath;
                final boolean _tmpVideoIsPrivate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVideoIsPrivate);
                // Any nonzero stored value reads as true.
                _tmpVideoIsPrivate = _tmp != 0;
                _item.videoIsPrivate = _tmpVideoIsPrivate;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so neither the cursor nor the pooled query is left
            // open.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same mapping as getVideosByFolderId but over the whole table with no bound arguments; an
     * empty table yields an empty list.
     */
    @Override
    public List<VideoEntity> getAllVideos() {
        final String _sql = "SELECT * FROM video";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
            final int _cursorIndexOfVideoLastWatchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "video_last_watch_time");
            final int _cursorIndexOfVideoLastWatchProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "video_last_watch_progress");
            final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
            final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
            final int _cursorIndexOfAudioTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_track");
            final int _cursorIndexOfVideoAudioTrackIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "video_audio_track_index");
            final int _cursorIndexOfThumbnailErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_error_count");
            final int _cursorIndexOfVideoPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_play_count");
            final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
            final int _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
            final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            final int _cursorIndexOfVideoPrivatePath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_private_path");
            final int _cursorIndexOfVideoIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_is_private");
            final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item;
                final long _tmpVideoSize;
                _tmpVideoSize = _cursor.getLong(_cursorIndexOfVideoSize);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final long _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                final int _tmpVideoWidth;
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                final int _tmpVideoHeight;
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                final String _tmpVideoTitle;
                _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
                final String _tmpVideoThumbnail;
                _tmpVideoThumbnail = _cursor.getString(_cursorIndexOfVideoThumbnail);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                _item = new VideoEntity(_tmpVideoSize,_tmpDateModified,_tmpVideoDuration,_tmpVideoWidth,_tmpVideoHeight,_tmpVideoTitle,_tmpVideoThumbnail,_tmpVideoPath,_tmpFolderPath);
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _item.videoId = _tmpVideoId;
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                _item.folderId = _tmpFolderId;
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfVideoLastWatchTime);
                _item.videoLastWatchTime = _tmpLastWatchTime;
                final int _tmpLastWatchProgress;
                _tmpLastWatchProgress = _cursor.getInt(_cursorIndexOfVideoLastWatchProgress);
                _item.videoLastWatchProgress = _tmpLastWatchProgress;
                final int _tmpAudioTrack;
                _tmpAudioTrack = _cursor.getInt(_cursorIndexOfAudioTrack);
                _item.audioTrack = _tmpAudioTrack;
                final int _tmpVideoAudioTrackIndex;
                _tmpVideoAudioTrackIndex = _cursor.getInt(_cursorIndexOfVideoAudioTrackIndex);
                _item.videoAudioTrackIndex = _tmpVideoAudioTrackIndex;
                final int _tmpThumbnailErrorCount;
                _tmpThumbnailErrorCount = _cursor.getInt(_cursorIndexOfThumbnailErrorCount);
                _item.thumbnailErrorCount = _tmpThumbnailErrorCount;
                final int _tmpVideoPlayCount;
                _tmpVideoPlayCount = _cursor.getInt(_cursorIndexOfVideoPlayCount);
                _item.videoPlayCount = _tmpVideoPlayCount;
                final String _tmpVideoPrivatePath;
                _tmpVideoPrivatePath = _cursor.getString(_cursorIndexOfVideoPrivatePath);
                _item.videoPrivatePath = _tmpVideoPrivatePath;
                final boolean _tmpVideoIsPrivate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVideoIsPrivate);
                _tmpVideoIsPrivate = _tmp != 0;
                _item.videoIsPrivate = _tmpVideoIsPrivate;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Room runs the caller's query on its query executor to fill the LiveData and runs it again
     * whenever the video table is invalidated while the LiveData is observed. The query may select
     * any columns, so rows go through the tolerant converter instead of getColumnIndexOrThrow.
     */
    @Override
    public LiveData<List<VideoEntity>> getVideosLiveData(SupportSQLiteQuery query) {
        // Only changes to the video table trigger a rerun; a query that also reads other tables
        // does not refresh when only those change.
        final String[] _tablesNames = new String[]{"video"};
        // false: the callable runs outside a transaction.
        return __db.getInvalidationTracker().createLiveData(_tablesNames, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, query, false, null);
                try {
                    final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final VideoEntity _item = __entityCursorConverter_VideoEntity(VideoDaoImpl.this, _cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed; the caller's query object is not pooled here and
                    // is reused on every rerun.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Builds one VideoEntity from the cursor's current row without moving the cursor, so the
     * caller must have it on a valid row. A column missing from the result (index -1) yields 0 or
     * null for a constructor argument and leaves a field unassigned; e.g. a query selecting only
     * video_id and video_title gives an entity with that id and title, size 0 and null paths.
     * Indices are looked up again on every call, once per row.
     */
    public static VideoEntity __entityCursorConverter_VideoEntity(VideoDaoImpl daoImpl, Cursor cursor) {
        final int index_VideoId = cursor.getColumnIndex("video_id");
        final int indexFolderId = cursor.getColumnIndex("folder_id");
        final int indexVideoSize = cursor.getColumnIndex("video_size");
        final int indexDateModified = cursor.getColumnIndex("date_modified");
        final int indexVideoDuration = cursor.getColumnIndex("video_duration");
        final int index_LastWatchTime = cursor.getColumnIndex("video_last_watch_time");
        final int index_LastWatchProgress = cursor.getColumnIndex("video_last_watch_progress");
        final int indexVideoWidth = cursor.getColumnIndex("video_width");
        final int indexVideoHeight = cursor.getColumnIndex("video_height");
        final int indexAudioTrack = cursor.getColumnIndex("audio_track");
        final int index_VideoAudioTrackIndex = cursor.getColumnIndex("video_audio_track_index");
        final int indexThumbnailErrorCount = cursor.getColumnIndex("thumbnail_error_count");
        final int index_VideoPlayCount = cursor.getColumnIndex("video_play_count");
        final int indexVideoTitle = cursor.getColumnIndex("video_title");
        final int indexVideoThumbnail = cursor.getColumnIndex("video_thumbnail");
        final int indexVideoPath = cursor.getColumnIndex("video_path");
        final int indexFolderPath = cursor.getColumnIndex("folder_path");
        final int indexVideoPrivatePath = cursor.getColumnIndex("video_private_path");
        final int indexVideoIsPrivate = cursor.getColumnIndex("video_is_private");

        final VideoEntity tmpEntity;
        final long tmp_VideoSize;
        // Missing constructor columns default to 0 for numbers and null for text.
        tmp_VideoSize = indexVideoSize == -1 ? 0 : cursor.getLong(indexVideoSize);
        final long tmpDateModified;
        tmpDateModified = indexDateModified == -1 ? 0 : cursor.getLong(indexDateModified);
        final long tmpVideoDuration;
        tmpVideoDuration = indexVideoDuration == -1 ? 0 : cursor.getLong(indexVideoDuration);
        final int tmpVideoWidth;
        tmpVideoWidth = indexVideoWidth == -1 ? 0 : cursor.getInt(indexVideoWidth);
        final int tmpVideoHeight;
        tmpVideoHeight = indexVideoHeight == -1 ? 0 : cursor.getInt(indexVideoHeight);
        final String tmpVideoTitle;
        tmpVideoTitle = indexVideoTitle == -1 ? null : cursor.getString(indexVideoTitle);
        final String tmpVideoThumbnail;
        tmpVideoThumbnail = indexVideoThumbnail == -1 ? null : cursor.getString(indexVideoThumbnail);
        final String tmpVideoPath;
        tmpVideoPath = indexVideoPath == -1 ? null : cursor.getString(indexVideoPath);
        final String tmpFolderPath;
        tmpFolderPath = indexFolderPath == -1 ? null : cursor.getString(indexFolderPath);
        tmpEntity = new VideoEntity(tmp_VideoSize,tmpDateModified,tmpVideoDuration,tmpVideoWidth,tmpVideoHeight,tmpVideoTitle,tmpVideoThumbnail,tmpVideoPath,tmpFolderPath);
        // Fields outside the constructor are assigned only when their column is present, otherwise
        // they keep the value the constructor gave them.
        if (index_VideoId != -1) {
            final long tmp_VideoId;
            tmp_VideoId = cursor.getLong(index_VideoId);
            tmpEntity.videoId = tmp_VideoId;
        }
        if (indexFolderId != -1) {
            final long tmpFolderId;
            tmpFolderId = cursor.getLong(indexFolderId);
            tmpEntity.folderId = tmpFolderId;
        }
        if (index_LastWatchTime != -1) {
            final long tmp_LastWatchTime;
            tmp_LastWatchTime = cursor.getLong(index_LastWatchTime);
            tmpEntity.videoLastWatchTime = tmp_LastWatchTime;
        }
        if (index_LastWatchProgress != -1) {
            final int tmp_LastWatchProgress;
            tmp_LastWatchProgress = cursor.getInt(index_LastWatchProgress);
            tmpEntity.videoLastWatchProgress = tmp_LastWatchProgress;
        }
        if (indexAudioTrack != -1) {
            final int tmpAudioTrack;
            tmpAudioTrack = cursor.getInt(indexAudioTrack);
            tmpEntity.audioTrack = tmpAudioTrack;
        }
        if (index_VideoAudioTrackIndex != -1) {
            final int tmp_VideoAudioTrackIndex;
            tmp_VideoAudioTrackIndex = cursor.getInt(index_VideoAudioTrackIndex);
            tmpEntity.videoAudioTrackIndex = tmp_VideoAudioTrackIndex;
        }
        if (indexThumbnailErrorCount != -1) {
            final int tmpThumbnailErrorCount;
            tmpThumbnailErrorCount = cursor.getInt(indexThumbnailErrorCount);
            tmpEntity.thumbnailErrorCount = tmpThumbnailErrorCount;
        }
        if (index_VideoPlayCount != -1) {
            final int tmp_VideoPlayCount;
            tmp_VideoPlayCount = cursor.getInt(index_VideoPlayCount);
            tmpEntity.videoPlayCount = tmp_VideoPlayCount;
        }
        if (indexVideoPrivatePath != -1) {
            final String tmpVideoPrivatePath;
            tmpVideoPrivatePath = cursor.getString(indexVideoPrivatePath);
            tmpEntity.videoPrivatePath = tmpVideoPrivatePath;
        }
        if (indexVideoIsPrivate != -1) {
            final boolean tmpVideoIsPrivate;
            // Any nonzero stored value reads as true.
            tmpVideoIsPrivate = cursor.getInt(indexVideoIsPrivate) != 0;
            tmpEntity.videoIsPrivate = tmpVideoIsPrivate;
        }
        return tmpEntity;
    }
}
