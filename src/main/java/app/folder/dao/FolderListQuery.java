/*
 * Runs a given query against the DAO's database and maps every row through
 * FolderDaoImpl.readFolder into a list, so columns left out of the query get defaults instead of
 * failing; the cursor is closed even if mapping throws.
 */
package app.folder.dao;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;

import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FolderListQuery implements Callable<List<FolderEntity>> {
    public final SupportSQLiteQuery statement;
    public final FolderDaoImpl dao;

    public FolderListQuery(FolderDaoImpl dao, SupportSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }
	
    @Override
    public List<FolderEntity> call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.statement, false, null);

        ArrayList<FolderEntity> result;
        try{
            // An empty result gives an empty list, never null.
            result = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()){
               result.add(FolderDaoImpl.readFolder(this.dao, cursor));
            }
        }finally{
            cursor.close();
        }
        return result;
    }
}
