// Stand-in for the maker's in-house promotion SDK (app.gift, not served): the gift list that the
// menus show, and whether the app is unlocked (ads removed).
package app.gift;

import android.content.Context;

import app.gift.ads.AdManager;

import java.util.ArrayList;

public class GiftConfig {

    /** The gifts last loaded (GiftManager.updateGifts); null before any. */
    public static ArrayList<GiftItem> giftItems;

    /** True once ads are removed: only a purchase unlocks the app. */
    public static boolean isUnlocked(Context context) {
        return AdManager.removeAdsPurchased;
    }
}
