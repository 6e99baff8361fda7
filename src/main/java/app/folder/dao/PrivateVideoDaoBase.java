package app.folder.dao;

import lib.shared.media.data.room.schema.dao.PrivateVideoDao;

/**
 * Declares no members of its own: the vault DAO that PrivateVideoDaoImpl implements is
 * PrivateVideoDao.
 */
public interface PrivateVideoDaoBase extends PrivateVideoDao {
}
