// Stand-in for the maker's in-house promotion SDK (app.gift, not served): puts the banner into
// the start-up dialog once the image is at hand.
package app.gift;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.gift.dialog.StartupDialog;
import app.gift.res.ViewIds;

public class StartupBannerListener implements ImageLoader.Listener {

    private final StartupDialog dialog;

    public StartupBannerListener(StartupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onImageReady(String path) {
        ImageView cover = dialog.rootView.findViewById(ViewIds.iv_cover);
        if (cover != null) {
            cover.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
