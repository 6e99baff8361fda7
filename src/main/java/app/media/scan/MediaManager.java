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

import b.h.a.l;
import b.h.a.p;
import b.h.a.s;
import b.h.a.v;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import d.p.r;

import i.o;
import i.t;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaManager {
    public static MediaManager instance;
    public Application application;
    public MediaDatabase database;
    public AppExecutors taskRunner;

    public MediaManager(Application application, MediaDatabase mediaDatabase) {
        this.application = application;
        this.database = mediaDatabase;
        this.taskRunner = new AppExecutors();
    }

    /**
     * The first call creates the instance. Later calls return it and ignore their arguments.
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
     * privateLogFile holds a JSON object mapping original path to private path, the same layout
     * setVideoPrivate writes. Each entry whose private file exists and has no row yet is inserted.
     * Probing and thumbnails then run on networkIO.
     */
    public void importPrivateFiles(File privateLogFile, r<Boolean> result) {
        try {
            v.a b = new v.a();
            b.a(new MapAdapterFactory(Map.class, null));
            v moshi = new v(b);
            Type type = Map.class;
            l<Map<String, String>> jsonAdapter = moshi.a(type);
            i.y source = o.a(privateLogFile);
            Map<String,String> fileMap = jsonAdapter.a(new t(source));
            // An unreadable file also lands here, because NullableAdapter returns its null
            // fallback.
            if (fileMap == null || fileMap.isEmpty()) {
                result.a((Boolean)true);
                return;
            }

            Iterator<Map.Entry<String, String>> it = fileMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> map = it.next();
                File privateFile = new File(map.getKey());
                File encryptFile = new File(map.getValue());
                if (!encryptFile.exists()) {
                    continue;
                }

                PrivateVideoDaoImpl privateDao = (PrivateVideoDaoImpl) database.getFolderDao();
                // Entries already recorded by private path are skipped, so importing the same file
                // twice adds no duplicates.
                PrivateVideoEntity privateVideo = privateDao.findByPrivatePath(map.getValue());
                if (privateVideo != null) {
                    continue;
                }

                FolderDaoImpl folderDao = (FolderDaoImpl) database.getVideoDao();
                long folderId;
                String fileDir = privateFile.getParent();
                FolderEntity folderEntity = folderDao.getFolderByPath(fileDir);
                if (folderEntity == null) {
                    folderEntity = new FolderEntity(encryptFile.lastModified(), privateFile.getParentFile().getName(), privateFile.getParent());
                    folderId = ((FolderDaoImpl) database.getVideoDao()).insert(folderEntity);
                } else {
                    folderId = folderEntity.a;
                    // The folder's stored time only moves forward.
                    if (folderEntity.b <= encryptFile.lastModified()) {
                        folderEntity.b = encryptFile.lastModified();
                        ((FolderDaoImpl) database.getVideoDao()).update(folderEntity);
                    }
                }

                privateVideo = new PrivateVideoEntity();
                privateVideo.c = encryptFile.length();
                // Converts milliseconds to seconds, e.g. 12_345_678 becomes 12_345.
                privateVideo.d = encryptFile.lastModified() / 1000;
                privateVideo.n = privateFile.getName().substring(0, privateFile.getName().lastIndexOf("."));
                privateVideo.p = privateFile.getPath();
                privateVideo.b = folderId;
                privateVideo.q = privateFile.getParent();
                privateVideo.r = encryptFile.getPath();
                privateVideo.s = true;
                // The row is inserted before the task is queued because the returned id names the
                // thumbnail file.
                privateVideo.a = ((PrivateVideoDaoImpl) database.getFolderDao()).insert(privateVideo);

                PrivateVideoEntity finalPrivateVideo = privateVideo;
                taskRunner.networkIO.execute(() -> {
                    File picture = new File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "thumbnail");
                    if (!picture.exists()) {
                        picture.mkdir();
                    }

                    // l is incremented and stored on every failure below. A video stops being
                    // probed once l exceeds 2, i.e. after three failures counted from 0.
                    if (finalPrivateVideo.l > 2) return;

                    FFmpegMediaMetadataRetriever ffmpeg = null;
                    try {
                        boolean update = false;
                        // Only fields still at 0 are probed. One retriever is opened lazily and
                        // shared by all later steps.
                        if (finalPrivateVideo.e == 0) {
                            ffmpeg = new FFmpegMediaMetadataRetriever();
                            ffmpeg.setDataSource(finalPrivateVideo.r);
                            String metadata = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
                            finalPrivateVideo.e = !TextUtils.isEmpty(metadata) ? Long.parseLong(metadata) : 0;
                            update = true;
                        }

                        if (finalPrivateVideo.h == 0) {
                            if (ffmpeg == null) {
                                ffmpeg = new FFmpegMediaMetadataRetriever();
                                ffmpeg.setDataSource(finalPrivateVideo.r);
                            }
                            String metadata = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            finalPrivateVideo.h = TextUtils.isEmpty(metadata) ? 0 : Integer.parseInt(metadata);
                            update = true;
                        }

                        if (finalPrivateVideo.i == 0) {
                            if (ffmpeg == null) {
                                ffmpeg = new FFmpegMediaMetadataRetriever();
                                ffmpeg.setDataSource(finalPrivateVideo.r);
                            }
                            String metadata = ffmpeg.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            finalPrivateVideo.i = TextUtils.isEmpty(metadata) ? 0 : Integer.parseInt(metadata);
                            update = true;
                        }

                        // Example: id 42 gives thumbnail/private_42 under the app's external
                        // Pictures dir. An existing file is kept, not redrawn.
                        String fileName = picture.getPath() + File.separator + "private_" + finalPrivateVideo.a;
                        File imageFile = new File(fileName);
                        if (!imageFile.exists()) {
                            if (ffmpeg == null) {
                                ffmpeg = new FFmpegMediaMetadataRetriever();
                                ffmpeg.setDataSource(finalPrivateVideo.r);
                            }

                            // Square videos count as landscape. The frame time is in microseconds.
                            // A duration under 5000 ms passes -1; otherwise the frame at 3000000
                            // µs (3 s) is taken. A 1920x1080 video asks for 480x270, and a
                            // 720x1280 one for 270x480.
                            boolean isLandscape = finalPrivateVideo.h >= finalPrivateVideo.i;
                            Bitmap bitmap = ffmpeg.getScaledFrameAtTime(finalPrivateVideo.e < 5000 ? -1 : 3000000, 2, isLandscape ? 480 : 270, isLandscape ? 270 : 480);
                            if (bitmap != null) {
                                FileOutputStream fos = new FileOutputStream(imageFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                                fos.flush();
                                fos.close();
                                // fileName is stored only when a bitmap was actually written.
                                finalPrivateVideo.o = fileName;
                                update = true;
                            }
                        }

                        // The row and folder are written back only when a probe or thumbnail
                        // changed something.
                        if (update) {
                            database.a(() -> {
                                ((PrivateVideoDaoImpl) database.getFolderDao()).insertAll(finalPrivateVideo);
                                FolderEntity folderEntity1 = ((FolderDaoImpl) database.getVideoDao()).getFolderById(finalPrivateVideo.b);
                                if (folderEntity1 != null && folderEntity1.b <= finalPrivateVideo.d) {
                                    folderEntity1.f = finalPrivateVideo.o;
                                    ((FolderDaoImpl) database.getVideoDao()).update(folderEntity1);
                                }
                            });
                        }

                        if (null != ffmpeg) {
                            ffmpeg.release();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        // Any failure, including non-numeric metadata reaching parseLong or
                        // parseInt, counts toward the limit checked before probing.
                        finalPrivateVideo.l += 1;
                        ((VideoDaoImpl) database.getPrivateDao()).updateVideos(finalPrivateVideo);
                        if (null != ffmpeg) {
                            ffmpeg.release();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after a caught exception as well, so result gets true on every path.
        result.a((Boolean)true);
    }

    /**
     * Moves the file into VPrivate (or back to video.p) and records the pair in VPrivate/.config,
     * then updates the database. result gets false when a file step fails.
     */
    public void setVideoPrivate(boolean isPrivate, VideoEntity video, r<Boolean> result) {
        try {
            File vPrivate = new File(Environment.getExternalStorageDirectory(), "VPrivate");
            if (!vPrivate.exists()) {
                vPrivate.mkdir();
            }
            // The .nomedia file makes the Android media scanner skip this folder, keeping private
            // videos out of galleries.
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

            v.a b = new v.a();
            b.a(new MapAdapterFactory(Map.class, null));
            v moshi = new v(b);
            Type type = Map.class;

            l<Map<String, String>> jsonAdapter = moshi.a(type);
            i.y source = o.a(config);
            // A missing, empty or unparsable config gives null here and starts from an empty map.
            Map<String, String> privateMap = jsonAdapter.a(new t(source));
            if (privateMap == null) {
                privateMap = new HashMap<>();
            }

            if (isPrivate) {
                File videoFile = new File(video.p);
                if (!videoFile.exists()) {
                    result.a((Boolean) false);
                    return;
                }

                String privatePath = Base64.encodeToString(video.n.getBytes(), Base64.URL_SAFE);
                if (TextUtils.isEmpty(privatePath)) {
                    result.a((Boolean) false);
                    return;
                }

                // The millisecond suffix keeps two videos with the same n apart. URL-safe Base64
                // keeps '/' and '+' out of the name.
                File privateFile = new File(vPrivate, privatePath + System.currentTimeMillis());
                // The move comes first, so a failed move leaves the config and database untouched.
                if (!VideoFileUtils.moveFile(videoFile, privateFile)) {
                    result.a((Boolean) false);
                    return;
                }

                privateMap.put(video.p, privateFile.getPath());
                String json = jsonAdapter.a(privateMap);
                // FileWriter without append replaces the whole config with the updated map.
                FileWriter fileWriter = new FileWriter(config);
                fileWriter.write(json);
                fileWriter.close();

                // result is set only at the end of this block, after the database work.
                database.a(() -> {
                    PrivateVideoEntity privateVideo = new PrivateVideoEntity(video);
                    privateVideo.s = true;
                    privateVideo.r = privateFile.getPath();
                    ((PrivateVideoDaoImpl) database.getFolderDao()).insert(privateVideo);
                    ((VideoDaoImpl) database.getPrivateDao()).deleteVideos(video);

                    FolderEntity folderEntity = ((FolderDaoImpl) database.getVideoDao()).getFolderById(video.b);
                    if (folderEntity != null) {
                        boolean isNew = false;
                        // The folder is new while any remaining video has m <= 0 and passes
                        // isNewVideo. updateIsNew runs only when the flag changes.
                        for (VideoEntity videoEntity : ((VideoDaoImpl) database.getPrivateDao()).getVideosByFolderId(folderEntity.a)) {
                            if (videoEntity.m <= 0 && VideoFileUtils.isNewVideo(videoEntity)) {
                                isNew = true;
                                break;
                            }
                        }

                        if (folderEntity.g != isNew) {
                            ((FolderDaoImpl) database.getVideoDao()).updateIsNew(folderEntity.a, isNew);
                        }
                    }

                    // Both paths are scanned so the media store drops the old entry and picks up
                    // the new one.
                    MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{privateVideo.r, privateVideo.p}, null, null);
                    result.a((Boolean) true);
                });
            } else {
                File privateFile = new File(video.r);
                if (!privateFile.exists()) {
                    result.a((Boolean) false);
                    return;
                }

                File videoFile = new File(video.p);
                // The original folder may be gone, so it is recreated before the file moves back.
                if (!videoFile.getParentFile().exists()) {
                    videoFile.getParentFile().mkdirs();
                }
                if (!VideoFileUtils.moveFile(privateFile, videoFile)) {
                    result.a((Boolean) false);
                    return;
                }

                privateMap.remove(video.p);
                String json = jsonAdapter.a(privateMap);
                FileWriter fileWriter = new FileWriter(config);
                fileWriter.write(json);
                fileWriter.close();

                database.a(() -> {
                    // a is cleared before reinsertion. The old id is kept to delete the private
                    // row afterwards.
                    long videoId = video.a;
                    video.a = 0;
                    video.s = false;
                    video.r = null;

                    FolderEntity folderEntity = ((FolderDaoImpl) database.getVideoDao()).getFolderByPath(video.q);
                    // A missing folder is recreated from the video's own fields.
                    if (folderEntity == null) {
                        folderEntity = new FolderEntity(video.d, videoFile.getParentFile().getName(), video.q);
                        folderEntity.f = video.o;
                        video.b = ((FolderDaoImpl) database.getVideoDao()).insert(folderEntity);
                    } else {
                        video.b = folderEntity.a;
                    }

                    ((VideoDaoImpl) database.getPrivateDao()).insertVideo(video);

                    ((PrivateVideoDaoImpl) database.getFolderDao()).delete(videoId);

                    boolean isNew = false;
                    for (VideoEntity videoEntity : ((VideoDaoImpl) database.getPrivateDao()).getVideosByFolderId(folderEntity.a)) {
                        if (videoEntity.m <= 0 && VideoFileUtils.isNewVideo(videoEntity)) {
                            isNew = true;
                            break;
                        }
                    }
                    if (folderEntity.g != isNew) {
                        ((FolderDaoImpl) database.getVideoDao()).updateIsNew(folderEntity.a, isNew);
                    }

                    MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{privateFile.getPath(), video.p}, null, null);
                    result.a((Boolean) true);
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            result.a((Boolean) false);
        }
    }

    /**
     * Removes media-store rows matching each video's r. It then deletes the private file, row,
     * thumbnail and config entry. result is true only if all of that finishes.
     */
    public void deleteVideos(List<VideoEntity> videoList, r<Boolean> result) {
        database.a(() -> {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (VideoEntity video : videoList) {
                // video.r + "" turns a null path into the text "null".
                operations.add(
                        ContentProviderOperation.newDelete(MediaStore.Files.getContentUri("external"))
                                .withSelection(
                                        MediaStore.MediaColumns.DATA + "=?",
                                        new String[]{video.r + ""})
                                .build());
            }

            try {
                // applyBatch returns one result per operation, so results lines up with videoList
                // index by index.
                ContentProviderResult[] results = application.getApplicationContext().getContentResolver().applyBatch(MediaStore.AUTHORITY, operations);

                File vPrivate = new File(Environment.getExternalStorageDirectory(), "VPrivate");
                File config = new File(vPrivate, ".config");
                // A new config gets "{}" so it parses to an empty map.
                if (!config.exists()) {
                    config.createNewFile();
                    FileWriter fileWriter = new FileWriter(config);
                    fileWriter.write("{}");
                    fileWriter.close();
                }

                v.a b = new v.a();
                b.a(new MapAdapterFactory(Map.class, null));
                v moshi = new v(b);
                Type type = Map.class;

                l<Map<String, String>> jsonAdapter = moshi.a(type);
                i.y source = o.a(config);
                Map<String, String> privateMap = jsonAdapter.a(new t(source));
                if (privateMap == null) {
                    privateMap = new HashMap<>();
                }

                for (int i = 0; i < results.length; i++) {
                    File privateFile = new File(videoList.get(i).r);
                    File thumbnail = new File(videoList.get(i).o);
                    if (privateFile.exists()) {
                        privateFile.delete();
                    }
                    ((PrivateVideoDaoImpl) database.getFolderDao()).delete(videoList.get(i).a);
                    if (thumbnail.exists()) {
                       thumbnail.delete();
                    }

                    privateMap.remove(videoList.get(i).p);
                    // The config is rewritten after each video, so entries already handled stay
                    // removed if a later one fails.
                    String json = jsonAdapter.a(privateMap);
                    FileWriter fileWriter = new FileWriter(config);
                    fileWriter.write(json);
                    fileWriter.close();
                }
                result.a((Boolean) true);
            } catch (Exception ex) {
                result.a((Boolean) false);
                ex.printStackTrace();
            }
        });
    }

    // Reads a copy of the stream and falls back to a fixed value when parsing fails
    public static class NullableAdapter<T> extends l<T> {
        public final l<T> adapter;
        public final T fallback;

        public NullableAdapter(l<T> adapter, T fallback) {
            this.adapter = adapter;
            this.fallback = fallback;
        }

        /**
         * The delegate reads from peeked. If it or in.v() throws, fallback is returned, which is
         * null in every factory built here. peeked is closed either way.
         */
        @Override
        public T a(b.h.a.o in) {
            p reader = (p) in;
            p peeked = new p(reader);
            try {
                T result = adapter.a(peeked);
                in.v();
                return result;
            } catch (Exception e) {
                return fallback;
            } finally {
                peeked.close();
            }
        }

        /**
         * Writing is delegated unchanged; no fallback applies.
         */
        @Override
        public void a(s out, T value) {
            adapter.a(out, value);
        }

    }
}
