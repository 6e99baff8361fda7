/*
 * Declares how vault rows are stored: insert returns the new row id, delete works by id, and a row
 * is found by its vault path.
 */
package lib.shared.media.data.room.schema.dao;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;

/**
 * Access to the `private` table of the vault; PrivateVideoDaoImpl implements it through
 * PrivateVideoDaoBase.
 */
public interface PrivateVideoDao {
    long insert(PrivateVideoEntity item);

    void insertAll(PrivateVideoEntity... items);

    void delete(long videoId);

    PrivateVideoEntity findByPrivatePath(String path);
}
