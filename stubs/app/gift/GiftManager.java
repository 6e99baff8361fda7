// Stand-in for the maker's in-house promotion SDK (app.gift.GiftManager, not served): the state of
// the gift (cross-promotion) list, the start-up promotion and the rate/exit dialog. This build has
// no gift server: no gift list ever loads, so no promotion shows; rating works.
package app.gift;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import app.gift.ads.AdManager;
import app.gift.res.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenvaro.android.xmlparser.update.UpdateManager;

public class GiftManager {

    public static SharedPreferences preferences;
    public static int openTimes;
    public static int startGiftIndex;
    public static String countryPath;
    public static String appListPath;
    public static String iconDir;
    public static String flashImageDir;
    public static int playIconIndex;
    public static UpdateManager updateManager;
    public static ArrayList<GiftItem> gifts;
    public static ArrayList<GiftItem> cachedGifts;
    public static ArrayList<GiftItem> startupGifts;
    public static boolean isRunning;
    public static boolean exitAdShown;
    public static boolean startDialogShown;
    public static int folderVisits;

    /** The list would come from the gift server (appListPath): there is none, so nothing loads. */
    public static void loadGifts(Application application, String filesDir, GiftsLoadedListener listener, Object extra) {
    }

    /** The start-up promotion needs gifts for the start-up dialog: none without the server. */
    public static void checkStartup(Activity activity) {
    }

    public static void setGifts(ArrayList<GiftItem> list) {
        gifts = list;
    }

    /** Hands the loaded gifts to the menus. */
    public static void updateGifts(Activity activity) {
        GiftConfig.giftItems = gifts;
    }

    public static boolean isAdsRemoved(Context context) {
        return AdManager.removeAdsPurchased;
    }

    /** Whether the user has rated the app in the exit dialog. */
    public static boolean isRated() {
        return preferences != null && preferences.getBoolean("is_rated", false);
    }

    /** Promotion stops once ads are removed. */
    public static boolean isPromotionDisabled(Context context) {
        return isAdsRemoved(context);
    }

    /** A one-line notice over the top of the screen. */
    public static PopupWindow createLeavingPopup(Activity activity, String note) {
        TextView text = new TextView(activity);
        text.setText(note);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(0xE0000000);
        text.setTextColor(0xFFFFFFFF);
        return new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Opens the gift app's page in the store. */
    public static void openGift(Activity activity, GiftItem gift) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gift.packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + gift.packageName)));
        }
    }

    /** Starts the rating stars' animations once the dialog shows. */
    public static void startStarAnimations(List animations, DialogInterface dialog) {
        for (Object animation : animations) {
            ((Animation) animation).start();
        }
    }

    /**
     * A click in the exit dialog. A star rates: the stars up to it light up and the rating is kept;
     * five stars open the app's store page. Cancel closes the dialog and the app. The gift card and
     * its install button open the gift's store page.
     */
    public static void onExitDialogClick(Map map, Activity activity, AppCompatImageView star1, AppCompatImageView star2,
                                         AppCompatImageView star3, AppCompatImageView star4, AlertDialog dialog,
                                         AppCompatImageView star5, GiftItem gift, View view) {
        int id = view.getId();
        AppCompatImageView[] stars = {star1, star2, star3, star4, star5};
        for (int i = 0; i < stars.length; i++) {
            if (view == stars[i]) {
                for (int j = 0; j < stars.length; j++) {
                    stars[j].setSelected(j <= i);
                }
                preferences.edit().putBoolean("is_rated", true).apply();
                dialog.dismiss();
                if (i == stars.length - 1) {
                    openGift(activity, gift(activity.getPackageName()));
                }
                return;
            }
        }
        if (id == ViewIds.cancel_rate) {
            dialog.dismiss();
            activity.finish();
        } else if (gift != null && (id == ViewIds.btn_install || id == ViewIds.layout_gift)) {
            openGift(activity, gift);
        }
    }

    private static GiftItem gift(String packageName) {
        GiftItem item = new GiftItem();
        item.packageName = packageName;
        return item;
    }
}
