/*
 * Inflates settings_encryption and resolves its rows once by id: fingerprint unlock, password
 * unlock, note encryption and app lock. Three of those features have a SwitchCompat, alongside a
 * usage title, a text and a divider. The settings screen reads and toggles the switches through
 * these final fields.
 */
package co.video.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import co.video.videoplayer.R;

/**
 * View binding of layout settings_encryption, written by hand (the data-binding compiler is not part
 * of this build).
 */
public final class SettingsEncryptionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View fingerprintUnlockLayout;
    @NonNull
    public final View useLineView;
    @NonNull
    public final TextView useTitleTv;
    @NonNull
    public final TextView useContainerTv;
    /**
     * Each switch sits beside its own row layout: fingerprintUnlockLayout, noteEncryptionLayout
     * and appLockLayout. The rows and switches are separate fields, so a click handler on a row
     * does not flip the switch by itself.
     */
    @NonNull
    public final SwitchCompat fingerprintUnlockSwitch;
    @NonNull
    public final SwitchCompat noteEncryptionSwitch;
    @NonNull
    public final SwitchCompat appLockSwitch;
    /**
     * Of the four rows, this is the only one with no switch field.
     */
    @NonNull
    public final View passwordUnlockLayout;
    @NonNull
    public final View noteEncryptionLayout;
    @NonNull
    public final View appLockLayout;

    private SettingsEncryptionBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        fingerprintUnlockLayout = rootView.findViewById(R.id.fingerprint_unlock_layout);
        useLineView = rootView.findViewById(R.id.use_line_view);
        useTitleTv = rootView.findViewById(R.id.use_title_tv);
        useContainerTv = rootView.findViewById(R.id.use_container_tv);
        fingerprintUnlockSwitch = rootView.findViewById(R.id.fingerprint_unlock_switch);
        noteEncryptionSwitch = rootView.findViewById(R.id.note_encryption_switch);
        appLockSwitch = rootView.findViewById(R.id.app_lock_switch);
        passwordUnlockLayout = rootView.findViewById(R.id.password_unlock_layout);
        noteEncryptionLayout = rootView.findViewById(R.id.note_encryption_layout);
        // Any id missing from the layout leaves its field null, even though it is annotated
        // @NonNull.
        appLockLayout = rootView.findViewById(R.id.app_lock_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsEncryptionBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are dropped, and the cast needs a
        // LinearLayout root.
        return new SettingsEncryptionBinding((LinearLayout) inflater.inflate(R.layout.settings_encryption, null, false));
    }
}
