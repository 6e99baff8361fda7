/*
 * Keeps the app's own video and folder tables in step with the device's MediaStore and manages
 * thumbnails for them. scanVideos queries MediaStore for .nomedia files and for video files
 * matching the selection from buildSelection, then compares each hit with the stored rows: new
 * videos are inserted, known ones are updated, and rows not seen again are deleted along with
 * their thumbnail files. updateFolder links each scanned video to a folder row, creating or
 * refreshing it, and marks that folder as still in use. For every scanned video a task on the
 * networkIO executor fills in zero duration, width or height and writes a WebP frame, which may
 * also become the folder cover. deleteVideos and renameVideo change files, MediaStore and rows for
 * single user actions and report through the LiveData passed in.
 */
package app.media.scan;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.video.model.TextPair;
import app.video.executor.AppExecutors;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import androidx.lifecycle.MutableLiveData;

import app.util.VideoFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * A single instance is shared through getInstance; its database and executors are used by the scan
 * thread and by the per-video background tasks at the same time.
 */
public class VideoScanner {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    public static volatile VideoScanner instance;
    public Application application;
    public MediaDatabase database;
    /**
     * diskIO runs the scan and the table wipe; networkIO runs the per-video metadata and thumbnail
     * tasks queued during a scan.
     */
    public AppExecutors executors;

    /**
     * Each construction makes its own AppExecutors; getInstance makes sure that path builds only
     * one scanner.
     */
    public VideoScanner(Application application, MediaDatabase database) {
        this.application = application;
        this.database = database;
        this.executors = new AppExecutors();
    }

    /**
     * Once an instance exists, the application and database passed on later calls are ignored and
     * the first scanner is returned.
     */
    public static VideoScanner getInstance(Application application, MediaDatabase database) {
        if (instance == null) {
            synchronized (VideoScanner.class) {
                if (instance == null) {
                    instance = new VideoScanner(application, database);
                }
            }
        }
        return instance;
    }

    /**
     * Save videos to database
     *
     * @param videos Video entity array
     */
    public void saveVideos(VideoEntity[] videos) {
        // The whole array is written in one transaction, so either all rows are updated or none
        // are.
        database.runInTransaction(() -> database.getVideoDao().updateVideos(videos));
    }

    /**
     * Scan videos from device
     * If videoSuffix is empty, this will clear all videos and folders
     *
     * @param storageSize Filtering videos by size
     * @param videoSuffix Filtering videos by suffix
     * @param scanHiddenVideo scan hidden videos
     * @return LiveData publish result
     */
    public synchronized LiveData<Boolean> scanVideos(int storageSize, String[] videoSuffix, boolean scanHiddenVideo) {
        // Returned at once and filled later from the disk thread with postValue; scanVideos only
        // ever posts true, and posts nothing if the background work throws.
        MutableLiveData<Boolean> res = new MutableLiveData<>();
        // A null filter falls back to nine default extensions, while an empty array means clear
        // everything. The method lock is held only while building the selection and queuing work;
        // the scan itself runs later on diskIO, outside the lock.
        if (videoSuffix == null) {
            videoSuffix = new String[]{ ".mp4", ".flv", ".vob", ".mkv", ".avi", ".rmvb", ".mov", ".f4v", ".wmv" };
        } else if (videoSuffix.length == 0) {
            // Folders are deleted before videos, true is posted, and the method returns without
            // querying MediaStore.
            executors.diskIO.execute(() -> {
                database.getFolderDao().deleteAll();
                database.getVideoDao().deleteAll();
                res.postValue(true);
            });
            return res;
        }
        // Built on the calling thread; for storageSize 2 and {".mp4", ".mkv"} it gives "(_data
        // LIKE '%.mp4' OR _data LIKE '%.mkv') AND _size >= 2097152".
        String selection = buildSelection(storageSize, videoSuffix);
        executors.diskIO.execute(() -> {
            // Start time for the elapsed-time log written once the scan has finished.
            final long start = System.currentTimeMillis();

            //Find .nomedia folder
            Map<String, TextPair> nomediaFolders = new HashMap<>(16);
            // Declared outside the try so the finally block can close it even if reading a row
            // throws.
            Cursor cursorNoMedia = null;
            try {
                // Asks for file rows that have no media type and whose title contains ".nomedia";
                // the pattern is passed as a bound argument rather than spliced into the SQL.
                cursorNoMedia = application.getApplicationContext().getContentResolver().query(
                        MediaStore.Files.getContentUri("external"),
                        new String[]{MediaStore.Files.FileColumns.DATA},
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + " AND " + MediaStore.Files.FileColumns.TITLE + " LIKE ?",
                        new String[]{"%.nomedia%"},
                        null
                );
                // An empty or failed query leaves the map empty, so no video is excluded by
                // .nomedia.
                if (cursorNoMedia != null && cursorNoMedia.moveToFirst()) {
                    nomediaFolders.clear();
                    do {
                        String p = cursorNoMedia.getString(cursorNoMedia.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (p != null) {
                            // Each entry is keyed by the .nomedia path and holds that file's
                            // parent folder and its own path.
                            nomediaFolders.put(p, new TextPair(new File(p).getParent(), p));
                        }
                    } while (cursorNoMedia.moveToNext());
                    if (!cursorNoMedia.isClosed()) {
                        cursorNoMedia.close();
                    }
                }
            } finally {
                if (cursorNoMedia != null) {
                    cursorNoMedia.close();
                }
            }

            //Scanning video files
            Cursor cursor = application.getApplicationContext().getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{
                            MediaStore.Files.FileColumns._ID,
                            MediaStore.Files.FileColumns.SIZE,
                            MediaStore.Files.FileColumns.DATE_MODIFIED,
                            MediaStore.Files.FileColumns.DURATION,
                            MediaStore.Files.FileColumns.TITLE,
                            MediaStore.Files.FileColumns.WIDTH,
                            MediaStore.Files.FileColumns.HEIGHT,
                            MediaStore.Files.FileColumns.DATA
                    },
                    selection,
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
            );

            // Thumbnails live under the app's external Pictures directory; mkdir creates only the
            // last level and its result is not checked, and each background task checks again.
            File thumbnailPath = new File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "thumbnail");
            if (!thumbnailPath.exists()) {
                thumbnailPath.mkdir();
            }

            //Videos left in this map were not found by the scan and get removed from the database
            Map<String, VideoEntity> removeVideos = new HashMap<>(16);
            // Stored videos keyed by videoPath; if two rows share a path, only the last one read
            // stays in the map.
            for (VideoEntity e : (database.getVideoDao().getAllVideos())) {
                removeVideos.put(e.videoPath, e);
            }

            //Folders left in this map after the scan get deleted
            Map<String, FolderEntity> staleFolders = new HashMap<>(16);
            // Stored folders keyed by folderPath; updateFolder removes every folder it finds for a
            // scanned video.
            for (FolderEntity e : (database.getFolderDao().getAll())) {
                staleFolders.put(e.folderPath, e);
            }

            // If the query fails and returns null, nothing is inserted or deleted, but true is
            // still posted at the end.
            if (cursor != null) {
                // An empty result means no video on the device matches, so the else branch deletes
                // every stored video and folder.
                if (cursor.moveToFirst()) {
                    do {
                        final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        final File file = new File(name);
                        String folderPath = file.getParent();
                        // A row is kept only if the file is still on disk, its path has no "/."
                        // segment (a hidden file or folder) unless scanHiddenVideo is set, and no
                        // .nomedia pair matches. Filtered rows never leave removeVideos or
                        // staleFolders, so their stored rows are deleted. containsValue walks
                        // every .nomedia entry for each video.
                        if (file.exists() && (scanHiddenVideo || !name.contains("/.")) && !nomediaFolders.containsValue(new TextPair(folderPath, name))) {
                            // MediaStore reports DATE_MODIFIED in seconds, and this same value is
                            // what gets compared with folder dates.
                            final long modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                            final String title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                            // An empty title falls back to the file name, e.g.
                            // "/sdcard/Movies/a.mp4" becomes "a.mp4".
                            String videoName = !TextUtils.isEmpty(title) ? title : file.getName();
                            // Looking up the path decides between inserting a new row and
                            // refreshing an existing one.
                            VideoEntity video = removeVideos.get(name);
                            if (video == null) {
                                //Insert the video into the database
                                final long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                                // MediaStore may report 0 for duration, width or height; the
                                // background task below reads those values from the file itself.
                                final long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION));
                                final int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
                                final int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
                                VideoEntity v = new VideoEntity(
                                        size,
                                        modified,
                                        duration,
                                        width,
                                        height,
                                        videoName,
                                        "",
                                        name,
                                        folderPath
                                );
                                // Called before the insert so v.folderId is already set in the row
                                // that gets written; it also removes the folder from staleFolders.
                                updateFolder(staleFolders, v);
                                // The generated row id is copied back because the thumbnail file
                                // name and the later update in the background task both depend on
                                // it.
                                long id = database.getVideoDao().insertVideo(v);
                                v.videoId = id;
                                //Fill in missing metadata and generate thumbnail
                                executors.networkIO.execute(() -> {
                                    // The directory is checked again because this task runs later
                                    // and the directory may not exist by then.
                                    File thumbnailDir = new File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "thumbnail");
                                    if (!thumbnailDir.exists()) {
                                        thumbnailDir.mkdir();
                                    }
                                    // The failure counter is raised in the catch below, so a video
                                    // that has failed three times is skipped.
                                    if (v.thumbnailErrorCount > 2) {
                                        return;
                                    }
                                    // Set by any step that changed a field, so a task that found
                                    // nothing to do writes nothing.
                                    boolean update = false;
                                    // Opened lazily the first time any step needs it, then shared
                                    // by the later steps and released on both the success and the
                                    // failure path.
                                    FFmpegMediaMetadataRetriever mmr = null;
                                    try {
                                        // A zero duration is read from the file; an empty result
                                        // stays 0, and a non-numeric value throws
                                        // NumberFormatException, which the catch counts as a
                                        // failure.
                                        if (v.videoDuration == 0) {
                                            mmr = new FFmpegMediaMetadataRetriever();
                                            mmr.setDataSource(v.videoPath);
                                            String d = mmr.extractMetadata("duration");
                                            v.videoDuration = !TextUtils.isEmpty(d) ? Long.parseLong(d) : 0;
                                            update = true;
                                        }

                                        if (v.videoWidth == 0) {
                                            if (mmr == null) {
                                                mmr = new FFmpegMediaMetadataRetriever();
                                                mmr.setDataSource(v.videoPath);
                                            }
                                            String w = mmr.extractMetadata("video_width");
                                            // The same lazy-open pattern applies to width and
                                            // height; update is set even when the value read is
                                            // still 0.
                                            v.videoWidth = TextUtils.isEmpty(w) ? 0 : Integer.parseInt(w);
                                            update = true;
                                        }

                                        if (v.videoHeight == 0) {
                                            if (mmr == null) {
                                                mmr = new FFmpegMediaMetadataRetriever();
                                                mmr.setDataSource(v.videoPath);
                                            }
                                            String h = mmr.extractMetadata("video_height");
                                            v.videoHeight = TextUtils.isEmpty(h) ? 0 : Integer.parseInt(h);
                                            update = true;
                                        }

                                        //Extract video frame
                                        String savePath = thumbnailDir.getPath() + File.separator + "thumb_" + v.videoId;
                                        File thumbnailFile = new File(savePath);
                                        // Whether this file exists decides if a frame is
                                        // extracted, so deleting thumb_<id> (for example thumb_42)
                                        // makes the next scan create it again; the name has no
                                        // extension even though the content is WebP.
                                        if (!thumbnailFile.exists()) {
                                            if (mmr == null) {
                                                mmr = new FFmpegMediaMetadataRetriever();
                                                mmr.setDataSource(v.videoPath);
                                            }
                                            // The rotate tag is given in degrees, e.g. "90"; the
                                            // frame size below is computed from the unrotated
                                            // width and height.
                                            String rotation = mmr.extractMetadata("rotate");
                                            // Frame time is in microseconds. Clips under 5000 ms
                                            // pass -1 instead of the 3 s mark (3000000). Width is
                                            // fixed at 480 and height keeps the aspect ratio, e.g.
                                            // 1920x1080 gives 480 * 1080 / 1920 = 270; an unknown
                                            // width asks for 270.
                                            Bitmap bitmap = mmr.getScaledFrameAtTime(v.videoDuration < 5000 ? -1 : 3000000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC, 480, v.videoWidth == 0 ? 270 : (480 * v.videoHeight) / v.videoWidth);
                                            // A null frame leaves the thumbnail unset and the file
                                            // missing, so the next scan tries again.
                                            if (bitmap != null) {
                                                if (!TextUtils.isEmpty(rotation)) {
                                                    Matrix matrix = new Matrix();
                                                    matrix.postRotate(Integer.parseInt(rotation));
                                                    // Rotating with the matrix swaps the sides for 90 or
                                                    // 270 degrees, so a 480x270 frame with rotate 90
                                                    // becomes 270x480.
                                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                                }
                                                // try-with-resources closes the stream even if
                                                // compress throws; a write error reaches the outer
                                                // catch and counts as a failure.
                                                try (FileOutputStream stream = new FileOutputStream(thumbnailFile)) {
                                                    bitmap.compress(Bitmap.CompressFormat.WEBP, 85, stream);
                                                    stream.flush();
                                                }
                                                // The path is stored only after the file has been
                                                // written, so a row never points to a thumbnail that
                                                // was never saved.
                                                v.videoThumbnail = savePath;
                                                update = true;
                                            }
                                        }
                                        if (update) {
                                            // The video row and the folder cover change together
                                            // in one transaction so the folder never points to a
                                            // thumbnail whose row was not saved.
                                            database.runInTransaction(() -> {
                                                //Update video
                                                database.getVideoDao().updateVideos(v);
                                                FolderEntity folder = database.getFolderDao().getFolderById(v.folderId);
                                                // The cover moves to this video only if it is at
                                                // least as recent as the folder's date: a folder at
                                                // 1700 takes the cover of a 1700 video but not of a
                                                // 1600 one.
                                                if (folder != null && folder.dateModified <= v.dateModified) {
                                                    folder.folderCover = v.videoThumbnail;
                                                    database.getFolderDao().update(folder);
                                                }
                                            });
                                        }
                                        if (mmr != null) {
                                            // Released here on success; the catch releases it
                                            // separately because a throw skips this line.
                                            mmr.release();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // The raised count is saved to the row so the skip at the
                                        // top of the task also holds on later scans.
                                        v.thumbnailErrorCount = v.thumbnailErrorCount + 1;
                                        database.getVideoDao().updateVideos(v);
                                        if (mmr != null) {
                                            mmr.release();
                                        }
                                    }
                                });
                            } else {
                                //Remove video from delete list
                                removeVideos.remove(video.videoPath);

                                //The record exists in the table, check if the data needs to be updated
                                boolean change = false;
                                // Seconds from MediaStore are compared with the stored value, so
                                // any touch of the file marks the row as changed.
                                if (video.dateModified != modified) {
                                    video.dateModified = modified;
                                    change = true;
                                }
                                // TextUtils.equals treats two nulls as equal and a null and a
                                // non-null as different.
                                if (!TextUtils.equals(video.videoTitle, videoName)) {
                                    video.videoTitle = videoName;
                                    change = true;
                                }
                                // The stored folder is refreshed when it differs from the parent
                                // of the scanned path.
                                if (!TextUtils.equals(video.folderPath, folderPath)) {
                                    video.videoPath = name;
                                    video.folderPath = folderPath;
                                    change = true;
                                }
                                //Update folder
                                updateFolder(staleFolders, video);

                                // The row is written only when a field actually changed; folder
                                // bookkeeping happens either way.
                                if (change) {
                                    //Update video record
                                    database.getVideoDao().updateVideos(video);
                                }

                                //Update frame
                                executors.networkIO.execute(() -> {
                                    // This task runs for every known video on every scan, but does
                                    // real work only if a size or duration is 0 or the thumbnail
                                    // file is missing; otherwise it writes nothing.
                                    File thumbnailDir = new File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "thumbnail");
                                    if (!thumbnailDir.exists()) {
                                        thumbnailDir.mkdir();
                                    }
                                    // Same rule as for new videos: three recorded failures stop
                                    // any further attempts.
                                    if (video.thumbnailErrorCount > 2) {
                                        return;
                                    }
                                    boolean update = false;
                                    FFmpegMediaMetadataRetriever mmr = null;
                                    try {
                                        // This block and the ones after it repeat the new-video
                                        // task above, applied to the stored entity.
                                        if (video.videoDuration == 0) {
                                            mmr = new FFmpegMediaMetadataRetriever();
                                            mmr.setDataSource(video.videoPath);
                                            String d = mmr.extractMetadata("duration");
                                            video.videoDuration = !TextUtils.isEmpty(d) ? Long.parseLong(d) : 0;
                                            update = true;
                                        }

                                        if (video.videoWidth == 0) {
                                            if (mmr == null) {
                                                mmr = new FFmpegMediaMetadataRetriever();
                                                mmr.setDataSource(video.videoPath);
                                            }
                                            String w = mmr.extractMetadata("video_width");
                                            video.videoWidth = TextUtils.isEmpty(w) ? 0 : Integer.parseInt(w);
                                            update = true;
                                        }

                                        if (video.videoHeight == 0) {
                                            if (mmr == null) {
                                                mmr = new FFmpegMediaMetadataRetriever();
                                                mmr.setDataSource(video.videoPath);
                                            }
                                            String h = mmr.extractMetadata("video_height");
                                            video.videoHeight = TextUtils.isEmpty(h) ? 0 : Integer.parseInt(h);
                                            update = true;
                                        }

                                        //Extract video frame
                                        String savePath = thumbnailDir.getPath() + File.separator + "thumb_" + video.videoId;
                                        File thumbnailFile = new File(savePath);
                                        // A stored video whose thumbnail file was deleted gets a
                                        // new one here.
                                        if (!thumbnailFile.exists()) {
                                            if (mmr == null) {
                                                mmr = new FFmpegMediaMetadataRetriever();
                                                mmr.setDataSource(video.videoPath);
                                            }
                                            String rotation = mmr.extractMetadata("rotate");
                                            // For a portrait 720x1280 clip the requested height is
                                            // 480 * 1280 / 720 = 853, because integer division
                                            // drops the .33.
                                            Bitmap bitmap = mmr.getScaledFrameAtTime(video.videoDuration < 5000 ? -1 : 3000000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC, 480, video.videoWidth == 0 ? 270 : (480 * video.videoHeight) / video.videoWidth);
                                            if (bitmap != null) {
                                                if (!TextUtils.isEmpty(rotation)) {
                                                    Matrix matrix = new Matrix();
                                                    matrix.postRotate(Integer.parseInt(rotation));
                                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                                }
                                                try (FileOutputStream stream = new FileOutputStream(thumbnailFile)) {
                                                    bitmap.compress(Bitmap.CompressFormat.WEBP, 85, stream);
                                                    stream.flush();
                                                }
                                                video.videoThumbnail = savePath;
                                                update = true;
                                            }
                                        }
                                        // Only rows that gained metadata or a new thumbnail are
                                        // written, which keeps repeated scans cheap.
                                        if (update) {
                                            database.runInTransaction(() -> {
                                                //Update video
                                                database.getVideoDao().updateVideos(video);
                                                FolderEntity folder = database.getFolderDao().getFolderById(video.folderId);
                                                if (folder != null && folder.dateModified <= video.dateModified) {
                                                    folder.folderCover = video.videoThumbnail;
                                                    database.getFolderDao().update(folder);
                                                }
                                            });
                                        }
                                        if (mmr != null) {
                                            mmr.release();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // The count is persisted so the early return above keeps
                                        // skipping this file on later scans.
                                        video.thumbnailErrorCount = video.thumbnailErrorCount + 1;
                                        database.getVideoDao().updateVideos(video);
                                        if (mmr != null) {
                                            mmr.release();
                                        }
                                    }
                                });
                            }
                        }
                    } while (cursor.moveToNext());
                    // Rows still in the map were neither seen on the device nor kept by the
                    // filters, so they are deleted together with their thumbnails.
                    if (!removeVideos.isEmpty()) {
                        //Delete videos from database
                        database.getVideoDao().deleteVideoCollection(removeVideos.values());
                        for (VideoEntity e : removeVideos.values()) {
                            // Prefixing "" keeps a null thumbnail from making the File constructor
                            // throw.
                            File file = new File("" + e.videoThumbnail);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // Folders still here did not receive any kept video in this scan.
                    if (!staleFolders.isEmpty()) {
                        database.getFolderDao().delete(staleFolders.values());
                    }

                    //Reset folder status
                    List<VideoEntity> videos = database.getVideoDao().getAllVideos();
                    // Maps each folder path to whether it holds a new video; once a folder is true
                    // it is not checked again. For videos old, new, old the value goes false,
                    // true, then stays true.
                    Map<String, Boolean> map = new HashMap<>(16);
                    for (VideoEntity video : videos) {
                        Boolean isNew = map.get(video.folderPath);
                        if (isNew == null || !isNew) {
                            map.put(video.folderPath, VideoFileUtils.isNewVideo(video));
                        }
                    }
                    for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                        // One update per folder path; folders with no stored video are not in the
                        // map and keep their old flag.
                        database.getFolderDao().updateIsNew(entry.getValue(), entry.getKey());
                    }
                    // Called after every insert and delete so the recount sees the final rows;
                    // this branch is the only one that does it.
                    database.getFolderDao().updateVideoCounts();

                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    // With no matching rows every stored video and folder is left in the maps and
                    // removed; this branch skips the isNew reset and the recount.
                    if (!removeVideos.isEmpty()) {
                        //Delete videos from database
                        database.getVideoDao().deleteVideoCollection(removeVideos.values());
                        for (VideoEntity e : removeVideos.values()) {
                            File file = new File("" + e.videoThumbnail);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    if (!staleFolders.isEmpty()) {
                        database.getFolderDao().delete(staleFolders.values());
                    }
                    // Closes the cursor on the empty-result path.
                    cursor.close();
                }
            }

            // Posted once the scan thread is done; the thumbnail tasks queued above may still be
            // running, so observers can see true before every thumbnail exists.
            res.postValue(true);
            // Logs the scan time in milliseconds, not counting the background thumbnail tasks.
            Log.i("Media", (System.currentTimeMillis() - start) + "ms");
        });
        return res;
    }

    /**
     * Delete videos
     *
     * @param videos Delete video details collection
     * @param res Execute result
     */
    public void deleteVideos(Collection<VideoEntity> videos, MutableLiveData<Boolean> res) {
        // The MediaStore deletes, row deletes and file deletes for all videos run inside one
        // database transaction.
        database.runInTransaction(() -> {
            try {
                for (VideoEntity v : videos) {
                    // Deletes the MediaStore entry whose path equals the video's path; the row and
                    // files are removed only if the provider reports at least one deleted row, so
                    // a video MediaStore no longer knows about is kept.
                    int result = application.getContentResolver().delete(
                            MediaStore.Files.getContentUri("external"),
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{v.videoPath + ""}
                    );
                    // Both the video file and its thumbnail are deleted only after MediaStore
                    // agrees.
                    if (result > 0) {
                        database.getVideoDao().deleteVideos(new VideoEntity[]{ v });
                        File f = new File(v.videoPath);
                        // As in the scan, the "" prefix turns a null thumbnail into a path instead
                        // of making the File constructor throw.
                        File f1 = new File("" + v.videoThumbnail);
                        if (f.exists()) {
                            f.delete();
                        }
                        if (f1.exists()) {
                            f1.delete();
                        }
                    }
                }
                // Recounts once after the loop rather than once per video.
                database.getFolderDao().updateVideoCounts();
                res.postValue(true);
            } catch (Exception e) {
                // Any exception posts false, but files removed in earlier iterations stay deleted.
                res.postValue(false);
                e.printStackTrace();
            }
        });
    }

    /**
     * minSizeMb is a minimum size in megabytes; zero or less adds no size filter.
     */
    public final String buildSelection(int minSizeMb, String[] suffixes) {
        // Joins one LIKE clause per suffix with OR inside parentheses so the size condition
        // applies to the whole group.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < suffixes.length; i++) {
            if (i != 0) {
                builder.append(" OR ");
            } else {
                builder.append("(");
            }
            // The suffix is placed directly in the SQL text and matches paths ending with it;
            // SQLite's LIKE ignores ASCII case, so ".mp4" also matches ".MP4".
            builder.append(MediaStore.Files.FileColumns.DATA)
                    .append(" LIKE '%")
                    .append(suffixes[i])
                    .append("'");
        }
        // Closes the parenthesis opened for the first suffix.
        builder.append(")");

        // Megabytes become bytes, e.g. 10 gives _size >= 10485760.
        if (minSizeMb > 0) {
            builder.append(" AND ");
            builder.append(MediaStore.Files.FileColumns.SIZE)
                    .append(" >= ")
                    .append(minSizeMb * 1024 * 1024);
        }
        return builder.toString();
    }

    public void renameVideo(VideoEntity v, String newName, MutableLiveData<Boolean> res) {
        String oldPath = v.videoPath;
        // The extension keeps its dot and comes from the last dot, so "a.b.mp4" keeps ".mp4"; the
        // path must contain a dot or substring throws.
        String suffix = oldPath.substring(oldPath.lastIndexOf("."));
        File source = new File(v.videoPath);
        // The new name stays in the same directory, so the folder row and folderPath need no
        // change.
        File target = new File(source.getParentFile(), newName + suffix);
        boolean renamed = false;
        // The rename is tried only when the source exists and the target name is free, so an
        // existing file is never overwritten.
        if (source.exists() && !target.exists()) {
            renamed = source.renameTo(target);
        }
        if (renamed) {
            String p = target.getPath();
            // Both paths are scanned so MediaStore adds the new file and drops the old one; the
            // callback runs once per path.
            MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{p, v.videoPath}, null, (path, uri) -> {
                // Only the new path's callback renames the row and reports.
                if (!p.equals(path)) return;
                // Only the title and path are updated; res is posted only when MediaStore reports
                // the new path.
                database.getVideoDao().updateTitleAndPath(v.videoId, newName, p);
                res.postValue(true);
            });
        } else {
            // False covers a missing source, a taken target name or a failed renameTo.
            res.postValue(false);
        }
    }

    public final void updateFolder(Map<String, FolderEntity> staleFolders, VideoEntity v) {
        // Folders are matched by their exact path string.
        FolderEntity folder = database.getFolderDao().getFolderByPath(v.folderPath);
        if (folder == null) {
            File f = new File(v.folderPath);
            // If the folder is gone from disk, no row is created and v.folderId is left as it was.
            if (!f.exists()) {
                return;
            }
            //Insert folder
            folder = new FolderEntity(v.dateModified, f.getName(), v.folderPath);
            // The cover is set only if the video already has a thumbnail path; otherwise the
            // background thumbnail task sets it later.
            if (folder.dateModified <= v.dateModified && !TextUtils.isEmpty(v.videoThumbnail)) {
                folder.folderCover = v.videoThumbnail;
            }
            // The generated id links the video to the new folder.
            v.folderId = database.getFolderDao().insert(folder);
        } else {
            // Marks the folder as still in use so the end of the scan keeps it.
            if (!staleFolders.isEmpty()) {
                staleFolders.remove(folder.folderPath);
            }
            v.folderId = folder.folderId;
            boolean update = false;
            // Only a newer video moves the folder's date and cover: a folder at 1600 with a 1700
            // video becomes 1700, while a 1500 video changes nothing.
            if (folder.dateModified < v.dateModified) {
                folder.dateModified = v.dateModified;
                update = true;
                if (!TextUtils.isEmpty(v.videoThumbnail)) {
                    folder.folderCover = v.videoThumbnail;
                }
            }
            // The folder row is written only when its date moved forward.
            if (update) {
                database.getFolderDao().update(folder);
            }
        }
    }
}
