// Stand-in for the maker's in-house ads SDK (app.gift.util, not served): the countries whose
// users the EU's privacy rules cover.
package app.gift.util;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class PrivacyChecker {

    /** The EU member states' ISO 3166 codes, upper case. */
    public static List<String> getEuCountryCodes(Context context) {
        return Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
                "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");
    }
}
