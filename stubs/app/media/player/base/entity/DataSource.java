// Stand-in for the player framework's data source (app.media.player.base, not served): what the
// player plays, as PlaylistPlayer, the cover and the video list fill and read it.
package app.media.player.base.entity;

import java.io.Serializable;

public class DataSource implements Serializable {
    public String title;
    public String name;
    /** A file path or a network URL. */
    public String path;
    /** Where playback starts, in ms. */
    public int startPosition;
}
