// Stand-in for the maker's in-house promotion SDK's resource table (app.gift.res, not served): its
// string arrays, which this build keeps in the app's own res/.
package app.gift.res;

import co.video.videoplayer.R;

public final class StringArrays {
    public static final int target_country = R.array.target_country;

    private StringArrays() {
    }
}
