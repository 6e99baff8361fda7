/*
 * Gives the UI one instance, created lazily with double-checked locking, that joins the database
 * with a VideoScanner, a FolderRepository and a MediaManager. Reads return LiveData straight from
 * the video DAO. Writes create a MutableLiveData, queue the work on a background executor and
 * return at once, so the result comes later through postValue. saveScreenshot and the refused root
 * rename instead run on the calling thread.
 */
package app.media.scan;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import app.folder.dao.VideoDaoImpl;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.List;

public class MediaRepository {

    /**
     * Volatile so the unsynchronized first check in getInstance never sees a half-built object.
     */
    public static volatile MediaRepository instance;
    public final MediaManager mediaManager;
    public final Application application;

    public final VideoScanner videoScanner;
    public final FolderRepository folderRepository;

    /**
     * Each helper gets the same database and application; MediaManager keeps the arguments of its
     * first getInstance call.
     */
    public MediaRepository(Application application) {
        MediaDatabase database = MediaDatabase.getInstance(application.getApplicationContext());
        this.application = application;
        this.videoScanner = VideoScanner.getInstance(application, database);
        this.folderRepository = FolderRepository.getInstance(application, database);
        this.mediaManager = MediaManager.getInstance(application, database);
    }

    public static MediaRepository getInstance(Application application) {
        if (null == instance) {
            synchronized (MediaRepository.class) {
                if (null == instance) {
                    instance = new MediaRepository(application);
                }
            }
        }
        return instance;
    }

    public LiveData<List<VideoEntity>> getVideosByFolder(long parentId, String sortOrder) {
        String order = TextUtils.isEmpty(sortOrder) ?
                MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC"
                : sortOrder;
        // The SQL text is built on each call from parentId and the order clause; a null or empty
        // sortOrder gives newest-modified first.
        SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT * FROM video WHERE folder_id = " + parentId + " ORDER BY " + order);
        return videoScanner.database.getVideoDao().getVideosLiveData(query);
    }

    public LiveData<Boolean> renameFolder(FolderEntity folder, String newName) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // When folderPath equals the external storage root, the rename is refused on the calling thread
        // with a toast and false. Any other folder is renamed on diskIO.
        if (folder.folderPath.equals(Environment.getExternalStorageDirectory().getPath())) {
            Toast.makeText(folderRepository.application.getApplicationContext(), "Can't rename the root directory", Toast.LENGTH_SHORT).show();
            result.setValue(false);
        } else {
            // The rename runs on diskIO, and FolderRepository posts its outcome to the returned
            // result.
            folderRepository.executors.diskIO.execute(() -> folderRepository.renameFolder(folder, newName, result));
        }
        return result;
    }

    public LiveData<Boolean> deleteFolders(Collection<FolderEntity> folders) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        folderRepository.executors.diskIO.execute(() -> folderRepository.deleteFolders(folders, result));
        return result;
    }

    public void saveScreenshot(Bitmap bitmap, MutableLiveData<String> result) {
        try {
            // Screenshots go to a Screenshots folder under the public Pictures directory, named
            // from the current time, e.g. IMG_<millis>.jpeg, at JPEG quality 100.
            String dirDown = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            File folder = new File(dirDown + File.separator + "Screenshots");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String fileName = folder.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpeg";
            File file = new File(fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

            // The file is handed to the media scanner only if it exists; an empty string means
            // failure, both here and in the catch.
            if (file.exists()) {
                MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{fileName}, null, null);
                result.postValue(fileName);
            } else {
               result.postValue("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.postValue("");
        }
    }

    public LiveData<Boolean> setVideoPrivate(VideoEntity video, boolean isPrivate) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // Runs on MediaManager's diskIO, which posts true or false to the returned result.
        mediaManager.taskRunner.diskIO.execute(() -> mediaManager.setVideoPrivate(isPrivate, video, result));
        return result;
    }
}
