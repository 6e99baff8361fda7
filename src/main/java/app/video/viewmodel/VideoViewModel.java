/*
 * Exposes the video library to the UI as pairs of LiveData: setting a MutableLiveData input runs a
 * Transformations.switchMap that builds a SQL query or repository call and supplies the matching
 * output. Most database queries cast the DAOs to their implementation classes to reach the Room
 * database and register the query with its invalidation tracker, so results are re-read when the
 * video, folder or private tables change. Several inputs carry a Map whose entry supplies two
 * arguments, and most list queries fall back to newest-modified order when no order is given. A
 * switchMap only runs while its output has an active observer.
 */
package app.video.viewmodel;

import android.app.Application;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SimpleSQLiteQuery;

import app.folder.dao.FolderDaoImpl;
import app.folder.dao.FolderListQuery;
import app.folder.dao.FolderWithVideoQuery;
import app.folder.dao.PrivateVideoDaoImpl;
import app.folder.dao.QueryPrivateVideosCallable;
import app.folder.dao.VideoDaoImpl;
import app.folder.dao.VideoFirstCall;
import app.folder.dao.VideoFirstOrNullCall;
import app.folder.dao.VideoListLoader;
import app.folder.dao.VideoListQueryCall;
import app.media.scan.FolderRepository;
import app.media.scan.MediaManager;
import app.media.scan.MediaRepository;
import app.media.scan.VideoScanner;
import app.video.executor.AppExecutors;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class VideoViewModel extends AndroidViewModel {

    /**
     * Hands the stored Application to a new VideoViewModel on every create call, whatever
     * modelClass is asked for; the cast is unchecked, so asking for another class still yields a
     * VideoViewModel.
     */
    public static class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
        public Application application;

        public ViewModelFactory(@NonNull Application application) {
            super(application);
            this.application = application;

        }

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new VideoViewModel(application);
        }


    }

    /**
     * Shared instance from MediaRepository.getInstance; every query below reaches the scanner,
     * folder repository, media manager and their databases through it.
     */
    public MediaRepository repository;

    public final MutableLiveData<QueryParams> queryParams;
    public final LiveData<Boolean> scanResult;


    /**
     * Inputs: setting one of these triggers the matching switchMap below; for the Map-typed inputs
     * only the last entry iterated is used.
     */
    public final MutableLiveData<String> videoSortOrder;
    public final MutableLiveData<String> recentSortOrder;
    public final MutableLiveData<LongSparseArray<String>> folderSelection;
    public final MutableLiveData<String> videoPathQuery;
    public final MutableLiveData<Long> videoIdQuery;
    public final MutableLiveData<Map<String, String>> titleQuery;
    public final MutableLiveData<String> folderSortOrder;
    public final MutableLiveData<Map<String, String>> folderFilter;
    public final MutableLiveData<Map<String, FolderEntity>> folderRenameRequest;
    public final MutableLiveData<Collection<FolderEntity>> folderDeleteRequest;
    public final MutableLiveData<Bitmap> thumbnailRequest;
    public final MutableLiveData<Void> privateCheckRequest;
    public final MutableLiveData<Map<VideoEntity, Boolean>> videoUpdateRequest;
    public final MutableLiveData<String> privateSortOrder;


    /**
     * Outputs, each fed by a switchMap; when a new input arrives the previous source is dropped,
     * so an older query or task no longer feeds the output.
     */
    public final LiveData<List<VideoEntity>> sortedVideos;
    public final LiveData<VideoEntity> videoByPath;
    public final LiveData<List<FolderWithVideoEntity>> filteredFolders;
    public final LiveData<Boolean> folderRenameResult;
    public final LiveData<Boolean> folderDeleteResult;
    public final LiveData<Boolean> videoUpdateResult;
    public final LiveData<List<VideoEntity>> folderVideos;
    public final LiveData<VideoEntity> videoById;
    public final LiveData<List<VideoEntity>> recentVideos;
    public final LiveData<List<VideoEntity>> titleSearchResults;
    public final LiveData<List<FolderEntity>> folders;
    public final LiveData<String> thumbnailPath;
    public final LiveData<Boolean> privateFolderExists;
    public final LiveData<List<PrivateVideoEntity>> privateVideos;

    public VideoViewModel(@NonNull Application application) {
        super(application);
        repository = MediaRepository.getInstance(application);

        queryParams = new MutableLiveData<>();
        // Each new QueryParams value starts a scan with its minimum size, suffixes and hidden-scan flag.
        scanResult = Transformations.switchMap(queryParams, input -> repository.videoScanner.scanVideos(input.minSizeMb,input.suffixes,input.scanHidden));


        videoSortOrder = new MutableLiveData();
        sortedVideos = Transformations.switchMap(videoSortOrder, order -> {
            // An empty or null order falls back to newest-modified first; the order string is
            // appended to the SQL as given, so it must be a valid ORDER BY clause such as
            // "video_title ASC".
            if (TextUtils.isEmpty(order)) {
                order = "date_modified DESC";
            }
            VideoScanner videoScanner = repository.videoScanner;
            SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT * FROM video ORDER BY " + order);
            // The cast to VideoDaoImpl reaches the LiveData method that takes a raw query.
            return ((VideoDaoImpl) videoScanner.database.getVideoDao()).getVideosLiveData(query);
        });

        recentSortOrder = new MutableLiveData<>();
        recentVideos = Transformations.switchMap(recentSortOrder, order -> {
            if (TextUtils.isEmpty(order)) {
                order = "date_modified DESC";
            }
            VideoScanner videoScanner = repository.videoScanner;
            // Videos modified within the last seven days, timestamps in seconds.
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis() / 1000L;
            // Calendar.add moves back seven calendar days, so across a daylight-saving change the
            // gap can differ from 604,800 seconds; with no change, now 1,700,000,000 gives weekAgo
            // 1,699,395,200.
            calendar.add(Calendar.DATE, -7);
            long weekAgo = calendar.getTimeInMillis() / 1000L;
            // Both bounds are strict and are fixed when the order is set, so the window does not
            // move forward while this LiveData stays observed.
            SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT * FROM video WHERE date_modified > " + weekAgo + " AND date_modified < " + now
                    + " ORDER BY " + order);
            VideoDaoImpl videoDao = (VideoDaoImpl) videoScanner.database.getVideoDao();
            // The invalidation tracker re-runs VideoListQueryCall whenever the video table
            // changes; false means the query is not run inside a transaction.
            return videoDao.__db.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new VideoListQueryCall(videoDao, query));
        });


        folderSelection = new MutableLiveData<>();
        folderVideos = Transformations.switchMap(folderSelection, folder -> {
            // The loop leaves the last key and value of the selection; an empty selection passes
            // id 0 and an empty title to getVideosByFolder.
            long id = 0;
            String title = "";
            for (int i = 0; i < folder.size(); i++) {
                id = folder.keyAt(i);
                title = folder.valueAt(i);
            }
            return repository.getVideosByFolder(id, title);
        });

        videoPathQuery = new MutableLiveData<>();
        videoByPath = Transformations.switchMap(videoPathQuery, path -> {
            VideoDaoImpl videoDao = (VideoDaoImpl) repository.videoScanner.database.getVideoDao();
            // The query has one bind slot; a null path binds SQL NULL, and "= NULL" matches no row
            // under SQL comparison rules.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video WHERE video_path = ?", 1);
            if (path == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, path);
            }
            return videoDao.__db.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new VideoFirstOrNullCall(videoDao, query));
        });


        videoIdQuery = new MutableLiveData<>();
        videoById =Transformations.switchMap(videoIdQuery, id -> {
            // Unboxing the Long means a null posted to videoIdQuery throws NullPointerException
            // here.
            long videoId = id;
            VideoDaoImpl videoDao = (VideoDaoImpl) repository.videoScanner.database.getVideoDao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video WHERE video_id = ?", 1);
            query.bindLong(1, videoId);
            return videoDao.__db.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new VideoFirstCall(videoDao, query));
        });


        titleQuery = new MutableLiveData<>();
        titleSearchResults = Transformations.switchMap(titleQuery, queries -> {
            // The map key is the search text and the value the sort order; with several entries
            // the last one iterated wins, and an empty map leaves both null.
            String query = null;
            String order = null;
            for (Map.Entry<String, String> entry : queries.entrySet()) {
                query = entry.getKey();
                order = entry.getValue();
            }
            if (TextUtils.isEmpty(order)) {
                order = "date_modified DESC";
            }
            String sortOrder = "date_modified DESC";
            if (!TextUtils.isEmpty(order)) {
                sortOrder = order;
            }
            // sqlEscapeString wraps the pattern in single quotes and doubles any quote inside it,
            // so searching abc yields '%abc%', matching titles that contain abc; % and _ typed in
            // the search still act as LIKE wildcards.
            String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
            SimpleSQLiteQuery searchQuery = new SimpleSQLiteQuery("SELECT * FROM video WHERE video_title LIKE " + pattern + " ORDER BY " + sortOrder);
            VideoDaoImpl videoDao = (VideoDaoImpl) repository.videoScanner.database.getVideoDao();
            return videoDao.__db.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new VideoListLoader(videoDao, searchQuery));
        });


        folderSortOrder = new MutableLiveData<>();
        folders = Transformations.switchMap(folderSortOrder, order -> {
            // Same empty-order default as the video lists; this list refreshes only on changes to
            // the folder table.
            if (TextUtils.isEmpty(order)) {
                order = "date_modified DESC";
            }
            FolderRepository folderRepository = repository.folderRepository;
            SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT * FROM folder ORDER BY " + order);
            FolderDaoImpl folderDao = (FolderDaoImpl) folderRepository.database.getFolderDao();
            return folderDao.database.getInvalidationTracker().createLiveData(new String[]{"folder"}, false, new FolderListQuery(folderDao, query));
        });


        folderFilter = new MutableLiveData<>();
        filteredFolders = Transformations.switchMap(folderFilter, filter -> {
            String order = null;
            String name = null;
            // Here the key is the sort order and the value the name filter, the reverse of the
            // titleQuery map.
            for (Map.Entry<String, String> entry : filter.entrySet()) {
                order = entry.getKey();
                name = entry.getValue();
            }
            if (TextUtils.isEmpty(order)) {
                order = "date_modified DESC";
            }
            // A name keeps the folders whose name contains it; the name is bound as a parameter.
            boolean byName = !TextUtils.isEmpty(name);

            FolderRepository folderRepository = repository.folderRepository;
            // With name "cam" this builds "SELECT * FROM folder WHERE folder_name LIKE ? ORDER BY
            // date_modified DESC" with argument "%cam%"; without a name no arguments are passed.
            SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT * FROM folder" + (byName ? " WHERE folder_name LIKE ?" : "") + " ORDER BY " + order,
                    byName ? new Object[]{"%" + name + "%"} : null);
            FolderDaoImpl folderDao = (FolderDaoImpl) folderRepository.database.getFolderDao();
            // Observing both video and folder lets the folder-with-videos rows refresh when either
            // table changes.
            return folderDao.database.getInvalidationTracker().createLiveData(new String[]{"video", "folder"}, false, new FolderWithVideoQuery(folderDao, query));

        });

        folderRenameRequest = new MutableLiveData<>();
        folderRenameResult = Transformations.switchMap(folderRenameRequest, request -> {
            String name = null;
            FolderEntity folder = null;
            // The key is the new name and the value the folder to rename; an empty map passes
            // nulls to renameFolder.
            for (Map.Entry<String, FolderEntity> entry : request.entrySet()) {
                name = entry.getKey();
                folder = entry.getValue();
            }
            return repository.renameFolder(folder, name);

        });


        folderDeleteRequest = new MutableLiveData<>();
        // The whole collection goes to deleteFolders, whose LiveData becomes the result.
        folderDeleteResult = Transformations.switchMap(folderDeleteRequest, selection -> repository.deleteFolders(selection));

        thumbnailRequest = new MutableLiveData<>();
        thumbnailPath = Transformations.switchMap(thumbnailRequest, bitmap -> {
            MediaRepository mediaRepository = repository;
            MutableLiveData<String> result = new MutableLiveData<>();
            // A new AppExecutors is built on each request and saveScreenshot runs on its single
            // disk thread; result is returned at once and carries whatever path saveScreenshot
            // puts into it.
            Executor executor = new AppExecutors().diskIO;
            executor.execute(() -> mediaRepository.saveScreenshot(bitmap, result));
            return result;
        });


        privateCheckRequest = new MutableLiveData<>();
        privateFolderExists = Transformations.switchMap(privateCheckRequest, request -> {
            MediaManager mediaManager = repository.mediaManager;
            MutableLiveData<Boolean> result = new MutableLiveData<>();
            // The check looks for a VPrivate directory at the root of external storage and a
            // .config file inside it.
            File privateDir = new File(Environment.getExternalStorageDirectory(), "VPrivate");
            // A missing directory or config sets true at once on the calling thread; only when
            // .config exists does the import run on the media manager's disk executor, which
            // receives result to fill in.
            if (!privateDir.exists()) {
                result.setValue(true);
            } else {
                File configFile = new File(privateDir, ".config");
                if (!configFile.exists()) {
                    result.setValue(true);
                } else {
                    mediaManager.taskRunner.diskIO.execute(() -> mediaManager.importPrivateFiles(configFile, result));
                }
            }
            return result;
        });


        videoUpdateRequest = new MutableLiveData<>();
        videoUpdateResult = Transformations.switchMap(videoUpdateRequest, request -> {
            // Key is the video, value the private flag; an empty map passes null and false to
            // setVideoPrivate.
            VideoEntity videoEntity = null;
            boolean isPrivate = false;
            for (Map.Entry<VideoEntity, Boolean> entry : request.entrySet()) {
                videoEntity = entry.getKey();
                isPrivate = entry.getValue();
            }
            return repository.setVideoPrivate(videoEntity, isPrivate);
        });

        privateSortOrder = new MutableLiveData<>();
        privateVideos = Transformations.switchMap(privateSortOrder, order -> {
            MediaManager mediaManager = repository.mediaManager;
            // The order is appended with no default, so it must be a non-empty ORDER BY clause;
            // results refresh when the private table changes.
            SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT * FROM private ORDER BY " + order);
            PrivateVideoDaoImpl privateDao = (PrivateVideoDaoImpl) mediaManager.database.getPrivateDao();
            return privateDao.db.getInvalidationTracker().createLiveData(new String[]{"private"}, false, new QueryPrivateVideosCallable(privateDao, query));
        });
    }


    /**
     * Calls setVideoPrivate directly rather than through videoUpdateRequest, so each call gets its
     * own LiveData and videoUpdateResult does not change.
     */
    public LiveData<Boolean> updateVideo(VideoEntity videoEntity, boolean isPrivate) {
        return repository.setVideoPrivate(videoEntity, isPrivate);
    }


    /**
     * Parameters of the scan behind scanResult; suffixes is kept as the array passed in.
     */
    public static class QueryParams {
        public int minSizeMb;
        public String[] suffixes;
        public boolean scanHidden;

        public QueryParams(int minSizeMb, String[] suffixes, boolean scanHidden) {
            this.minSizeMb = minSizeMb;
            this.suffixes = suffixes;
            this.scanHidden = scanHidden;
        }
    }

}
