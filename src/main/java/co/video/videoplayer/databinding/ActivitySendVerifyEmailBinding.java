/*
 * Inflates activity_send_verify_email without a parent and resolves the title, back button and the
 * two ad views once by id. The screen then reads these final fields directly.
 */
package co.video.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import co.video.videoplayer.R;

/**
 * View binding of layout activity_send_verify_email, written by hand (the data-binding compiler is not part
 * of this build).
 */
public final class ActivitySendVerifyEmailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final View backLayout;
    @NonNull
    public final FrameLayout adBottomLayout;
    @NonNull
    public final View adBottomEmptyLayout;

    private ActivitySendVerifyEmailBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.title_text);
        backLayout = rootView.findViewById(R.id.back_layout);
        adBottomLayout = rootView.findViewById(R.id.ad_bottom_layout);
        // Each lookup searches the whole inflated tree, so ids must be unique within the layout.
        adBottomEmptyLayout = rootView.findViewById(R.id.ad_bottom_empty_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySendVerifyEmailBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with a null parent ignores the root's layout_ attributes, and a root other
        // than a LinearLayout fails the cast.
        return new ActivitySendVerifyEmailBinding((LinearLayout) inflater.inflate(R.layout.activity_send_verify_email, null, false));
    }
}
