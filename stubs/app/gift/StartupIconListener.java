// Stand-in for the maker's in-house promotion SDK (app.gift, not served): puts the promoted app's
// icon into the start-up dialog once the image is at hand.
package app.gift;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.gift.dialog.StartupDialog;
import app.gift.res.ViewIds;

public class StartupIconListener implements ImageLoader.Listener {

    private final StartupDialog dialog;

    public StartupIconListener(StartupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onImageReady(String path) {
        ImageView icon = dialog.rootView.findViewById(ViewIds.iv_icon);
        if (icon != null) {
            icon.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
