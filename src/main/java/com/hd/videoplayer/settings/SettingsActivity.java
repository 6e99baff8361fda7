/*
 * Hosts the settings screen: it routes AppCompat work through the skin library's delegate, draws
 * the window under the system bars, colors the status bar from the current skin, loads a banner
 * ad, installs the toolbar as action bar and puts a SettingsFragment into the container.
 * refreshThemeColors recolors the toolbar from skin colors, and it runs both at creation and again
 * when a request-code-100 result comes back as RESULT_OK. The options menu carries a gift badge
 * action view, which exists only after onCreateOptionsMenu, so every other use of it checks for
 * null.
 */
package com.hd.videoplayer.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.SettingsFragment;

import app.util.AppUtils;

import co.video.videoplayer.R;

import app.gift.GiftConfig;
import app.gift.GiftItem;
import app.gift.ads.AdManager;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Holds the banner ad; onDestroy empties it.
     */
    public FrameLayout adContainer;

    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        // Returns the skin library's delegate in place of the default one, so the activity's
        // AppCompat handling goes through that delegate.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    public Toolbar toolbar;
    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu is built; onResume and
     * onActivityResult both check it.
     */
    public GiftBadgeActionView giftBadgeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        String currentTheme = SkinPreference.getInstance().getSkinName();
        // An empty skin name counts as light, so "" gives true, "light" gives true and "dark"
        // gives false; the flag is passed on to setStatusBarColor.
        boolean isLightTheme = TextUtils.isEmpty(currentTheme) || TextUtils.equals("light", currentTheme);

        Window window = getWindow();
        // From Lollipop on, content is laid out behind the status and navigation bars and the
        // window draws the bar backgrounds; KitKat only gets a translucent status bar, and older
        // versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        AppUtils.setStatusBarColor(this, SkinCompatResources.getColor(this, R.color.colorPrimaryDark), isLightTheme);
        toolbar = findViewById(R.id.toolbar);
        adContainer = findViewById(R.id.fl_ad_container);
        AdManager.getInstance().loadBanner(this, adContainer, null, null);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns null when no action bar was installed, so the title and
        // home-as-up setup is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.fenvaro_video_settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Runs after setSupportActionBar and the home-as-up setup, so the posted tint finds the
        // toolbar field set and its navigation icon already in place.
        refreshThemeColors();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is added with replace and a tag, so a fragment already in the container is
        // swapped out rather than stacked.
        transaction.replace(R.id.fl_settings_container, new SettingsFragment(), SettingsFragment.TAG);
        transaction.commit();
    }

    /**
     * Two independent steps: on Lollipop and later, AppUtils.onThemeColorsApplied runs on a worker
     * thread, and the toolbar title and up icon are tinted with the skin's textColorPrimary.
     */
    public final void refreshThemeColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each call starts a new single-thread executor for this work, so it runs off the main
            // thread; shutting it down once the work is queued lets its thread end.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> AppUtils.onThemeColorsApplied(this));
            executor.shutdown();
        }

        if (toolbar != null) {
            // Posting queues the tint on the UI thread behind pending work, so it is applied after
            // the toolbar has been set up; a null navigation icon skips only the icon tint.
            toolbar.post(() -> {
                int primaryColor = SkinCompatResources.getColor(this, R.color.textColorPrimary);
                toolbar.setTitleTextColor(primaryColor);
                Drawable navigationIcon = toolbar.getNavigationIcon();
                if (navigationIcon != null) {
                    AppUtils.tint(navigationIcon, primaryColor);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 with RESULT_OK reapplies the toolbar, status bar and badge colors;
        // every other result leaves the screen unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String currentTheme = SkinPreference.getInstance().getSkinName();
            boolean isLightTheme = TextUtils.isEmpty(currentTheme) || TextUtils.equals("light", currentTheme);

            refreshThemeColors();

            AppUtils.setStatusBarColor(this, SkinCompatResources.getColor(this, R.color.colorPrimaryDark), isLightTheme);

            if (giftBadgeView != null) {
                giftBadgeView.setGiftColor(SkinCompatResources.getColor(this, R.color.textColorPrimary));
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        MenuItem giftItem = menu.findItem(R.id.ml_menu_gift);
        // The menu item's action view must be a GiftBadgeActionView, or this cast throws.
        giftBadgeView = (GiftBadgeActionView) giftItem.getActionView();
        giftBadgeView.setGiftColor(SkinCompatResources.getColor(this, R.color.textColorPrimary));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (giftBadgeView != null) {
            // Refreshed on every resume once the menu exists, so the badge is updated whenever the
            // user returns to the screen.
            giftBadgeView.refresh();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem giftItem = menu.findItem(R.id.ml_menu_gift);
        // The gift item is visible only when AppUtils.isNetworkConnected(this) holds and GiftConfig.giftItems is non-null
        // and non-empty.
        if (AppUtils.isNetworkConnected(this)) {
            ArrayList<GiftItem> giftItems = GiftConfig.giftItems;
            // For example, with a network present, a null or empty list hides the item, while a
            // list holding one entry shows it.
            boolean shouldHide = giftItems == null || giftItems.isEmpty();
            if (shouldHide) {
                giftItem.setVisible(false);
            } else {
                giftItem.setVisible(true);
            }
        } else {
            giftItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back button, and the event is still passed to the
            // superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adContainer != null) {
            // Drops the ad views when the activity is destroyed.
            adContainer.removeAllViews();
        }
    }
}
