// Stand-in for the maker's in-house ads SDK (app.gift, not served): when the "You're leaving"
// notice closes, the activity finishes.
package app.gift;

import android.app.Activity;
import android.widget.PopupWindow;

public class ExitDismissListener implements PopupWindow.OnDismissListener {

    private final Activity activity;

    public ExitDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.finish();
    }
}
