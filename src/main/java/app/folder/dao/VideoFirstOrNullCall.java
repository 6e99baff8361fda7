/*
 * Executes a prepared query that must return every video column and maps its first row to a
 * VideoEntity, giving null for an empty result. The held RoomSQLiteQuery is reused by every call()
 * and handed back to Room's pool only when this object is finalized.
 */
package app.folder.dao;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.concurrent.Callable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Keeps a bound query together with the DAO whose database runs it, so execution can be deferred
 * to whatever thread calls call().
 */
public class VideoFirstOrNullCall implements Callable<VideoEntity> {

    /**
     * Pooled query owned by this object and released only in finalize.
     */
    public final RoomSQLiteQuery statement;
    /**
     * Source of the database handle the query runs on.
     */
    public final VideoDaoImpl daoImpl;


    public VideoFirstOrNullCall(VideoDaoImpl daoImpl, RoomSQLiteQuery statement) {
        this.daoImpl = daoImpl;
        this.statement = statement;
    }

    @Override
    public VideoEntity call() {
        final RoomSQLiteQuery _statement = statement;
        // The cursor is not copied into memory first and the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(daoImpl.__db, _statement, false, null);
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
            final VideoEntity _result;
            // moveToFirst is false for an empty result; when there are several rows only the first
            // is used.
            if (_cursor.moveToFirst()) {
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
                // Constructor takes the nine values read above; the remaining ten columns are
                // written to fields after it.
                _result = new VideoEntity(_tmpVideoSize,_tmpDateModified,_tmpVideoDuration,_tmpVideoWidth,_tmpVideoHeight,_tmpVideoTitle,_tmpVideoThumbnail,_tmpVideoPath,_tmpFolderPath);
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _result.videoId = _tmpVideoId;
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                _result.folderId = _tmpFolderId;
                final long _tmpLastWatchTime;
                _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfVideoLastWatchTime);
                _result.videoLastWatchTime = _tmpLastWatchTime;
                final int _tmpLastWatchProgress;
                _tmpLastWatchProgress = _cursor.getInt(_cursorIndexOfVideoLastWatchProgress);
                _result.videoLastWatchProgress = _tmpLastWatchProgress;
                final int _tmpAudioTrack;
                _tmpAudioTrack = _cursor.getInt(_cursorIndexOfAudioTrack);
                _result.audioTrack = _tmpAudioTrack;
                final int _tmpVideoAudioTrackIndex;
                _tmpVideoAudioTrackIndex = _cursor.getInt(_cursorIndexOfVideoAudioTrackIndex);
                _result.videoAudioTrackIndex = _tmpVideoAudioTrackIndex;
                final int _tmpThumbnailErrorCount;
                _tmpThumbnailErrorCount = _cursor.getInt(_cursorIndexOfThumbnailErrorCount);
                _result.thumbnailErrorCount = _tmpThumbnailErrorCount;
                final int _tmpVideoPlayCount;
                _tmpVideoPlayCount = _cursor.getInt(_cursorIndexOfVideoPlayCount);
                _result.videoPlayCount = _tmpVideoPlayCount;
                final String _tmpVideoPrivatePath;
                _tmpVideoPrivatePath = _cursor.getString(_cursorIndexOfVideoPrivatePath);
                _result.videoPrivatePath = _tmpVideoPrivatePath;
                final boolean _tmpVideoIsPrivate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVideoIsPrivate);
                // Any nonzero stored value reads as true.
                _tmpVideoIsPrivate = _tmp != 0;
                _result.videoIsPrivate = _tmpVideoIsPrivate;
            } else {
                // No row means null, not an exception.
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor on every path but keeps the statement acquired for the next call.
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        statement.release();
    }

}
