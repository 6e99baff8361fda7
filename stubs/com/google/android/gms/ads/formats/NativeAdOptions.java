// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdOptions (an ad
// service is not rebuilt): the options of a native ad request.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

    /**
     * Google Mobile Ads exposes these values through getters such as getAdChoicesPlacement(); this
     * stub holds them in public fields instead.
     */
    public final VideoOptions videoOptions;
    public final boolean requestMultipleImages;
    public final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        videoOptions = builder.videoOptions;
        requestMultipleImages = builder.requestMultipleImages;
        adChoicesPlacement = builder.adChoicesPlacement;
    }

    public static class Builder {

        private VideoOptions videoOptions;
        private boolean requestMultipleImages;
        private int adChoicesPlacement = 1;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
