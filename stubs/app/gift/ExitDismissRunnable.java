// Stand-in for the maker's in-house ads SDK (app.gift, not served): closes the "You're leaving"
// notice when its time is up.
package app.gift;

import android.os.Handler;
import android.widget.PopupWindow;

public class ExitDismissRunnable implements Runnable {

    private final PopupWindow popupWindow;

    public ExitDismissRunnable(PopupWindow popupWindow, Handler handler) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
