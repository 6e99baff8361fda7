// Stand-in for the maker's in-house promotion SDK (app.gift, not served): clicks in the start-up
// dialog. Close closes it; the banner, the ad area and install open the promoted app's store page.
package app.gift;

import android.app.Activity;
import android.view.View;

import app.gift.dialog.StartupDialog;
import app.gift.res.ViewIds;

public class StartupClickListener implements View.OnClickListener {

    private final StartupDialog dialog;
    private final GiftItem gift;
    private final Activity activity;

    public StartupClickListener(StartupDialog dialog, String bannerUrl, GiftItem gift, boolean withoutBanner, Activity activity) {
        this.dialog = dialog;
        this.gift = gift;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != ViewIds.iv_close) {
            GiftManager.openGift(activity, gift);
        }
        dialog.dismiss();
    }
}
