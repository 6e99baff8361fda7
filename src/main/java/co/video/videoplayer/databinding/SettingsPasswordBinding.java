/*
 * Inflates settings_password and resolves the pattern and PIN rows with their check marks, plus
 * the change-password, change-email and change-menu areas, once by id. The screen marks the active
 * password type by showing one check image.
 */
package co.video.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import co.video.videoplayer.R;

/**
 * View binding of layout settings_password, written by hand (the data-binding compiler is not part
 * of this build).
 */
public final class SettingsPasswordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View changeMenuLayout;
    /**
     * The two check images pair with patternPasswordLayout and pinPasswordLayout, the rows they
     * mark.
     */
    @NonNull
    public final ImageView patternCheckImage;
    @NonNull
    public final ImageView pinCheckImage;
    @NonNull
    public final View patternPasswordLayout;
    @NonNull
    public final View changeEmailLayout;
    @NonNull
    public final View changePasswordLayout;
    @NonNull
    public final View pinPasswordLayout;

    private SettingsPasswordBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        changeMenuLayout = rootView.findViewById(R.id.change_menu_layout);
        patternCheckImage = rootView.findViewById(R.id.pattern_check_image);
        pinCheckImage = rootView.findViewById(R.id.pin_check_image);
        patternPasswordLayout = rootView.findViewById(R.id.pattern_password_layout);
        changeEmailLayout = rootView.findViewById(R.id.change_email_layout);
        changePasswordLayout = rootView.findViewById(R.id.change_password_layout);
        // Lookups search the whole tree, so each id must be unique in the layout, or the first
        // match is taken.
        pinPasswordLayout = rootView.findViewById(R.id.pin_password_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent ignores the root's layout_ attributes, and a root that is not a
        // LinearLayout fails the cast.
        return new SettingsPasswordBinding((LinearLayout) inflater.inflate(R.layout.settings_password, null, false));
    }
}
