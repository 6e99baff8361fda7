// Stand-in for the player framework's event callback (app.media.player.base, not served): a cover
// sends its events (a code and a Bundle) to it.
package app.media.player.base.receiver;

import android.os.Bundle;

public interface OnReceiverEventListener {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
