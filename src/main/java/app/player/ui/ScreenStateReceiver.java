/*
 * Pauses the shared PlaylistPlayer's media player when the screen turns off. On the
 * close-floating-window broadcast it tears down floating playback: it unregisters itself,
 * dismisses the window, cancels any sleep timer, saves progress and then releases the player.
 */
package app.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hd.videoplayer.player.VideoPlayActivity;

public class ScreenStateReceiver extends BroadcastReceiver {

    public final VideoPlayActivity activity;

    public ScreenStateReceiver(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
            PlaylistPlayer.getInstance().player.mediaPlayer.pause();
        } else if (TextUtils.equals(action, PlaylistPlayer.getInstance().getCloseFloatingWindowAction(context))) {
            // With no floating window showing, the close broadcast is ignored and the receiver
            // stays registered.
            if (activity.floatingWindow != null && activity.floatingWindow.windowState.showing) {
                // Unregistering through the application context throws IllegalArgumentException
                // unless the receiver was registered there.
                activity.getApplicationContext().unregisterReceiver(this);
                activity.floatingWindow.dismiss();
                if (activity.sleepTimer != null) {
                    activity.sleepTimer.cancel();
                }
                PlaylistPlayer.getInstance().saveProgress(activity.getApplicationContext(), false);
                PlaylistPlayer.getInstance().release();
            }
        }
    }
}
