/*
 * Keeps a private vault of videos in step with the Room tables: it rebuilds rows from a saved path
 * map, moves one video into or out of the VPrivate folder, and deletes vault videos in bulk. Each
 * operation parses a JSON object mapping original path to vault path through a Moshi adapter
 * wrapped so that unparseable input gives null instead of throwing, then updates the private,
 * video and folder tables and reports success through a MutableLiveData<Boolean> via postValue.
 * One lazily created instance holds the application, the database and an AppExecutors whose
 * networkIO runs thumbnail and metadata extraction for imported videos. The methods block on file
 * and database work; MediaRepository calls setVideoPrivate on diskIO.
 */
package app.media.scan;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import app.folder.dao.FolderDaoImpl;
import app.folder.dao.PrivateVideoDaoImpl;
import app.folder.dao.VideoDaoImpl;
import app.util.VideoFileUtils;
import app.video.executor.AppExecutors;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import androidx.lifecycle.MutableLiveData;

import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaManager {
    /**
     * Volatile so the unsynchronized first check in getInstance never sees a half-built object.
     */
    public static volatile MediaManager instance;
    public Application application;
    public MediaDatabase database;
    public AppExecutors taskRunner;

    public MediaManager(Application application, MediaDatabase mediaDatabase) {
        this.application = application;
        this.database = mediaDatabase;
        this.taskRunner = new AppExecutors();
    }

    /**
     * Double-checked locking: the first caller's application and database are kept, and later
     * calls return that instance and ignore their arguments.
     */
    public static MediaManager getInstance(Application application, MediaDatabase mediaDatabase) {
        if (null == instance) {
            synchronized (MediaManager.class) {
                if (null == instance) {
                    instance = new MediaManager(application, mediaDatabase);
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds private-video rows from a JSON file mapping original path to vault path, one entry
     * at a time. The result is always true: an empty or null map returns early with true, and any
     * exception, including a missing file, is printed by the outer catch and then falls through to
     * the final postValue(true). Thumbnails are produced later on networkIO, so true can be posted
     * before they exist.
     */
    public void importPrivateFiles(File privateLogFile, MutableLiveData<Boolean> result) {
        try {
            Moshi.Builder b = new Moshi.Builder();
            // The null fallback makes a malformed file parse to null, which the check below treats
            // as nothing to import.
            b.add(new MapAdapterFactory(Map.class, null));
            Moshi moshi = b.build();
            Type type = Map.class;
            JsonAdapter<Map<String, String>> jsonAdapter = moshi.adapter(type);
            Source source = Okio.source(privateLogFile);
            Map<String,String> fileMap = jsonAdapter.fromJson(Okio.buffer(source));
            if (fileMap == null || fileMap.isEmpty()) {
                result.postValue(true);
                return;
            }

            Iterator<Map.Entry<String, String>> it = fileMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                File originalFile = new File(entry.getKey());
                File encryptFile = new File(entry.getValue());
                // Entries whose vault file no longer exists are skipped, so stale map entries do
                // no harm.
                if (!encryptFile.exists()) {
                    continue;
                }

                PrivateVideoDaoImpl privateDao = (PrivateVideoDaoImpl) database.getPrivateDao();
                // A vault path already recorded in the private table is skipped, so running the
                // import twice does not create duplicate rows.
                PrivateVideoEntity privateVideo = privateDao.findByPrivatePath(entry.getValue());
                if (privateVideo != null) {
                    continue;
                }

                FolderDaoImpl folderDao = (FolderDaoImpl) database.getFolderDao();
                long folderId;
                String fileDir = originalFile.getParent();
                // The folder is looked up by the original parent path. A missing folder is created
                // with the vault file's modification time in seconds; an existing one only has its
                // date moved forward, e.g. a stored 1000 and a file modified at 1,200,000 ms gives
                // 1200, which is at least 1000, so the folder is updated to 1200.
                FolderEntity folderEntity = folderDao.getFolderByPath(fileDir);
                if (folderEntity == null) {
                    folderEntity = new FolderEntity(encryptFile.lastModified() / 1000, originalFile.getParentFile().getName(), originalFile.getParent());
                    folderId = ((FolderDaoImpl) database.getFolderDao()).insert(folderEntity);
                } else {
                    folderId = folderEntity.folderId;
                    if (folderEntity.dateModified <= encryptFile.lastModified() / 1000) {
                        folderEntity.dateModified = encryptFile.lastModified() / 1000;
                        ((FolderDaoImpl) database.getFolderDao()).update(folderEntity);
                    }
                }

                privateVideo = new PrivateVideoEntity();
                privateVideo.videoSize = encryptFile.length();
                privateVideo.dateModified = encryptFile.lastModified() / 1000;
                // The title is the name before its last dot, e.g. "clip.v2.mp4" gives "clip.v2"; a
                // name with no dot makes substring throw, which the outer catch handles and which
                // ends the loop for the remaining entries.
                privateVideo.videoTitle = originalFile.getName().substring(0, originalFile.getName().lastIndexOf("."));
                privateVideo.videoPath = originalFile.getPath();
                privateVideo.folderId = folderId;
                privateVideo.folderPath = originalFile.getParent();
                privateVideo.videoPrivatePath = encryptFile.getPath();
                privateVideo.videoIsPrivate = true;
                // insert returns the new row id; it is stored on the entity because the thumbnail
                // file name below is built from it.
                privateVideo.videoId = ((PrivateVideoDaoImpl) database.getPrivateDao()).insert(privateVideo);

                PrivateVideoEntity finalPrivateVideo = privateVideo;
                // The entity is handed to networkIO, so the loop continues and the import finishes
                // without waiting for metadata or thumbnails.
                taskRunner.networkIO.execute(() -> {
                    File picture = new File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "thumbnail");
                    if (!picture.exists()) {
                        picture.mkdir();
                    }

                    // A failure count above 2 stops any further extraction attempt for this video.
                    if (finalPrivateVideo.thumbnailErrorCount > 2) return;

                    // One retriever is opened by whichever step first needs it and shared by the
                    // later steps, so each file is opened at most once per run.
                    FFmpegMediaMetadataRetriever ffmpeg = null;
                    try {
                        boolean update = false;
                        if (finalPrivateVideo.videoDuration == 0) {
                            ffmpeg = new FFmpegMediaMetadataRetriever();
                            ffmpeg.setDataSource(finalPrivateVideo.videoPrivatePath);
                            String metadata = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
                            // Duration is read as a millisecond string; missing metadata leaves 0,
                            // while a non-numeric value throws into the catch below.
                            finalPrivateVideo.videoDuration = !TextUtils.isEmpty(metadata) ? Long.parseLong(metadata) : 0;
                            update = true;
                        }

                        if (finalPrivateVideo.videoWidth == 0) {
                            if (ffmpeg == null) {
                                ffmpeg = new FFmpegMediaMetadataRetriever();
                                ffmpeg.setDataSource(finalPrivateVideo.videoPrivatePath);
                            }
                            String metadata = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            finalPrivateVideo.videoWidth = TextUtils.isEmpty(metadata) ? 0 : Integer.parseInt(metadata);
                            update = true;
                        }

                        if (finalPrivateVideo.videoHeight == 0) {
                            if (ffmpeg == null) {
                                ffmpeg = new FFmpegMediaMetadataRetriever();
                                ffmpeg.setDataSource(finalPrivateVideo.videoPrivatePath);
                            }
                            String metadata = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            finalPrivateVideo.videoHeight = TextUtils.isEmpty(metadata) ? 0 : Integer.parseInt(metadata);
                            update = true;
                        }

                        String fileName = picture.getPath() + File.separator + "private_" + finalPrivateVideo.videoId;
                        File imageFile = new File(fileName);
                        if (!imageFile.exists()) {
                            if (ffmpeg == null) {
                                ffmpeg = new FFmpegMediaMetadataRetriever();
                                ffmpeg.setDataSource(finalPrivateVideo.videoPrivatePath);
                            }

                            // A square frame counts as landscape.
                            boolean isLandscape = finalPrivateVideo.videoWidth >= finalPrivateVideo.videoHeight;
                            // Clips shorter than 5000 ms ask for time -1; longer ones ask for the
                            // sync frame nearest 3,000,000 µs, that is 3 s in. The target box is
                            // 480x270 for landscape and 270x480 for portrait.
                            Bitmap bitmap = ffmpeg.getScaledFrameAtTime(finalPrivateVideo.videoDuration < 5000 ? -1 : 3000000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC, isLandscape ? 480 : 270, isLandscape ? 270 : 480);
                            if (bitmap != null) {
                                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                                    // Written as JPEG at quality 85 under a name with no
                                    // extension, "private_" plus the row id.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                                    fos.flush();
                                }
                                finalPrivateVideo.videoThumbnail = fileName;
                                update = true;
                            }
                        }

                        // Saved only when some field was filled in or a thumbnail written. The
                        // folder cover becomes this thumbnail when the folder's date is not newer
                        // than the video's, so the most recently modified video supplies the
                        // cover.
                        if (update) {
                            database.runInTransaction(() -> {
                                ((PrivateVideoDaoImpl) database.getPrivateDao()).insertAll(finalPrivateVideo);
                                FolderEntity folderEntity1 = ((FolderDaoImpl) database.getFolderDao()).getFolderById(finalPrivateVideo.folderId);
                                if (folderEntity1 != null && folderEntity1.dateModified <= finalPrivateVideo.dateModified) {
                                    folderEntity1.folderCover = finalPrivateVideo.videoThumbnail;
                                    ((FolderDaoImpl) database.getFolderDao()).update(folderEntity1);
                                }
                            });
                        }

                        // Released here on success; the catch releases it on failure, so each path
                        // releases the retriever once.
                        if (null != ffmpeg) {
                            ffmpeg.release();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        // The failure count is saved with the entity so that the limit checked
                        // above can stop repeated attempts.
                        finalPrivateVideo.thumbnailErrorCount += 1;
                        ((PrivateVideoDaoImpl) database.getPrivateDao()).insertAll(finalPrivateVideo);
                        if (null != ffmpeg) {
                            ffmpeg.release();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        result.postValue(true);
    }

    /**
     * Moves one video into the VPrivate folder (isPrivate true) or back to its original path
     * (false), rewrites the .config path map, then moves the row between the video and private
     * tables in one transaction. False is posted for a missing file, an empty encoded name, a
     * failed move or any exception; true is posted from inside the transaction.
     */
    public void setVideoPrivate(boolean isPrivate, VideoEntity video, MutableLiveData<Boolean> result) {
        try {
            // The folder and its three marker files are created on first use; .nomedia is the
            // Android marker that keeps the media scanner out of the folder.
            File vPrivate = new File(Environment.getExternalStorageDirectory(), "VPrivate");
            if (!vPrivate.exists()) {
                vPrivate.mkdir();
            }
            File nomedia = new File(vPrivate, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
            File doNotDelete = new File(vPrivate, "Do not delete this folder");
            if (!doNotDelete.exists()) {
                doNotDelete.createNewFile();
            }
            File config = new File(vPrivate, ".config");
            if (!config.exists()) {
                config.createNewFile();
            }

            Moshi.Builder b = new Moshi.Builder();
            b.add(new MapAdapterFactory(Map.class, null));
            Moshi moshi = b.build();
            Type type = Map.class;

            JsonAdapter<Map<String, String>> jsonAdapter = moshi.adapter(type);
            Source source = Okio.source(config);
            // An unparseable .config yields null through the fallback adapter and is replaced by
            // an empty map.
            Map<String, String> privateMap = jsonAdapter.fromJson(Okio.buffer(source));
            if (privateMap == null) {
                privateMap = new HashMap<>();
            }

            if (isPrivate) {
                File videoFile = new File(video.videoPath);
                if (!videoFile.exists()) {
                    result.postValue(false);
                    return;
                }

                // The vault name is the URL-safe Base64 of the title bytes, so it holds no '/'.
                // The millisecond suffix added below keeps two videos with the same title apart.
                String privatePath = Base64.encodeToString(video.videoTitle.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                if (TextUtils.isEmpty(privatePath)) {
                    result.postValue(false);
                    return;
                }

                File privateFile = new File(vPrivate, privatePath + System.currentTimeMillis());
                if (!VideoFileUtils.moveFile(videoFile, privateFile)) {
                    result.postValue(false);
                    return;
                }

                // Keyed by the original path so that restoring and deleting find the entry by
                // videoPath; a repeated key replaces the old vault path.
                privateMap.put(video.videoPath, privateFile.getPath());
                String json = jsonAdapter.toJson(privateMap);
                // The whole map is written back, replacing the file's previous contents.
                FileWriter fileWriter = new FileWriter(config);
                fileWriter.write(json);
                fileWriter.close();

                database.runInTransaction(() -> {
                    // The private row copies the video's fields and is inserted before the video
                    // row is deleted, inside the same transaction.
                    PrivateVideoEntity privateVideo = new PrivateVideoEntity(video);
                    privateVideo.videoIsPrivate = true;
                    privateVideo.videoPrivatePath = privateFile.getPath();
                    ((PrivateVideoDaoImpl) database.getPrivateDao()).insert(privateVideo);
                    ((VideoDaoImpl) database.getVideoDao()).deleteVideos(video);

                    FolderEntity folderEntity = ((FolderDaoImpl) database.getFolderDao()).getFolderById(video.folderId);
                    if (folderEntity != null) {
                        boolean isNew = false;
                        // The folder's new flag is recomputed over its remaining videos: it is
                        // true if any unplayed video passes VideoFileUtils.isNewVideo, and it is
                        // written only when it changes.
                        for (VideoEntity videoEntity : ((VideoDaoImpl) database.getVideoDao()).getVideosByFolderId(folderEntity.folderId)) {
                            if (videoEntity.videoPlayCount <= 0 && VideoFileUtils.isNewVideo(videoEntity)) {
                                isNew = true;
                                break;
                            }
                        }

                        if (folderEntity.folderIsNew != isNew) {
                            ((FolderDaoImpl) database.getFolderDao()).updateIsNew(folderEntity.folderId, isNew);
                        }
                    }

                    // Video counts are refreshed after the move, and both the old and new paths go
                    // to the media scanner so its index can follow the move.
                    database.getFolderDao().updateVideoCounts();
                    MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{privateVideo.videoPrivatePath, privateVideo.videoPath}, null, null);
                    result.postValue(true);
                });
            } else {
                File privateFile = new File(video.videoPrivatePath);
                if (!privateFile.exists()) {
                    result.postValue(false);
                    return;
                }

                File videoFile = new File(video.videoPath);
                // A file that has since appeared at the original path would be replaced by the
                // move, so the video stays in the vault.
                if (videoFile.exists()) {
                    result.postValue(false);
                    return;
                }
                // The original folder is recreated if it was removed while the video was in the
                // vault.
                if (!videoFile.getParentFile().exists()) {
                    videoFile.getParentFile().mkdirs();
                }
                if (!VideoFileUtils.moveFile(privateFile, videoFile)) {
                    result.postValue(false);
                    return;
                }

                // The entry is found by the original path, the same key used when hiding.
                privateMap.remove(video.videoPath);
                String json = jsonAdapter.toJson(privateMap);
                FileWriter fileWriter = new FileWriter(config);
                fileWriter.write(json);
                fileWriter.close();

                database.runInTransaction(() -> {
                    // The old id is kept for deleting the private row below, because the video's
                    // own id is reset to 0 before it is inserted into the video table.
                    long videoId = video.videoId;
                    video.videoId = 0;
                    video.videoIsPrivate = false;
                    video.videoPrivatePath = null;

                    // The folder is found by its stored path; if it is gone it is recreated,
                    // taking its date from the video and its cover from the video's thumbnail.
                    FolderEntity folderEntity = ((FolderDaoImpl) database.getFolderDao()).getFolderByPath(video.folderPath);
                    if (folderEntity == null) {
                        folderEntity = new FolderEntity(video.dateModified, videoFile.getParentFile().getName(), video.folderPath);
                        folderEntity.folderCover = video.videoThumbnail;
                        video.folderId = ((FolderDaoImpl) database.getFolderDao()).insert(folderEntity);
                    } else {
                        video.folderId = folderEntity.folderId;
                    }

                    ((VideoDaoImpl) database.getVideoDao()).insertVideo(video);

                    ((PrivateVideoDaoImpl) database.getPrivateDao()).delete(videoId);

                    // The same new-flag recomputation as when hiding, now including the restored
                    // video.
                    boolean isNew = false;
                    for (VideoEntity videoEntity : ((VideoDaoImpl) database.getVideoDao()).getVideosByFolderId(folderEntity.folderId)) {
                        if (videoEntity.videoPlayCount <= 0 && VideoFileUtils.isNewVideo(videoEntity)) {
                            isNew = true;
                            break;
                        }
                    }
                    if (folderEntity.folderIsNew != isNew) {
                        ((FolderDaoImpl) database.getFolderDao()).updateIsNew(folderEntity.folderId, isNew);
                    }

                    database.getFolderDao().updateVideoCounts();
                    MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{privateFile.getPath(), video.videoPath}, null, null);
                    result.postValue(true);
                });
            }

        } catch (Exception ex) {
            // Exceptions thrown inside runInTransaction also reach this catch, so any failure
            // posts false.
            ex.printStackTrace();

            result.postValue(false);
        }
    }

    /**
     * Deletes vault videos in a single Room transaction. First one media-store delete per video is
     * applied, selected by vault path; then for each result the vault file, private row, thumbnail
     * and map entry are removed. applyBatch gives one result per operation in order, so results[i]
     * pairs with videoList.get(i), e.g. three videos give three operations and three results.
     */
    public void deleteVideos(List<VideoEntity> videoList, MutableLiveData<Boolean> result) {
        database.runInTransaction(() -> {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (VideoEntity video : videoList) {
                operations.add(
                        ContentProviderOperation.newDelete(MediaStore.Files.getContentUri("external"))
                                .withSelection(
                                        MediaStore.MediaColumns.DATA + "=?",
                                        new String[]{video.videoPrivatePath + ""})
                                .build());
            }

            try {
                ContentProviderResult[] results = application.getApplicationContext().getContentResolver().applyBatch(MediaStore.AUTHORITY, operations);

                File vPrivate = new File(Environment.getExternalStorageDirectory(), "VPrivate");
                File config = new File(vPrivate, ".config");
                // A missing config is created holding "{}" so that the parse below gives an empty
                // map.
                if (!config.exists()) {
                    config.createNewFile();
                    FileWriter fileWriter = new FileWriter(config);
                    fileWriter.write("{}");
                    fileWriter.close();
                }

                Moshi.Builder b = new Moshi.Builder();
                b.add(new MapAdapterFactory(Map.class, null));
                Moshi moshi = b.build();
                Type type = Map.class;

                JsonAdapter<Map<String, String>> jsonAdapter = moshi.adapter(type);
                Source source = Okio.source(config);
                Map<String, String> privateMap = jsonAdapter.fromJson(Okio.buffer(source));
                if (privateMap == null) {
                    privateMap = new HashMap<>();
                }

                for (int i = 0; i < results.length; i++) {
                    File privateFile = new File(videoList.get(i).videoPrivatePath);
                    // The same concatenation keeps a null thumbnail from reaching the File
                    // constructor, which throws on null.
                    File thumbnail = new File("" + videoList.get(i).videoThumbnail);
                    if (privateFile.exists()) {
                        privateFile.delete();
                    }
                    ((PrivateVideoDaoImpl) database.getPrivateDao()).delete(videoList.get(i).videoId);
                    if (thumbnail.exists()) {
                       thumbnail.delete();
                    }

                    privateMap.remove(videoList.get(i).videoPath);
                    // The map is rewritten after each video, so if a later video fails the file
                    // still matches the deletions already made.
                    String json = jsonAdapter.toJson(privateMap);
                    FileWriter fileWriter = new FileWriter(config);
                    fileWriter.write(json);
                    fileWriter.close();
                }
                result.postValue(true);
            } catch (Exception ex) {
                result.postValue(false);
                ex.printStackTrace();
            }
        });
    }

    // Reads a copy of the stream and falls back to a fixed value when parsing fails
    public static class NullableAdapter<T> extends JsonAdapter<T> {
        /**
         * The adapter that does the real parsing and writing.
         */
        public final JsonAdapter<T> adapter;
        /**
         * Returned whenever parsing throws.
         */
        public final T fallback;

        public NullableAdapter(JsonAdapter<T> adapter, T fallback) {
            this.adapter = adapter;
            this.fallback = fallback;
        }

        @Override
        public T fromJson(JsonReader in) throws IOException {
            // peekJson parses a copy, so a failed parse leaves the real reader untouched.
            // skipValue then moves the real reader past the value only on success, because it
            // comes after the parse that may throw.
            JsonReader peeked = in.peekJson();
            try {
                T result = adapter.fromJson(peeked);
                in.skipValue();
                return result;
            } catch (Exception e) {
                // Any exception, IOException included, is swallowed here and becomes the fallback.
                return fallback;
            } finally {
                peeked.close();
            }
        }

        @Override
        public void toJson(JsonWriter out, T value) throws IOException {
            // Writing goes straight to the wrapped adapter; the fallback plays no part.
            adapter.toJson(out, value);
        }

    }
}
