// Stand-in for the player framework's aspect ratios (app.media.player.base, not served), in the
// order the cover's labels expect (PlayerCoverController.setRatio matches on ordinal).
package app.media.player.base.render;

public enum AspectRatio {
    AspectRatio_16_9,
    AspectRatio_4_3,
    AspectRatio_18_9,
    /** stretched to the view */
    AspectRatio_MATCH_PARENT,
    /** fills the view, cropped */
    AspectRatio_FILL_PARENT,
    /** fits inside the view */
    AspectRatio_FIT_PARENT,
    /** the video's own size */
    AspectRatio_ORIGIN
}
