/*
 * Wraps a MediaDatabase and the application behind one process-wide instance. renameFolder and
 * deleteFolders each find a folder and its descendants by path prefix and gather their videos.
 * They then change files, Room rows and media store entries inside a Room transaction. Each
 * reports its outcome through MutableLiveData.postValue, which may be called from any thread.
 * collectFilePaths supplies the flat file lists handed to the media scanner. The work runs on the
 * calling thread.
 */
package app.media.scan;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;

import app.folder.dao.FolderDao;
import app.folder.dao.FolderDaoImpl;
import app.folder.dao.VideoDaoImpl;
import app.video.executor.AppExecutors;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Folder-level operations that keep the files on disk, the Room rows and the system media index in
 * step.
 */
public class FolderRepository {


    /**
     * volatile, so a thread that sees a non-null instance in the unlocked check also sees its
     * fields fully set.
     */
    public static volatile FolderRepository instance;
    /**
     * The application context, so the reference does not hold on to any screen.
     */
    public Application application;

    /**
     * Supplies the folder and video DAOs and runInTransaction.
     */
    public MediaDatabase database;

    public AppExecutors executors;

    public FolderRepository(Application application, MediaDatabase database) {
        this.application = application;
        this.database = database;
        executors = new AppExecutors();
    }


    /**
     * This is a lazy singleton. Only the first call's arguments are used; later calls return the
     * existing instance whatever they pass.
     */
    public static FolderRepository getInstance(Application application, MediaDatabase database) {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (FolderRepository.class) {
                if (instance == null) {
                    instance = new FolderRepository(
                            application,
                            database
                    );
                }
            }
        }
        return instance;
    }




    public void updateFolderIsNew(long folderId, boolean isNew){
        // Writes straight through the DAO on the calling thread, outside any transaction.
        database.getFolderDao().updateIsNew(folderId, isNew);
    }


    /**
     * Renames the folder on disk, then rewrites the stored paths of it, its nested folders and
     * their videos, and rescans the old and new file paths. Posts false without touching the
     * database if the folder is missing, the target name already exists, or renameTo fails.
     */
    public void renameFolder(FolderEntity folderEntity, String newTitle,MutableLiveData<Boolean> result) {
        File folderFile = new File(folderEntity.folderPath);
        // The target is a sibling of the folder: for /sdcard/Movies/A and newTitle B it is
        // /sdcard/Movies/B.
        File renamedFolderFile = new File(folderFile.getParent(), newTitle);

        // These stay empty and false unless the folder exists and the target name is free, which
        // sends control to the false branch below.
        String[] deleteNames = new String[0];
        boolean success = false;
        // Old file paths must be gathered before renameTo, because afterwards they no longer exist
        // on disk and the scanner needs them to drop stale index entries.
        if (folderFile.exists() && !renamedFolderFile.exists()) {
            List<String> filePaths = new ArrayList<>();
            // Fills filePaths and returns that same list, so deleteNames holds the absolute path
            // of every file under the old folder.
            List<String> allFilePaths = collectFilePaths(folderFile, filePaths);
            deleteNames = allFilePaths.toArray(new String[0]);
            // renameTo reports failure by returning false rather than throwing, for example across
            // storage volumes. The database is then left as it was.
            success = folderFile.renameTo(renamedFolderFile);
        }

        if (success) {
            String modifiedNewPath = renamedFolderFile.getPath();
            String modifiedNewName = renamedFolderFile.getName();
            // Copied into an effectively final local so the transaction lambda can capture it.
            String[] finalDeleteNames = deleteNames;
            // The folder and video updates share one transaction, so they are written together.
            database.runInTransaction(() -> {

                FolderDao folderDao = database.getFolderDao();
                String oldPath = folderEntity.folderPath;
                // The prefix match returns the folder itself plus every folder under it. For
                // example, /sdcard/Movies/A renamed to B turns /sdcard/Movies/A/x into
                // /sdcard/Movies/B/x.
                ArrayList<FolderEntity> folderList = (ArrayList<FolderEntity>) ((FolderDaoImpl)folderDao).getFoldersByPathPrefix(oldPath);

                ArrayList<VideoEntity> videoList = new ArrayList<>();


                for (FolderEntity fd : folderList) {
                    // LIKE also matches siblings such as A2 for A: keep A and what lies inside it.
                    if (!fd.folderPath.equals(oldPath) && !fd.folderPath.startsWith(oldPath + File.separator)) continue;
                    // Videos are looked up by folder id, not by path, so the lookup is unaffected
                    // by the path rewrite that follows for the same folder.
                    videoList.addAll(((VideoDaoImpl) database.getVideoDao()).getVideosByFolderId(fd.folderId));
                    // The renamed folder gets a new name and path; nested folders keep their names
                    // and only have the path prefix rewritten.
                    if (fd.folderId == folderEntity.folderId) {
                        ((FolderDaoImpl)database.getFolderDao()).updateNameAndPath(folderEntity.folderId,modifiedNewName,modifiedNewPath);
                    } else {
                        fd.folderPath = fd.folderPath.replace(folderEntity.folderPath,modifiedNewPath);
                        ((FolderDaoImpl)database.getFolderDao()).update(fd);
                    }
                }
                // Paths are changed in memory and written in one batch update below.
                for (VideoEntity videoEntity :videoList){
                    // Both the folder path and the full file path carry the old prefix. For
                    // example, /sdcard/Movies/A/x/v.mp4 becomes /sdcard/Movies/B/x/v.mp4.
                    videoEntity.folderPath = videoEntity.folderPath.replace(folderEntity.folderPath,modifiedNewPath);
                    videoEntity.videoPath = videoEntity.videoPath.replace(folderEntity.folderPath,modifiedNewPath);
                }
                VideoDaoImpl videoDao = (VideoDaoImpl)database.getVideoDao();
                // One batch update for all collected videos. It is an empty array when the folders
                // hold no videos.
                videoDao.updateVideos(videoList.toArray(new VideoEntity[0]));

                // Rescan the old paths so stale media entries go away, then index the renamed files.
                MediaScannerConnection.scanFile(application.getApplicationContext(), finalDeleteNames, null, null);

                Context context = application.getApplicationContext();

                List<String> filePaths = new ArrayList<>();
                // Collected again from the new location so the scanner indexes each file under its
                // new path.
                List<String> allFilePaths = collectFilePaths(renamedFolderFile, filePaths);
                String[] rePaths = allFilePaths.toArray(new String[0]);
                MediaScannerConnection.scanFile(context, rePaths, null, null);
                // Posted only after every database write and both scan requests in this block have
                // been issued.
                result.postValue(true);
            });
        } else {
            result.postValue(false);

        }
    }


    /**
     * Deletes each folder and every folder under its path: media store entries, video rows, video
     * files and thumbnails, then the folder rows. Posts true when done and false if anything
     * throws.
     */
    public void deleteFolders(Collection<FolderEntity> entities,MutableLiveData<Boolean> result) {
        database.runInTransaction(() -> {
            try {
                // May hold a video twice when a selected folder and one of its ancestors are both
                // in entities, since each selected entry collects its own subtree.
                ArrayList<VideoEntity> videoList = new ArrayList<>();
                // Keyed by path, so a folder reached through two selected entries, such as a
                // parent and its child, is deleted once.
                HashMap<String, FolderEntity> folderNames = new HashMap<>(16);

                // An empty entities collection deletes nothing and still posts true.
                for (FolderEntity folderEntity : entities) {
                    ArrayList<FolderEntity> folders = (ArrayList<FolderEntity>) ((FolderDaoImpl)database.getFolderDao()).getFoldersByPathPrefix(folderEntity.folderPath);
                    for (FolderEntity fd : folders) {
                        // LIKE also matches siblings such as A2 for A: keep A and what lies inside it.
                        if (!fd.folderPath.equals(folderEntity.folderPath) && !fd.folderPath.startsWith(folderEntity.folderPath + File.separator)) continue;
                        folderNames.put(fd.folderPath, fd);
                        videoList.addAll(((VideoDaoImpl)database.getVideoDao()).getVideosByFolderId(fd.folderId));
                    }
                }

                ContentResolver contentResolver = application.getApplicationContext().getContentResolver();
                for (VideoEntity videoEntity : videoList) {
                    // Concatenating with "" turns a null path into the text "null" instead of
                    // passing null as a selection argument.
                    String filePath = "" + videoEntity.videoPath;
                    // Removes the media store rows whose file path column equals filePath and
                    // returns how many matched. For a video listed twice, the second call finds no
                    // row, returns 0, and the video is not handled again.
                    int count = contentResolver.delete(
                            MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{filePath}
                    );
                    // Only videos the media store actually removed lose their row, file and
                    // thumbnail. The others stay in the database.
                    if (count > 0) {
                        database.getVideoDao().deleteVideos(videoEntity);
                        File videoFile = new File(videoEntity.videoPath);
                        // As with filePath, a null thumbnail path yields the name "null" instead
                        // of a NullPointerException.
                        File imgFile = new File("" + videoEntity.videoThumbnail);

                        if (videoFile.exists()) {
                            videoFile.delete();
                        }

                        if (imgFile.exists()) {
                            imgFile.delete();
                        }
                    }
                }
                // Folder rows are removed even when some of their videos were kept above.
                database.getFolderDao().delete(folderNames.values());
                result.postValue(true);
            } catch (Exception exception) {
                result.postValue(false);
                exception.printStackTrace();
            }
        });
    }


    /**
     * Depth-first walk that appends the absolute path of every file under directory to filePaths
     * and returns that same list. A file argument adds itself. A directory whose listFiles returns
     * null, or an empty directory, adds nothing.
     */
    public final List<String> collectFilePaths(File directory, List<String> filePaths) {
        // A path that does not exist is neither a file nor listable, so it adds nothing.
        if (directory.isFile()) {
            filePaths.add(directory.getAbsolutePath());
        } else {
            File[] files = directory.listFiles();
            if (files == null) {
                return filePaths;
            }
            // Recurses depth-first. Entries are visited in listFiles order, which File does not
            // guarantee to be sorted.
            for (File file : files) {
                collectFilePaths(file, filePaths);
            }
        }
        return filePaths;
    }

}
