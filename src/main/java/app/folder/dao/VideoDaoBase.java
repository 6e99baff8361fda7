package app.folder.dao;

import lib.shared.media.data.room.schema.dao.VideoDao;

/**
 * The video DAO that VideoDaoImpl implements; its members are VideoDao's.
 */
public interface VideoDaoBase extends VideoDao {
}
