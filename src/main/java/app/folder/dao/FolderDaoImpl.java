/*
 * Implements the folder table's reads and writes on a Room database, preparing every statement
 * once in the constructor and reusing it. Entity adapters insert, update and delete whole
 * FolderEntity rows, while shared statements handle the single-column updates, the wipe and the
 * video recount. Each write asserts it is off the main thread and runs in a transaction that is
 * marked successful only after the statement returns, so a throwing statement is rolled back.
 * Reads map cursor columns onto FolderEntity either strictly (lookups by id, path and prefix) or
 * tolerantly through readFolder, which getAll reaches via FolderListQuery. fillVideos is the
 * batched video loader used by FolderWithVideoQuery.
 */
package app.folder.dao;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import androidx.room.util.CursorUtil;
import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FolderDaoImpl implements FolderDao {
    /**
     * FolderListQuery and FolderWithVideoQuery read this field to run their own cursors against
     * the same database.
     */
    public final RoomDatabase database;
    public final EntityDeletionOrUpdateAdapter<FolderEntity> deletionAdapter;
    public final SharedSQLiteStatement deleteAll;
    public final EntityInsertionAdapter<FolderEntity> insertionAdapter;
    public final SharedSQLiteStatement updateIsNewById;
    public final SharedSQLiteStatement updateIsNewByPath;
    public final SharedSQLiteStatement updateNameAndPath;
    public final SharedSQLiteStatement updateVideoCounts;
    public final EntityDeletionOrUpdateAdapter<FolderEntity> updateAdapter;

    /**
     * Only builds adapters and statement wrappers; no SQL runs during construction, because each
     * createQuery is called later, when the statement is used.
     */
    public FolderDaoImpl(RoomDatabase database_) {
        this.database = database_;
        this.insertionAdapter = new EntityInsertionAdapter<FolderEntity>(database_) {
            @Override
            public void bind(SupportSQLiteStatement stmt, FolderEntity value) {
                    // Parameter positions must line up with the column list in createQuery below:
                    // id, date, count, name, path, cover, flag.
                    stmt.bindLong(1, value.folderId);
                    stmt.bindLong(2, value.dateModified);
                    stmt.bindLong(3, (long)value.videoCount);
                    if (value.folderName == null) {
                        stmt.bindNull(4);
                    } else {
                        stmt.bindString(4, value.folderName);
                    }
                    if (value.folderPath == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, value.folderPath);
                    }
                    if (value.folderCover == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, value.folderCover);
                    }
                    // The boolean is stored as 1 or 0; the readers in this file turn any non-zero
                    // value back into true.
                    stmt.bindLong(7, (long)(value.folderIsNew ? 1 : 0));
                }

            @Override
            public String createQuery() {
                // nullif sends a folderId of 0 as NULL instead of 0. OR REPLACE means a row that
                // clashes on a key or unique column is deleted and this one is written in its
                // place, rather than the insert failing.
                return "INSERT OR REPLACE INTO `folder` (`folder_id`,`date_modified`,`video_count`,`folder_name`,`folder_path`,`folder_cover`,`folder_is_new`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };

        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FolderEntity>(database_) {
            @Override
            public void bind(SupportSQLiteStatement stmt, FolderEntity value) {
                // Only the primary key is bound, so deletion matches by folderId whatever the
                // entity's other fields hold; an id with no row deletes nothing.
                stmt.bindLong(1, value.folderId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `folder` WHERE `folder_id` = ?";
            }
        };

        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FolderEntity>(database_) {
            @Override
            public void bind(SupportSQLiteStatement stmt, FolderEntity value) {
                // Binds the same seven values as the insert in the same order, then the id again
                // at position 8 as the WHERE key; setting folder_id to that same id leaves the key
                // unchanged.
                stmt.bindLong(1, value.folderId);
                stmt.bindLong(2, value.dateModified);
                stmt.bindLong(3, (long)value.videoCount);
                if (value.folderName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.folderName);
                }

                if (value.folderPath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.folderPath);
                }

                if (value.folderCover == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.folderCover);
                }

                stmt.bindLong(7, (long)(value.folderIsNew ? 1 : 0));
                stmt.bindLong(8, value.folderId);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw from this statement; an entity whose
                // id matches no row updates nothing and raises nothing.
                return "UPDATE OR ABORT `folder` SET `folder_id` = ?,`date_modified` = ?,`video_count` = ?,`folder_name` = ?,`folder_path` = ?,`folder_cover` = ?,`folder_is_new` = ? WHERE `folder_id` = ?";
            }
        };

        this.updateNameAndPath = new SharedSQLiteStatement(database_) {
            @Override
            public String createQuery() {
                // Parameter order is name, path, id, which updateNameAndPath follows when binding.
                return "UPDATE folder SET folder_name = ?, folder_path = ? WHERE folder_id = ?";
            }
        };

        this.updateIsNewByPath = new SharedSQLiteStatement(database_) {
            @Override
            public String createQuery() {
                // Matches by exact path, so every row with that path changes; a null path binds
                // NULL, and `= NULL` is never true in SQL, so it changes no row.
                return "UPDATE folder SET folder_is_new = ? WHERE folder_path = ?";
            }
        };

        this.updateIsNewById = new SharedSQLiteStatement(database_) {
            @Override
            public String createQuery() {
                return "UPDATE folder SET folder_is_new = ? WHERE folder_id = ?";
            }
        };

        new SharedSQLiteStatement(database_) {
            @Override
            public String createQuery() {
                return "DELETE FROM folder WHERE folder_id = ?";
            }
        };

        this.deleteAll = new SharedSQLiteStatement(database_) {
            @Override
            public String createQuery() {
                return "DELETE FROM folder";
            }
        };

        // Recounts every folder's rows in `video`.
        this.updateVideoCounts = new SharedSQLiteStatement(database_) {
            @Override
            public String createQuery() {
                // A folder with no matching video rows gets 0, since COUNT over no rows is 0, not
                // NULL.
                return "UPDATE folder SET video_count = (SELECT COUNT(*) FROM video WHERE video.folder_id = folder.folder_id)";
            }
        };
    }

    /**
     * Appends to each list in the map every video row whose folder_id equals that list's key.
     * Callers put the keys in with lists already present; a key with no videos keeps its list
     * unchanged. Results land in the caller's own list objects, which is how the batching branch
     * can hand them to sub-maps and return nothing.
     */
    public final void fillVideos(LongSparseArray<ArrayList<VideoEntity>> videosByFolderId) {
        // An empty map needs no query and returns at once.
        if (videosByFolderId.size() == 0) {
            return;
        } else if (videosByFolderId.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Large key sets are loaded in batches of 999 keys, one recursive call per batch
            LongSparseArray<ArrayList<VideoEntity>> _recursiveFetchMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            // Worked example with 2500 keys: batches of 999 and 999 are flushed inside the loop
            // when _tmpIndex reaches the limit, and the remaining 502 are flushed after the loop.
            int _tmpIndex = 0;
            int _mapIndex = 0;
            for (int _limit = videosByFolderId.size(); _mapIndex < _limit; ++_mapIndex) {
                // The sub-map holds the caller's list objects themselves, so filling a batch fills
                // the original map's lists.
                _recursiveFetchMap.put(videosByFolderId.keyAt(_mapIndex), videosByFolderId.valueAt(_mapIndex));
                ++_tmpIndex;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    this.fillVideos(_recursiveFetchMap);
                    // Starts a fresh batch; the lists in the batch just passed down are already
                    // filled.
                    _recursiveFetchMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Flushes the last partial batch; when the key count is an exact multiple of the
            // limit, the counter is 0 here and nothing more is sent.
            if (_tmpIndex > 0) {
                this.fillVideos(_recursiveFetchMap);
            }

            return;
        } else {
            // One placeholder per key, e.g. three keys give `IN (?,?,?)`; the size check above
            // keeps the count within the bind limit.
            StringBuilder _stringBuilder = new StringBuilder();
            _stringBuilder.append("SELECT `video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private` FROM `video` WHERE `folder_id` IN (");
            int _inputSize = videosByFolderId.size();
            for (int _i = 0; _i < _inputSize; ++_i) {
                _stringBuilder.append("?");
                if (_i < _inputSize - 1) {
                    _stringBuilder.append(",");
                }
            }
            _stringBuilder.append(")");
            String _sql = _stringBuilder.toString();
            int _argCount = _inputSize + 0;
            RoomSQLiteQuery _rawQuery = RoomSQLiteQuery.acquire(_sql, _argCount);
            int _argIndex = 1;
            // Keys are bound in map order to positions 1 to n, matching the placeholders built
            // above.
            for (int _i = 0; _i < videosByFolderId.size(); ++_i) {
                _rawQuery.bindLong(_argIndex, videosByFolderId.keyAt(_i));
                ++_argIndex;
            }

            // Queries directly on the calling thread, with no main-thread assertion or transaction
            // of its own.
            Cursor _cursor = DBUtil.query(this.database, _rawQuery, false, null);
            try {
                int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "folder_id");
                // Without a folder_id column, rows cannot be matched to keys, so the lists stay
                // unchanged; the finally block still closes the cursor.
                if (_itemKeyIndex == -1) {
                    return;
                }

                int _cursorIndexOfVideoId = CursorUtil.getColumnIndex(_cursor, "video_id");
                int _cursorIndexOfFolderId = CursorUtil.getColumnIndex(_cursor, "folder_id");
                int _cursorIndexOfVideoSize = CursorUtil.getColumnIndex(_cursor, "video_size");
                int _cursorIndexOfDateModified = CursorUtil.getColumnIndex(_cursor, "date_modified");
                int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndex(_cursor, "video_duration");
                int _cursorIndexOfVideoLastWatchTime = CursorUtil.getColumnIndex(_cursor, "video_last_watch_time");
                int _cursorIndexOfVideoLastWatchProgress = CursorUtil.getColumnIndex(_cursor, "video_last_watch_progress");
                int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndex(_cursor, "video_width");
                int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndex(_cursor, "video_height");
                int _cursorIndexOfAudioTrack = CursorUtil.getColumnIndex(_cursor, "audio_track");
                int _cursorIndexOfVideoAudioTrackIndex = CursorUtil.getColumnIndex(_cursor, "video_audio_track_index");
                int _cursorIndexOfThumbnailErrorCount = CursorUtil.getColumnIndex(_cursor, "thumbnail_error_count");
                int _cursorIndexOfVideoPlayCount = CursorUtil.getColumnIndex(_cursor, "video_play_count");
                int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndex(_cursor, "video_title");
                int _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndex(_cursor, "video_thumbnail");
                int _cursorIndexOfVideoPath = CursorUtil.getColumnIndex(_cursor, "video_path");
                int _cursorIndexOfFolderPath = CursorUtil.getColumnIndex(_cursor, "folder_path");
                int _cursorIndexOfVideoPrivatePath = CursorUtil.getColumnIndex(_cursor, "video_private_path");
                int _cursorIndexOfVideoIsPrivate = CursorUtil.getColumnIndex(_cursor, "video_is_private");

                while (_cursor.moveToNext()) {
                    // Rows with a NULL folder_id, or an id that is not among the keys, are
                    // skipped.
                    if (!_cursor.isNull(_itemKeyIndex)) {
                        // The lookup returns the caller's list, so the add at the end of this
                        // block fills the result in place.
                        ArrayList<VideoEntity> _tmpRelation = videosByFolderId.get(_cursor.getLong(_itemKeyIndex));
                        if (_tmpRelation != null) {
                            long _childResult_size;
                            // Every column missing from the cursor falls back to 0 for numbers and
                            // null for text, so a narrower projection still yields entities.
                            if (_cursorIndexOfVideoSize == -1) {
                                _childResult_size = 0;
                            } else {
                                _childResult_size = _cursor.getLong(_cursorIndexOfVideoSize);
                            }

                            long _childResult_dateModified;
                            if (_cursorIndexOfDateModified == -1) {
                                _childResult_dateModified = 0;
                            } else {
                                _childResult_dateModified = _cursor.getLong(_cursorIndexOfDateModified);
                            }

                            long _childResult_duration;
                            if (_cursorIndexOfVideoDuration == -1) {
                                _childResult_duration = 0;
                            } else {
                                _childResult_duration = _cursor.getLong(_cursorIndexOfVideoDuration);
                            }

                            int _childResult_width = _cursorIndexOfVideoWidth == -1 ? 0 : _cursor.getInt(_cursorIndexOfVideoWidth);
                            int _childResult_height = _cursorIndexOfVideoHeight == -1 ? 0 : _cursor.getInt(_cursorIndexOfVideoHeight);

                            String _childResult_title;
                            if (_cursorIndexOfVideoTitle == -1) {
                                _childResult_title = null;
                            } else {
                                _childResult_title = _cursor.getString(_cursorIndexOfVideoTitle);
                            }

                            String _childResult_thumbnailPath;
                            if (_cursorIndexOfVideoThumbnail == -1) {
                                _childResult_thumbnailPath = null;
                            } else {
                                _childResult_thumbnailPath = _cursor.getString(_cursorIndexOfVideoThumbnail);
                            }

                            String _childResult_path;
                            if (_cursorIndexOfVideoPath == -1) {
                                _childResult_path = null;
                            } else {
                                _childResult_path = _cursor.getString(_cursorIndexOfVideoPath);
                            }

                            String _childResult_folderPath;
                            if (_cursorIndexOfFolderPath == -1) {
                                _childResult_folderPath = null;
                            } else {
                                _childResult_folderPath = _cursor.getString(_cursorIndexOfFolderPath);
                            }

                            // The nine constructor values come first; the remaining fields are set
                            // afterwards only when their column exists, and otherwise keep what
                            // the constructor gave them.
                            VideoEntity _item = new VideoEntity(_childResult_size, _childResult_dateModified, _childResult_duration, _childResult_width, _childResult_height, _childResult_title, _childResult_thumbnailPath, _childResult_path, _childResult_folderPath);
                            if (_cursorIndexOfVideoId != -1) {
                                _item.videoId = _cursor.getLong(_cursorIndexOfVideoId);
                            }

                            if (_cursorIndexOfFolderId != -1) {
                                _item.folderId = _cursor.getLong(_cursorIndexOfFolderId);
                            }

                            if (_cursorIndexOfVideoLastWatchTime != -1) {
                                _item.videoLastWatchTime = _cursor.getLong(_cursorIndexOfVideoLastWatchTime);
                            }

                            if (_cursorIndexOfVideoLastWatchProgress != -1) {
                                _item.videoLastWatchProgress = _cursor.getInt(_cursorIndexOfVideoLastWatchProgress);
                            }

                            if (_cursorIndexOfAudioTrack != -1) {
                                _item.audioTrack = _cursor.getInt(_cursorIndexOfAudioTrack);
                            }

                            if (_cursorIndexOfVideoAudioTrackIndex != -1) {
                                _item.videoAudioTrackIndex = _cursor.getInt(_cursorIndexOfVideoAudioTrackIndex);
                            }

                            if (_cursorIndexOfThumbnailErrorCount != -1) {
                                _item.thumbnailErrorCount = _cursor.getInt(_cursorIndexOfThumbnailErrorCount);
                            }

                            if (_cursorIndexOfVideoPlayCount != -1) {
                                _item.videoPlayCount = _cursor.getInt(_cursorIndexOfVideoPlayCount);
                            }

                            if (_cursorIndexOfVideoPrivatePath != -1) {
                                _item.videoPrivatePath = _cursor.getString(_cursorIndexOfVideoPrivatePath);
                            }

                            if (_cursorIndexOfVideoIsPrivate != -1) {
                                // Any non-zero integer reads as true.
                                _item.videoIsPrivate = _cursor.getInt(_cursorIndexOfVideoIsPrivate) != 0;
                            }

                            // The query has no ORDER BY, so the order of videos within a list is
                            // whatever order SQLite returns.
                            _tmpRelation.add(_item);
                        }
                    }
                }
            } finally {
                _cursor.close();
            }
        }
    }

    /**
     * Deletes the folders one by one by id inside one transaction, so either all deletions commit
     * or, if one throws, none do; an empty collection commits an empty transaction.
     */
    public void delete(Collection<FolderEntity> folders) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();

        try {
            this.deletionAdapter.handleMultiple(folders);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Returns the first matching row, or null when none matches; a null path binds NULL, which `=`
     * never matches, so the result is then null.
     */
    public FolderEntity getFolderByPath(String path) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM folder WHERE folder_path = ?", 1);
        if (path == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, path);
        }

        this.database.assertNotMainThread();
        FolderEntity _result = null;
        Cursor _cursor = DBUtil.query(this.database, statement, false, null);
        try {
            // The OrThrow lookups raise an exception when a column is missing instead of
            // defaulting it, unlike readFolder.
            int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
            int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            int _cursorIndexOfFolderCover = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cover");
            int _cursorIndexOfFolderIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_is_new");
            // Only the first row is read; if several rows share the path, the one SQLite returns
            // first wins.
            if (_cursor.moveToFirst()) {
                _result = new FolderEntity(_cursor.getLong(_cursorIndexOfDateModified), _cursor.getString(_cursorIndexOfFolderName), _cursor.getString(_cursorIndexOfFolderPath));
                _result.folderId = _cursor.getLong(_cursorIndexOfFolderId);
                _result.videoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                _result.folderCover = _cursor.getString(_cursorIndexOfFolderCover);
                _result.folderIsNew = _cursor.getInt(_cursorIndexOfFolderIsNew) != 0;
            }
        } finally {
            _cursor.close();
            // Returns the pooled query object to Room for reuse, after the cursor is closed.
            statement.release();
        }

        return _result;
    }

    /**
     * Same strict mapping as getFolderByPath, keyed by id; returns null when no row has that id.
     */
    public FolderEntity getFolderById(long id) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM folder WHERE folder_id = ?", 1);
        statement.bindLong(1, id);
        this.database.assertNotMainThread();
        FolderEntity _result = null;
        Cursor _cursor = DBUtil.query(this.database, statement, false, null);
        try {
            int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
            int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
            int _cursorIndexOfFolderCover = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cover");
            int _cursorIndexOfFolderIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_is_new");
            if (_cursor.moveToFirst()) {
                _result = new FolderEntity(_cursor.getLong(_cursorIndexOfDateModified), _cursor.getString(_cursorIndexOfFolderName), _cursor.getString(_cursorIndexOfFolderPath));
                _result.folderId = _cursor.getLong(_cursorIndexOfFolderId);
                _result.videoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                _result.folderCover = _cursor.getString(_cursorIndexOfFolderCover);
                _result.folderIsNew = _cursor.getInt(_cursorIndexOfFolderIsNew) != 0;
            }
        } finally {
            _cursor.close();
            statement.release();
        }

        return _result;
    }

    public List<FolderEntity> getFoldersByPathPrefix(String prefix) {
        // Example: prefix /sdcard/Movies matches /sdcard/Movies, /sdcard/Movies/Kids and also
        // /sdcard/Movies2, because the match is on text, not path segments. SQLite's LIKE ignores
        // ASCII case by default, and a % or _ inside the prefix acts as a wildcard. A null prefix
        // makes the whole pattern NULL, so nothing matches and an empty list is returned.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM folder WHERE folder_path LIKE ? || '%'", 1);
        if (prefix == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, prefix);
        }
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(cursor, "folder_id");
            int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(cursor, "date_modified");
            int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(cursor, "video_count");
            int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(cursor, "folder_name");
            int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(cursor, "folder_path");
            int _cursorIndexOfFolderCover = CursorUtil.getColumnIndexOrThrow(cursor, "folder_cover");
            int _cursorIndexOfFolderIsNew = CursorUtil.getColumnIndexOrThrow(cursor, "folder_is_new");
            // Sized to the row count so the list never has to grow while it is filled.
            List<FolderEntity> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                boolean _tmp;
                FolderEntity _item = new FolderEntity(cursor.getLong(_cursorIndexOfDateModified), cursor.getString(_cursorIndexOfFolderName), cursor.getString(_cursorIndexOfFolderPath));
                _item.folderId = cursor.getLong(_cursorIndexOfFolderId);
                _item.videoCount = cursor.getInt(_cursorIndexOfVideoCount);
                _item.folderCover = cursor.getString(_cursorIndexOfFolderCover);
                _tmp= cursor.getInt(_cursorIndexOfFolderIsNew) != 0;
                _item.folderIsNew = _tmp;
                _result.add(_item);
            }
            // The finally block still runs after this return, closing the cursor and releasing the
            // query.
            return _result;
        }
        finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns the rowid that insertAndReturnId reports for the written row, committed in its own
     * transaction.
     */
    public long insert(FolderEntity folder) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();

        long id;
        try {
            id = this.insertionAdapter.insertAndReturnId(folder);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return id;
    }

    /**
     * All folders are updated in one transaction, so a failure on any of them rolls all of them
     * back; passing no folders commits an empty transaction.
     */
    public void update(FolderEntity... folders) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();

        try {
            this.updateAdapter.handleMultiple(folders);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    public void updateIsNew(long folderId, boolean isNew) {
        database.assertNotMainThread();
        // The shared statement is acquired and bound before the transaction begins, and it is
        // released in finally, so it goes back for reuse even when the update throws.
        SupportSQLiteStatement stmt = updateIsNewById.acquire();
        stmt.bindLong(1, isNew ? 1 : 0);
        stmt.bindLong(2, folderId);
        database.beginTransaction();

        try{
            // The affected-row count is discarded, so an unknown id changes nothing and raises
            // nothing.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        }finally{
            database.endTransaction();
            // Hands the shared statement back for reuse
            updateIsNewById.release(stmt);
        }
    }

    /**
     * Sets the flag of every folder whose path equals folderPath.
     */
    public void updateIsNew(boolean isNew, String folderPath) {
        SupportSQLiteStatement stmt = updateIsNewByPath.acquire();
        // Binding order follows the statement: the flag as 1 or 0 first, then the path.
        stmt.bindLong(1, isNew ? 1 : 0);
        bindNullable(stmt, 2, folderPath);
        execute(database, updateIsNewByPath, stmt);
    }

    public void updateNameAndPath(long folderId, String name, String path) {
        SupportSQLiteStatement stmt = updateNameAndPath.acquire();
        // name and path may be null and are then stored as NULL; the id goes last as the WHERE
        // key.
        bindNullable(stmt, 1, name);
        bindNullable(stmt, 2, path);
        stmt.bindLong(3, folderId);
        execute(database, updateNameAndPath, stmt);
    }

    public void deleteAll() {
        // Removes every row of folder in one transaction.
        execute(database, deleteAll, deleteAll.acquire());
    }

    public void updateVideoCounts() {
        // Rewrites video_count on every folder row in a single statement, so each stored count
        // equals the live count at the moment it runs.
        execute(database, updateVideoCounts, updateVideoCounts.acquire());
    }

    public List<FolderEntity> getAll() {
        // Runs synchronously on the calling thread through FolderListQuery, with no main-thread
        // assertion; missing columns get the defaults from readFolder.
        return new FolderListQuery(this, new SimpleSQLiteQuery("SELECT * FROM folder")).call();
    }

    static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
        // Lets callers pass nullable strings: null becomes SQL NULL, and any other value is bound
        // as text.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Runs a bound shared statement in a transaction and hands it back.
     */
    static void execute(RoomDatabase database, SharedSQLiteStatement shared, SupportSQLiteStatement stmt) {
        // If executeUpdateDelete throws, the transaction is never marked successful, so
        // endTransaction rolls it back; the release comes after endTransaction whether the update
        // committed or not.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            shared.release(stmt);
        }
    }

    public static FolderEntity readFolder(FolderDaoImpl dao, Cursor cursor) {
        // Tolerant mapper: each column absent from the cursor gets index -1 and is skipped, with
        // numbers defaulting to 0 and text to null, so queries that select fewer columns still
        // map.
        int columnIndexOfFolderId = cursor.getColumnIndex("folder_id");
        int columnIndexOfDateModified = cursor.getColumnIndex("date_modified");
        int columnIndexOfVideoCount = cursor.getColumnIndex("video_count");
        int columnIndexOfFolderName = cursor.getColumnIndex("folder_name");
        int columnIndexOfFolderPath = cursor.getColumnIndex("folder_path");
        int columnIndexOfFolderCover = cursor.getColumnIndex("folder_cover");
        int columnIndexOfFolderIsNew = cursor.getColumnIndex("folder_is_new");
        long dateModified;
        if (columnIndexOfDateModified == -1) {
            dateModified = 0L;
        } else {
            dateModified = cursor.getLong(columnIndexOfDateModified);
        }

        String folderName;
        if (columnIndexOfFolderName == -1) {
            folderName = null;
        } else {
            folderName = cursor.getString(columnIndexOfFolderName);
        }

        String folderPath;
        if (columnIndexOfFolderPath == -1) {
            folderPath = null;
        } else {
            folderPath = cursor.getString(columnIndexOfFolderPath);
        }

        // Fields outside the constructor are set only when their column exists; otherwise they
        // keep the constructor's values.
        FolderEntity folder = new FolderEntity(dateModified, folderName, folderPath);
        if(columnIndexOfFolderId != -1) {
            folder.folderId = cursor.getLong(columnIndexOfFolderId);
        }

        if(columnIndexOfVideoCount != -1) {
            folder.videoCount = cursor.getInt(columnIndexOfVideoCount);
        }

        if(columnIndexOfFolderCover != -1) {
            folder.folderCover = cursor.getString(columnIndexOfFolderCover);
        }

        if(columnIndexOfFolderIsNew != -1) {
            // Any non-zero value means true.
            folder.folderIsNew = cursor.getInt(columnIndexOfFolderIsNew) != 0;
        }

        return folder;
    }
}
