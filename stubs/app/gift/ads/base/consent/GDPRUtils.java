// Stand-in for the maker's in-house ads SDK's consent helper (app.gift.ads.base.consent, not
// served): no ad is ever requested in this build, so there is no consent to gather.
package app.gift.ads.base.consent;

public class GDPRUtils {

    public static void init() {
    }
}
