// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (an ad service is not
// rebuilt): an empty request.
package com.google.android.gms.ads;

public class AdRequest {

    /** The request reached no ad: the error code that AdLoader reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
