/*
 * Static helpers: moving a file by a plain rename, and the test for the new-video badge, which
 * uses a one-week window counted in seconds.
 */
package app.util;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.io.File;

/**
 * File and badge helpers shared by the scan, the vault and the video lists.
 */
public class VideoFileUtils {

    /** How long a video counts as new after it was modified: the "recently added" week, in s. */
    public static final long NEW_VIDEO_SECONDS = 7L * 24 * 60 * 60;

    /**
     * Moves source to target (same storage volume); false when the file could not be moved.
     */
    public static boolean moveFile(File source, File target) {
        return source.renameTo(target);
    }

    /**
     * A video is new while it has never been played and was modified within the last week.
     */
    public static boolean isNewVideo(VideoEntity video) {
        // Both sides are in seconds, and 604800 s is one week. A video modified eight days ago, or
        // played once, is therefore not new.
        return video.videoPlayCount <= 0
                && video.dateModified > System.currentTimeMillis() / 1000L - NEW_VIDEO_SECONDS;
    }
}
