// Stand-in for the maker's in-house promotion SDK's resource table (app.gift.res, not served): its
// layouts, which this build keeps in the app's own res/.
package app.gift.res;

import co.video.videoplayer.R;

public final class Layouts {
    public static final int exit_rate_layout_gift = R.layout.exit_rate_layout_gift;
    public static final int layout_dialog_start_up = R.layout.layout_dialog_start_up;
    public static final int layout_dialog_start_up_without_banner = R.layout.layout_dialog_start_up_without_banner;

    private Layouts() {
    }
}
