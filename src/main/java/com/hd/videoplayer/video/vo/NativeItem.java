/*
 * Extends VideoEntity so an ad can share lists with video rows; only nativeAd is set, and the
 * inherited fields keep their defaults.
 */
package com.hd.videoplayer.video.vo;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A row of the video list that shows a native ad instead of a video.
 */
public class NativeItem extends VideoEntity {
    public UnifiedNativeAd nativeAd;

    public NativeItem(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
