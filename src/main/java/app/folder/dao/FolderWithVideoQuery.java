/*
 * Loads folder rows together with their videos in two passes over one cursor. The first pass
 * records each distinct non-null folder_id as a key with an empty list. After the cursor is
 * rewound, the DAO's fillVideos fills those lists from the video table in batched IN queries, and
 * the second pass pairs each row's folder with its list. Folder columns missing from the caller's
 * query are defaulted, as in readFolder.
 */
package app.folder.dao;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import androidx.room.util.CursorUtil;
import androidx.collection.LongSparseArray;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FolderWithVideoQuery implements Callable<List<FolderWithVideoEntity>> {
    public final SupportSQLiteQuery statement;
    public final FolderDaoImpl dao;

    public FolderWithVideoQuery(FolderDaoImpl dao, SupportSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<FolderWithVideoEntity> call() {
        Cursor _cursor = DBUtil.query(this.dao.database, this.statement, true, null);
        try {
            int _cursorIndexOfFolderId = CursorUtil.getColumnIndex(_cursor, "folder_id");
            int _cursorIndexOfDateModified = CursorUtil.getColumnIndex(_cursor, "date_modified");
            int _cursorIndexOfVideoCount = CursorUtil.getColumnIndex(_cursor, "video_count");
            int _cursorIndexOfFolderName = CursorUtil.getColumnIndex(_cursor, "folder_name");
            int _cursorIndexOfFolderPath = CursorUtil.getColumnIndex(_cursor, "folder_path");
            int _cursorIndexOfFolderCover = CursorUtil.getColumnIndex(_cursor, "folder_cover");
            int _cursorIndexOfFolderIsNew = CursorUtil.getColumnIndex(_cursor, "folder_is_new");
            // 10 is only the starting capacity; the map grows as keys arrive. Keys are
            // deduplicated here, so each folder's videos are loaded once even when the folder
            // appears in several rows.
            LongSparseArray<ArrayList<VideoEntity>> _collectionVideo = new LongSparseArray<>(10);
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_cursorIndexOfFolderId)) {
                    long _tmpKey = _cursor.getLong(_cursorIndexOfFolderId);
                    if (_collectionVideo.get(_tmpKey) == null) {
                        _collectionVideo.put(_tmpKey, new ArrayList<>());
                    }
                }
            }
            // Rewinds to before the first row, so the second moveToNext loop starts again at row
            // 0.
            _cursor.moveToPosition(-1);
            // Has to run between the two passes: the keys come from the first pass, and the second
            // pass reads the lists this call fills.
            this.dao.fillVideos(_collectionVideo);
            List<FolderWithVideoEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                FolderEntity _item;
                // The folder stays null when none of its columns holds a value
                if (_cursorIndexOfFolderId != -1 && !_cursor.isNull(_cursorIndexOfFolderId)
                        || _cursorIndexOfDateModified != -1 && !_cursor.isNull(_cursorIndexOfDateModified)
                        || _cursorIndexOfVideoCount != -1 && !_cursor.isNull(_cursorIndexOfVideoCount)
                        || _cursorIndexOfFolderName != -1 && !_cursor.isNull(_cursorIndexOfFolderName)
                        || _cursorIndexOfFolderPath != -1 && !_cursor.isNull(_cursorIndexOfFolderPath)
                        || _cursorIndexOfFolderCover != -1 && !_cursor.isNull(_cursorIndexOfFolderCover)
                        || _cursorIndexOfFolderIsNew != -1 && !_cursor.isNull(_cursorIndexOfFolderIsNew)) {
                    long _tmpDateModified;
                    if (_cursorIndexOfDateModified == -1) {
                        _tmpDateModified = 0;
                    } else {
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                    }
                    _item = new FolderEntity(_tmpDateModified, _cursorIndexOfFolderName == -1 ? null : _cursor.getString(_cursorIndexOfFolderName), _cursorIndexOfFolderPath == -1 ? null : _cursor.getString(_cursorIndexOfFolderPath));
                    if (_cursorIndexOfFolderId != -1) {
                        _item.folderId = _cursor.getLong(_cursorIndexOfFolderId);
                    }
                    if (_cursorIndexOfVideoCount != -1) {
                        _item.videoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                    }
                    if (_cursorIndexOfFolderCover != -1) {
                        _item.folderCover = _cursor.getString(_cursorIndexOfFolderCover);
                    }
                    if (_cursorIndexOfFolderIsNew != -1) {
                        _item.folderIsNew = _cursor.getInt(_cursorIndexOfFolderIsNew) != 0;
                    }
                } else {
                    _item = null;
                }
                ArrayList<VideoEntity> _tmpVideos;
                // Rows with the same folder_id receive the same list object; a row with a NULL id,
                // or a key with no list, gets a fresh empty list, so videos is never null.
                if (_cursor.isNull(_cursorIndexOfFolderId)) {
                    _tmpVideos = null;
                } else {
                    _tmpVideos = _collectionVideo.get(_cursor.getLong(_cursorIndexOfFolderId));
                }
                if (_tmpVideos == null) {
                    _tmpVideos = new ArrayList<>();
                }
                FolderWithVideoEntity _item_1 = new FolderWithVideoEntity();
                _item_1.folder = _item;
                _item_1.videos = _tmpVideos;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
