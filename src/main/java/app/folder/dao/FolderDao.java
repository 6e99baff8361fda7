package app.folder.dao;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;

import java.util.Collection;
import java.util.List;

/**
 * Access to the `folder` table; FolderDaoImpl implements it.
 */
public interface FolderDao {
    long insert(FolderEntity folder);

    void update(FolderEntity... folders);

    void delete(Collection<FolderEntity> folders);

    void deleteAll();

    FolderEntity getFolderById(long id);

    FolderEntity getFolderByPath(String path);

    List<FolderEntity> getAll();

    void updateIsNew(long folderId, boolean isNew);

    void updateIsNew(boolean isNew, String folderPath);

    void updateNameAndPath(long folderId, String name, String path);

    /** Sets each folder's video_count to the number of its rows in `video`. */
    void updateVideoCounts();
}
