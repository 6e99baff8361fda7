package app.video.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.AppConstants;

import co.video.videoplayer.SampleVideos;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SampleVideos.resetData();
    }

    /** The scan as MainActivity starts it: queryParams -> MediaRepository -> VideoScanner. */
    @Test
    public void scanWritesFoldersWithCountsAndASecondScanDropsARemovedFile() throws Exception {
        List<File> files = SampleVideos.install(app);
        VideoViewModel model = new VideoViewModel.ViewModelFactory(app).create(VideoViewModel.class);
        model.folderSortOrder.setValue("folder_name ASC");
        model.queryParams.setValue(new VideoViewModel.QueryParams(0, AppConstants.DEFAULT_PATHS, false));

        assertEquals(Boolean.TRUE, SampleVideos.await(model.deleteStatus));
        List<FolderEntity> folders = SampleVideos.await(model.folders, f -> f.size() == 2 && f.get(1).videoCount == 2);
        assertEquals("Camera", folders.get(0).folderName);
        assertEquals(1, folders.get(0).videoCount);
        assertEquals("Movies", folders.get(1).folderName);
        assertTrue(folders.get(1).folderIsNew);

        // metadata and thumbnails come from the files themselves
        List<VideoEntity> movies = SampleVideos.await(model.repository.getVideosByFolder(folders.get(1).folderId, "video_title ASC"),
                l -> l.size() == 2 && !l.get(0).videoThumbnail.isEmpty() && !l.get(1).videoThumbnail.isEmpty());
        assertEquals(files.get(0).getPath(), movies.get(0).videoPath);
        assertEquals("Beach", movies.get(0).videoTitle);
        assertEquals(1000, movies.get(0).videoDuration);
        assertEquals(64, movies.get(0).videoWidth);
        assertTrue(new File(movies.get(0).videoThumbnail).length() > 0);

        assertTrue(files.get(1).delete());
        model.queryParams.setValue(new VideoViewModel.QueryParams(0, AppConstants.DEFAULT_PATHS, false));
        folders = SampleVideos.await(model.folders, f -> f.size() == 2 && f.get(1).videoCount == 1);
        assertEquals(1, folders.get(1).videoCount);
        movies = SampleVideos.await(model.repository.getVideosByFolder(folders.get(1).folderId, null));
        assertEquals(1, movies.size());
        assertEquals("Beach", movies.get(0).videoTitle);
    }
}
