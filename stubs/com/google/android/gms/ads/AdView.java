// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (an ad service is not rebuilt):
// a banner view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /** No request is ever under way. */
    public boolean isLoading() {
        return false;
    }

    /**
     * Clears child views only; the SDK also frees the ad.
     */
    public void destroy() {
        removeAllViews();
    }
}
