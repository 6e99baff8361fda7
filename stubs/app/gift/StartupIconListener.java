// Stand-in for the maker's in-house promotion SDK (app.gift, not served): puts the promoted app's
// icon into the start-up dialog once the image is at hand.
package app.gift;

import app.gift.dialog.StartupDialog;
import app.gift.res.ViewIds;

public class StartupIconListener extends StartupBannerListener {

    public StartupIconListener(StartupDialog dialog) {
        super(dialog, ViewIds.iv_icon);
    }
}
