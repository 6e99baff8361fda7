package app.folder.dao;

/**
 * Declares no members of its own.
 */
public interface FolderQueryBase {
}
