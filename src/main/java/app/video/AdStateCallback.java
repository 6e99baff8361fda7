package app.video;

import android.os.RemoteException;

import b.e.b.b.a.b_2;
import b.e.b.b.a.c_2;
import b.e.b.b.b.i.m0;

import com.hd.videoplayer.video.VideoFragment;

import java.util.List;

/**
 * Ad listener that moves the loaded native items into the fragment's list once its loader is no
 * longer loading.
 */
public class AdStateCallback extends b_2 {

    public final VideoFragment fragment;
    public final List items;

    public AdStateCallback(VideoFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void a(int i) {
        c_2 adLoader = fragment.adLoader;
        boolean loading;
        try {
            loading = adLoader.b.w();
        } catch (RemoteException e) {
            m0.d("Failed to check if ad is loading.", e);
            loading = false;
        }
        // Once nothing is loading any more, show the ads that did load.
        if (!loading) {
            fragment.adapter.insertNativeAds(items);
            fragment.nativeItems.clear();
            fragment.nativeItems.addAll(items);
        }
    }
}
