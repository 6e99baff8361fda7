package app.settings;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import b.e.b.b.b.i.m0;

import com.hd.videoplayer.theme.ThemeActivity;

import d.u.f_2;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.update.UpdateManager;

public class SettingsFragment extends f_2 implements Preference.OnPreferenceClickListener {

    public static final String TAG = SettingsFragment.class.getCanonicalName();

    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        // A null value here throws NullPointerException from the string switch.
        switch (preference.l) {
            case "theme":
                // The result comes back to the host activity with request code 100.
                H().startActivityForResult(new Intent(I(), ThemeActivity.class), 100);
                break;
            case "check_for_update":
                d.m.d.d_2 activity = H();
                UpdateManager updateManager = new UpdateManager();
                updateManager.checkInAppUpdate(activity);

                break;
            case "privacy_policy":
                Intent privacyIntent = new Intent(I(), PrivacyActivity.class);
                a(privacyIntent);
                break;
            case "legal":
                // "legal" is matched but does nothing.
                break;
            case "rate_for_us":
                m0.d(I());
                break;
        }

        // False reports the click as not handled, for every key.
        return false;
    }
}
