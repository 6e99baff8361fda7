// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd (an ad
// service is not rebuilt): the assets of a native ad; the stand-in loader never makes one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract Double getStarRating();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getIcon();

    public abstract MediaContent getMediaContent();

    public abstract VideoController getVideoController();

    public abstract void destroy();
}
