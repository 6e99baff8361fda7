/*
 * Inflates activity_app_lock without a parent and looks up its ad container and empty placeholder
 * once, in the constructor. Callers read the public fields instead of searching the tree again.
 */
package co.video.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import co.video.videoplayer.R;

/**
 * View binding of layout activity_app_lock, written by hand (the data-binding compiler is not part
 * of this build).
 */
public final class ActivityAppLockBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout adBottomLayout;
    @NonNull
    public final View adBottomEmptyLayout;

    private ActivityAppLockBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        adBottomLayout = rootView.findViewById(R.id.ad_bottom_layout);
        adBottomEmptyLayout = rootView.findViewById(R.id.ad_bottom_empty_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes are not applied, and the cast fails if
        // the root is not a LinearLayout.
        return new ActivityAppLockBinding((LinearLayout) inflater.inflate(R.layout.activity_app_lock, null, false));
    }
}
