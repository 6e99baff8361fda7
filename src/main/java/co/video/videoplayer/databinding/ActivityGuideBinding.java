/*
 * Inflates activity_guide with a ConstraintLayout root, then looks up the pager, ad container, ad
 * divider and skip button once. The activity works through these final fields.
 */
package co.video.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import co.video.videoplayer.R;

/**
 * View binding of layout activity_guide, written by hand (the data-binding compiler is not part
 * of this build).
 */
public final class ActivityGuideBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ViewPager2 viewpager;
    @NonNull
    public final FrameLayout adLayout;
    @NonNull
    public final View adLine;
    @NonNull
    public final View btnSkip;

    private ActivityGuideBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        viewpager = rootView.findViewById(R.id.viewpager);
        adLayout = rootView.findViewById(R.id.ad_layout);
        adLine = rootView.findViewById(R.id.ad_line);
        // A missing id leaves the field null, and nothing here checks for that.
        btnSkip = rootView.findViewById(R.id.btn_skip);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast needs the layout's root to be a ConstraintLayout. With no parent, its layout_
        // attributes are not applied.
        return new ActivityGuideBinding((ConstraintLayout) inflater.inflate(R.layout.activity_guide, null, false));
    }
}
