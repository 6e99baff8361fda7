/*
 * Shared constants used across the app: the preferences file name, the file suffixes the scan
 * matches, and the order in which the player's ratio button steps through aspect ratios.
 */
package app;

import app.media.player.base.render.AspectRatio;

/**
 * App-wide constants.
 */
public final class AppConstants {

    /**
     * Private, so the class is never instantiated and holds only static fields.
     */
    private AppConstants() {
    }

    /** The default preferences file ("<package>_preferences"), shared with the settings screen. */
    public static final String PREFS_NAME = "co.video.videoplayer_preferences";

    /** Video file suffixes that the scan looks for. */
    public static final String[] VIDEO_SUFFIXES = {".mp4", ".flv", ".vob", ".mkv", ".avi", ".rmvb", ".mov", ".f4v", ".wmv"};

    /** The aspect ratios the player's ratio button steps through, from the one each video starts with. */
    public static final AspectRatio[] ASPECT_RATIOS = {AspectRatio.AspectRatio_FIT_PARENT, AspectRatio.AspectRatio_FILL_PARENT,
            AspectRatio.AspectRatio_MATCH_PARENT, AspectRatio.AspectRatio_ORIGIN, AspectRatio.AspectRatio_16_9,
            AspectRatio.AspectRatio_4_3, AspectRatio.AspectRatio_18_9};
}
