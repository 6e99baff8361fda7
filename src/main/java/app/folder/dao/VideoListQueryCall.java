/*
 * Runs a caller-built query and maps every row through the VideoDaoImpl converter, so the selected
 * columns may be any subset; an empty result yields an empty list.
 */
package app.folder.dao;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

public class VideoListQueryCall implements Callable<List<VideoEntity>> {

    public final VideoDaoImpl daoImpl;
    public final SupportSQLiteQuery query;

    public VideoListQueryCall(VideoDaoImpl daoImpl, SupportSQLiteQuery query) {
        this.daoImpl = daoImpl;
        this.query = query;
    }

    @Override
    public List<VideoEntity> call() {
        final Cursor _cursor = DBUtil.query(daoImpl.__db, query, false, null);
        try {
            final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final VideoEntity _item = VideoDaoImpl.__entityCursorConverter_VideoEntity(daoImpl, _cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Only the cursor is closed; the query object stays with its creator.
            _cursor.close();
        }
    }

}
