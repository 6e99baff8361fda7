// Stand-in for the player framework's bundle pool (app.media.player.base, not served): hands out
// the Bundle an event carries.
package app.media.player.base.event;

import android.os.Bundle;

public final class BundlePool {
    private BundlePool() {
    }

    public static Bundle obtain() {
        return new Bundle();
    }
}
