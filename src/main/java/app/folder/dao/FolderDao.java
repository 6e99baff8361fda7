package app.folder.dao;

/**
 * Declares no members; FolderDaoImpl implements it.
 */
public interface FolderDao {
}
