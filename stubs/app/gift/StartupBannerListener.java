// Stand-in for the maker's in-house promotion SDK (app.gift, not served): puts the banner into
// the start-up dialog once the image is at hand.
package app.gift;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.gift.dialog.StartupDialog;
import app.gift.res.ViewIds;

public class StartupBannerListener implements ImageLoader.Listener {

    private final StartupDialog dialog;
    private final int viewId;

    public StartupBannerListener(StartupDialog dialog) {
        this(dialog, ViewIds.iv_cover);
    }

    /** Puts the image into the dialog's view with this id. */
    protected StartupBannerListener(StartupDialog dialog, int viewId) {
        this.dialog = dialog;
        this.viewId = viewId;
    }

    @Override
    public void onImageReady(String path) {
        ImageView view = dialog.rootView.findViewById(viewId);
        if (view != null) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
