/*
 * Runs a prepared query against the DAO's database and returns every result row, in cursor order,
 * as a list of PrivateVideoEntity objects; an empty result gives an empty list.
 */
package app.folder.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

public class QueryPrivateVideosCallable implements Callable {
    public final SupportSQLiteQuery queryStatement;
    public final PrivateVideoDaoImpl dao;


    public QueryPrivateVideosCallable(PrivateVideoDaoImpl dao, SupportSQLiteQuery queryStatement) {
        this.dao = dao;
        this.queryStatement = queryStatement;
    }

    @Override
    public Object call() {
        Cursor cursor = DBUtil.query(this.dao.db, this.queryStatement, false, null);

        ArrayList entities;
        try {
            // The list is sized to the row count up front; readEntity skips any columns the query
            // does not return.
            entities = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                entities.add(PrivateVideoDaoImpl.readEntity(dao, cursor));
            }
        } finally {
            // Closing in finally frees the cursor even if mapping a row throws.
            cursor.close();
        }
        return entities;
    }
}
