package app.folder.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs queryStatement against the dao's db and maps every row through readEntity. An empty result
 * gives an empty list, never null.
 */
public class QueryPrivateVideosCallable implements Callable {
    public final d.y.a.e_2 queryStatement;
    public final PrivateVideoDaoImpl dao;


    public QueryPrivateVideosCallable(PrivateVideoDaoImpl dao, d.y.a.e_2 queryStatement) {
        this.dao = dao;
        this.queryStatement = queryStatement;
    }

    @Override
    public Object call() {
        Cursor cursor = d.w.q.b_2.a(this.dao.db, this.queryStatement, false, null);

        ArrayList entities;
        try {
            entities = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                entities.add(PrivateVideoDaoImpl.readEntity(dao, cursor));
            }
        } finally {
            // Closed even when mapping a row throws.
            cursor.close();
        }
        return entities;
    }
}
