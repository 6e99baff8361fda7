// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (an ad service is not
// rebuilt): told when a request fails.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
