/*
 * Native ad listener: when a load fails and the fragment's loader has nothing else loading, the
 * given ad items go into the fragment's adapter and replace the fragment's stored ad list.
 */
package app.video;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.hd.videoplayer.video.VideoFragment;

import java.util.List;

public class AdStateCallback extends AdListener {

    public final VideoFragment fragment;
    public final List items;

    public AdStateCallback(VideoFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        AdLoader adLoader = fragment.adLoader;
        boolean loading = adLoader.isLoading();
        // Once nothing is loading any more, show the ads that did load.
        if (!loading) {
            // Does nothing while the adapter holds no videos.
            fragment.adapter.insertNativeAds(items);
            fragment.nativeItems.clear();
            fragment.nativeItems.addAll(items);
        }
    }
}
