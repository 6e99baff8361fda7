// Stand-in for the maker's in-house ads and billing SDK (app.gift.ads.AdManager, not served): ad
// and billing services are not rebuilt. No ad loads or shows, and "remove ads" stays unpaid.
package app.gift.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import app.gift.BannerAdListener;
import app.gift.RemoveAdsListener;

import com.google.android.gms.ads.AdView;

public class AdManager {

    public static AdManager instance;

    /**
     * The billing answer: ads are removed only once paid, and this build takes no payment. Only a
     * test's own call may set it.
     */
    public static boolean removeAdsPurchased;

    /** The loaded interstitial and exit ads: none ever loads. */
    public Object interstitialAd;
    public Object exitAd;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadInterstitial(Activity activity, int frequency, boolean preload) {
    }

    /** @return whether an interstitial showed */
    public boolean showInterstitial() {
        return interstitialAd != null;
    }

    /** A banner that never fills: nothing is put in the container. */
    public AdView loadBanner(Activity activity, FrameLayout container, String adUnitId, BannerAdListener listener) {
        return new AdView(activity);
    }

    /** @return whether an exit ad showed */
    public boolean showExitAd() {
        return exitAd != null;
    }

    /** The purchase flow of the store is not part of this build: the purchase does not happen. */
    public void purchaseRemoveAds(Activity activity, String sku, String payload, boolean consume, RemoveAdsListener listener) {
    }
}
