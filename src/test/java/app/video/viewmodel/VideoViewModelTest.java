/*
 * Tests VideoViewModel the way screens use it. An input LiveData is set on the model, the request
 * travels through MediaRepository, and the result LiveData is awaited with a condition because it
 * can emit partial states first. The first test scans through queryParams. The second scans once
 * and then posts one request after another against the same files.
 */
package app.video.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.AppConstants;

import co.video.videoplayer.SampleVideos;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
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
        // Set before the scan so model.folders arrives ordered by name, Camera before Movies.
        model.folderSortOrder.setValue("folder_name ASC");
        // Posting queryParams starts the scan with a 0 MB minimum and the app's video suffixes,
        // leaving hidden files out.
        model.queryParams.setValue(new VideoViewModel.QueryParams(0, AppConstants.VIDEO_SUFFIXES, false));

        assertEquals(Boolean.TRUE, SampleVideos.await(model.scanResult));
        // folders can emit before the counts are complete, so the await waits for Movies to reach
        // 2 videos.
        List<FolderEntity> folders = SampleVideos.await(model.folders, f -> f.size() == 2 && f.get(1).videoCount == 2);
        assertEquals("Camera", folders.get(0).folderName);
        assertEquals(1, folders.get(0).videoCount);
        assertEquals("Movies", folders.get(1).folderName);
        // A folder found by this first scan is flagged new.
        assertTrue(folders.get(1).folderIsNew);

        // metadata and thumbnails come from the files themselves
        List<VideoEntity> movies = SampleVideos.await(model.repository.getVideosByFolder(folders.get(1).folderId, "video_title ASC"),
                l -> l.size() == 2 && !l.get(0).videoThumbnail.isEmpty() && !l.get(1).videoThumbnail.isEmpty());
        // In title order Beach comes first and maps to the first installed file.
        assertEquals(files.get(0).getPath(), movies.get(0).videoPath);
        assertEquals("Beach", movies.get(0).videoTitle);
        assertEquals(1000, movies.get(0).videoDuration);
        assertEquals(64, movies.get(0).videoWidth);
        // The thumbnail is a path to a non-empty file.
        assertTrue(new File(movies.get(0).videoThumbnail).length() > 0);

        assertTrue(files.get(1).delete());
        // A new QueryParams with the same values still rescans, because setValue emits every time;
        // the deleted City row is dropped.
        model.queryParams.setValue(new VideoViewModel.QueryParams(0, AppConstants.VIDEO_SUFFIXES, false));
        folders = SampleVideos.await(model.folders, f -> f.size() == 2 && f.get(1).videoCount == 1);
        assertEquals(1, folders.get(1).videoCount);
        // getVideosByFolder also accepts a null sort order.
        movies = SampleVideos.await(model.repository.getVideosByFolder(folders.get(1).folderId, null));
        assertEquals(1, movies.size());
        assertEquals("Beach", movies.get(0).videoTitle);
    }

    /** A request posted to the model reaches its result: a sorted list, a video by path, folders by name, the vault, a folder renamed and deleted. */
    @Test
    public void eachRequestDeliversItsResult() throws Exception {
        List<File> files = SampleVideos.install(app);
        VideoViewModel model = new VideoViewModel.ViewModelFactory(app).create(VideoViewModel.class);
        SampleVideos.scan(model.repository.videoScanner);

        model.videoSortOrder.setValue("video_title DESC");
        // In descending title order, Party leads Beach and City.
        assertEquals("Party", SampleVideos.await(model.sortedVideos, l -> l.size() == 3).get(0).videoTitle);
        model.videoPathQuery.setValue(files.get(1).getPath());
        VideoEntity city = SampleVideos.await(model.videoByPath);
        assertEquals("City", city.videoTitle);
        // The map's key is the sort order and its value the name text; Cam matches only Camera.
        model.folderFilter.setValue(Collections.singletonMap("folder_name ASC", "Cam"));
        List<FolderWithVideoEntity> found = SampleVideos.await(model.filteredFolders);
        assertEquals(1, found.size());
        FolderEntity camera = found.get(0).folder;
        assertEquals("Camera", camera.folderName);

        // Mapping City to true moves it into the vault, so its file leaves Movies.
        model.videoUpdateRequest.setValue(Collections.singletonMap(city, true));
        assertEquals(Boolean.TRUE, SampleVideos.await(model.videoUpdateResult));
        assertFalse(files.get(1).exists());
        // The rename map is keyed by the new name, with the folder as its value.
        model.folderRenameRequest.setValue(Collections.singletonMap("Clips", camera));
        assertEquals(Boolean.TRUE, SampleVideos.await(model.folderRenameResult));
        // Clips sits beside Camera under the same parent and holds the moved Party file.
        File party = new File(files.get(2).getParentFile().getParentFile(), "Clips/Party.mp4");
        assertTrue(party.exists());
        // The row is read again by id so the delete receives it with its renamed path.
        FolderEntity clips = SampleVideos.io(() -> model.repository.folderRepository.database.getFolderDao().getFolderById(camera.folderId));
        model.folderDeleteRequest.setValue(Collections.singletonList(clips));
        assertEquals(Boolean.TRUE, SampleVideos.await(model.folderDeleteResult));
        assertFalse(party.exists());
    }
}
