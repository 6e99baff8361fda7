/*
 * Declares the stored operations on video rows: insertVideo returns the new row id, edits take
 * whole entities, and getVideosLiveData runs a query built by the caller.
 */
package lib.shared.media.data.room.schema.dao;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.Collection;
import java.util.List;

/**
 * Access to the `video` table; VideoDaoImpl implements it through VideoDaoBase.
 */
public interface VideoDao {
    long insertVideo(VideoEntity video);

    void updateVideos(VideoEntity... videos);

    void deleteVideos(VideoEntity... videos);

    void deleteVideoCollection(Collection<VideoEntity> videos);

    void deleteAll();

    /**
     * Rewrites only the title and path of one row, chosen by id, which is what a rename needs.
     */
    void updateTitleAndPath(long videoId, String title, String path);

    List<VideoEntity> getVideosByFolderId(long folderId);

    List<VideoEntity> getAllVideos();

    LiveData<List<VideoEntity>> getVideosLiveData(SupportSQLiteQuery query);
}
