/*
 * Inflates fragment_set_password and finds the three password-type cards (fingerprint, pattern,
 * PIN), their tab labels and the bottom menu once by id. The fragment then switches between types
 * through these final fields.
 */
package co.video.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import co.video.videoplayer.R;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding of layout fragment_set_password, written by hand (the data-binding compiler is not part
 * of this build).
 */
public final class FragmentSetPasswordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View bottomMenuLayout;
    @NonNull
    public final MaterialCardView fingerprintLayout;
    @NonNull
    public final MaterialCardView patternLayout;
    /**
     * Each card has a matching tab label below: fingerprintTab, patternTab and pinTab.
     */
    @NonNull
    public final MaterialCardView pinLayout;
    @NonNull
    public final TextView fingerprintTab;
    @NonNull
    public final TextView patternTab;
    @NonNull
    public final TextView pinTab;

    private FragmentSetPasswordBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        bottomMenuLayout = rootView.findViewById(R.id.bottom_menu_layout);
        fingerprintLayout = rootView.findViewById(R.id.fingerprint_layout);
        patternLayout = rootView.findViewById(R.id.pattern_layout);
        pinLayout = rootView.findViewById(R.id.pin_layout);
        fingerprintTab = rootView.findViewById(R.id.fingerprint_tab);
        patternTab = rootView.findViewById(R.id.pattern_tab);
        // A missing id leaves its field null, and nothing here checks for it.
        pinTab = rootView.findViewById(R.id.pin_tab);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes are ignored, and the root must be a
        // LinearLayout or the cast throws.
        return new FragmentSetPasswordBinding((LinearLayout) inflater.inflate(R.layout.fragment_set_password, null, false));
    }
}
