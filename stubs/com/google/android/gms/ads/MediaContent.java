// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent (an ad service is not
// rebuilt): a native ad's main media.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    void setMainImage(Drawable image);
}
