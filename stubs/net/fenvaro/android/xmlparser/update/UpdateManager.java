// Stand-in for the maker's in-house SDK's update check (net.fenvaro.android.xmlparser.update, not
// served): the store's in-app update service is not part of this build, so no update is found.
package net.fenvaro.android.xmlparser.update;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import co.video.videoplayer.R;

public class UpdateManager {

    /** The silent check at start: no update, nothing to show. */
    public void checkForUpdate(Activity activity) {
    }

    /** The check that the user asks for: answers that there is none. */
    public void checkInAppUpdate(FragmentActivity activity) {
        Toast.makeText(activity, R.string.update_not_found, Toast.LENGTH_SHORT).show();
    }

    /** No update flow is ever started, so no result belongs to it. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode) {
    }
}
