/*
 * Loads the preference screen from R.xml.preferences and handles taps on the five keys in
 * COMMANDS. The theme key opens ThemeActivity for a result. Other keys start an in-app update
 * check, open the privacy screen or open the store page. The legal key does nothing.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.util.AppUtils;

import com.hd.videoplayer.theme.ThemeActivity;

import co.video.videoplayer.R;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.update.UpdateManager;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    public static final String TAG = SettingsFragment.class.getCanonicalName();

    private static final String[] COMMANDS = {"theme", "check_for_update", "privacy_policy", "legal", "rate_for_us"};

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        for (String key : COMMANDS) {
            // findPreference returns null for a key missing from the XML, so each entry in
            // COMMANDS must exist there.
            findPreference(key).setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        switch (preference.getKey()) {
            case "theme":
                // Started through the activity, so the result with request code 100 goes to the
                // activity's onActivityResult, not to this fragment.
                requireActivity().startActivityForResult(new Intent(requireContext(), ThemeActivity.class), 100);
                break;
            case "check_for_update":
                new UpdateManager().checkInAppUpdate(requireActivity());

                break;
            case "privacy_policy":
                Intent privacyIntent = new Intent(requireContext(), PrivacyActivity.class);
                startActivity(privacyIntent);
                break;
            case "legal":
                break;
            case "rate_for_us":
                AppUtils.openStorePage(requireContext());
                break;
        }

        // Returning false reports the click as unhandled, leaving default preference handling in
        // place.
        return false;
    }
}
