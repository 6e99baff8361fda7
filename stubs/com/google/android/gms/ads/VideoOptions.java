// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions (an ad service is not
// rebuilt): the options of native video ads.
package com.google.android.gms.ads;

public class VideoOptions {

    public final boolean startMuted;

    private VideoOptions(Builder builder) {
        startMuted = builder.startMuted;
    }

    public static class Builder {

        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
