/*
 * Runs a caller-supplied query against the database held by the given VideoDaoImpl and turns each
 * row, in cursor order, into a VideoEntity with the DAO's static converter, returning the
 * resulting list from call().
 */
package app.folder.dao;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

public class VideoListLoader implements Callable {

    public final VideoDaoImpl dao;
    public final SupportSQLiteQuery query;

    public VideoListLoader(VideoDaoImpl dao, SupportSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        // The null argument passes no cancellation signal, so the query cannot be cancelled once
        // started.
        Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // Presized to the row count; a query with no rows returns an empty list, never null.
            final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(VideoDaoImpl.__entityCursorConverter_VideoEntity(dao,_cursor));
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor even when a row conversion throws.
            _cursor.close();
        }
    }
}
