// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController (an ad service is not
// rebuilt): no ad of this stand-in carries a video.
package com.google.android.gms.ads;

public final class VideoController {

    public boolean hasVideoContent() {
        return false;
    }
}
