// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.MediaView (an ad service is
// not rebuilt): the view that a native ad's media goes in.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

    public MediaContent mediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
        // Only stores it; the SDK's view also displays the media.
        this.mediaContent = mediaContent;
    }
}
