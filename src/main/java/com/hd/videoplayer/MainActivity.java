/*
 * Main screen of the video player, hosting the navigation graph under a toolbar, a pull-to-refresh
 * layout and a sliding ad container. Startup checks storage permissions; checkPermissionAndLoad,
 * then loadPreferences, then scanVideos push scan settings into VideoViewModel, whose scanResult
 * turns the spinner off and asks VideoListViewModel to refresh its list. It also fills the static
 * fields of GiftManager at creation, shows a startup promotion dialog from onStart and a rating
 * and promotion dialog on back, then clears that static state and the AdManager singleton in
 * onDestroy. Skin changes arrive through applySkin, which recolours the toolbar, spinner,
 * snackbar, status bar and menu.
 */
package com.hd.videoplayer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.gift.AdDownloader;
import app.gift.BannerAdListener;
import app.gift.ExitDismissListener;
import app.gift.ExitDismissRunnable;
import app.gift.GiftItem;
import app.gift.GiftLayoutManager;
import app.gift.GiftManager;
import app.gift.GiftsLoadedListener;
import app.gift.IconCallback;
import app.gift.ImageLoader;
import app.gift.RemoveAdsListener;
import app.gift.ScaleAnimationListener;
import app.gift.StartupBannerListener;
import app.gift.StartupClickListener;
import app.gift.StartupIconListener;
import app.gift.ads.AdManager;
import app.gift.adapter.GiftAdapter;
import app.gift.dialog.StartupDialog;
import app.gift.res.Layouts;
import app.gift.res.StringArrays;
import app.gift.res.ViewIds;
import app.gift.util.PrivacyChecker;
import app.AppConstants;
import app.video.VideoListViewModel;
import app.settings.PrefsCache;
import app.video.viewmodel.VideoViewModel;

import com.google.android.gms.ads.AdView;
import app.util.AppUtils;

import co.video.videoplayer.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hd.videoplayer.privacy.PrivacyActivity;
import com.hd.videoplayer.settings.SettingsActivity;
import com.umeng.analytics.MobclickAgent;

import androidx.appcompat.app.SkinAppCompatDelegateImpl;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.gift.GiftConfig;
import net.fenvaro.android.xmlparser.update.UpdateManager;
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;
import net.fenvaro.android.xmlparser.widget.view.MarqueeButton;
import net.fenvaro.android.xmlparser.widget.view.MarqueeTextView;

/**
 * Each listener interface is wired to this activity itself: the refresh listener and the
 * preference listener in onCreate, the gifts-loaded callback by passing this to
 * GiftManager.loadGifts, and skin changes through applySkin.
 */
public class MainActivity extends AppCompatActivity implements SkinCompatSupportable, SwipeRefreshLayout.OnRefreshListener, SharedPreferences.OnSharedPreferenceChangeListener,
        GiftsLoadedListener {

    public Toolbar toolbar;
    public SwipeRefreshLayout refreshLayout;
    public Snackbar snackbar;

    public NavController navController;

    public AdView bannerView;
    public VideoListViewModel appViewModel;
    public VideoViewModel videoViewModel;
    public FrameLayout adContainer;
    /**
     * Set true when an ad container animation starts and false when it ends or is cancelled; the
     * bannerVisible observer checks it so it never starts a second animation on top of one that is
     * running.
     */
    public boolean isAdContainerAnimating;
    public GiftBadgeActionView giftBadgeView;

    /**
     * Holds the last value of preference "vs" parsed as an int, so onSharedPreferenceChanged can
     * rescan only when that value really changes.
     */
    public int minSizeMb;
    /**
     * Holds the last value of preference "rhf", compared the same way as minSizeMb before a
     * rescan.
     */
    public boolean scanHidden;

    /**
     * Read in onResume: while it is true, a banner that has finished loading is kept rather than
     * replaced.
     */
    public boolean giftShown;
    /**
     * Time of the last applied skin update; applySkin ignores calls that come within 300 ms of it.
     */
    public long lastRefreshTime;

    /**
     * True when the skin name is empty or "light"; it picks the spinner colour and is passed on to
     * the status bar update.
     */
    public boolean isLightTheme;
    /**
     * Requested with request code 1; holding both is required before scanning, before opening the
     * encrypt screen and before reacting to preference changes.
     */
    public String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Window window = getWindow();
        // On Lollipop and later the content is laid out behind the status and navigation bars and
        // the window draws the bar backgrounds; on KitKat only the status bar is made translucent;
        // older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Registered here and unregistered in onDestroy, so preference changes reach
        // onSharedPreferenceChanged only while this activity exists.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // The version code stored under "v" is only raised, never lowered: on a first run the
        // stored 0 is replaced by the current code, while a lower current code leaves the stored
        // one untouched.
        long storedVersionCode = PrefsCache.get(this).preferences.getLong("v", 0);
        long versionCode = AppUtils.getVersionCode(this);
        if (versionCode > storedVersionCode) {
            PrefsCache.get(this).preferences.edit().putLong("v", versionCode).apply();
        }

        // Enable Crashlytics data collection
        FirebaseApp.initializeApp(getApplicationContext());
        // If the Crashlytics component is missing, onCreate ends with a NullPointerException and
        // the activity is not created.
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        FirebaseCrashlytics crashlytics = firebaseApp.get(FirebaseCrashlytics.class);
        if (crashlytics == null) {
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }
        crashlytics.setCrashlyticsCollectionEnabled(true);

        // GiftManager shares the default preferences object; its open count is restored from
        // "open_times" and startGiftIndex is reset to 1 on every creation, which onStart uses to
        // pick the startup gift.
        SharedPreferences preferences = GiftManager.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        GiftManager.openTimes = preferences.getInt("open_times", 0);
        GiftManager.startGiftIndex = 1;
        // The paths are chosen only when a network is connected; offline, the GiftManager path and
        // directory fields keep whatever values they already had.
        if (AppUtils.isNetworkConnected(this)) {
            List<String> euCountries = PrivacyChecker.getEuCountryCodes(this);
            String country = Locale.getDefault().getCountry();
            String countryPath;
            // The target list is matched in lower case and the EU list in upper case. A country
            // found only in the EU list gives "eu", so countryPath becomes "/eu" and appListPath
            // "V3/eu/MediaAppList.xml"; a country in neither list gives "V3/MediaAppList.xml".
            if (new ArrayList<>(Arrays.asList(getResources().getStringArray(StringArrays.target_country)))
                    .contains(country.toLowerCase())) {
                countryPath = country.toLowerCase();
            } else if (euCountries.contains(country.toUpperCase())) {
                countryPath = "eu";
            } else {
                countryPath = "";
            }
            GiftManager.countryPath = countryPath;
            if (!TextUtils.isEmpty(countryPath)) {
                GiftManager.countryPath = "/" + GiftManager.countryPath;
                GiftManager.appListPath = "V3" + GiftManager.countryPath + "/MediaAppList.xml";
            } else {
                GiftManager.countryPath = "";
                GiftManager.appListPath = "V3/MediaAppList.xml";
            }
            // Icons and flash images are cached under the app's private files directory; both
            // directories are created when missing, and the result of mkdirs is not checked.
            GiftManager.iconDir = getFilesDir() + "/icon/";
            GiftManager.flashImageDir = getFilesDir() + "/flashimg/";
            File iconDir = new File(GiftManager.iconDir);
            if (!iconDir.exists()) {
                iconDir.mkdirs();
            }
            File flashImageDir = new File(GiftManager.flashImageDir);
            if (!flashImageDir.exists()) {
                flashImageDir.mkdirs();
            }
            GiftManager.preferences.getInt("start_dialog_times", 0);
            GiftManager.playIconIndex = GiftManager.preferences.getInt("PLAY_ICON_INDEX", 0);
        }
        // The update check starts now, the startup check is posted 300 ms later on the main
        // looper, and loadGifts reports back through onGiftsLoaded because this activity is passed
        // as its listener.
        GiftManager.updateManager = new UpdateManager();
        GiftManager.updateManager.checkForUpdate(this);
        new Handler().postDelayed(() -> GiftManager.checkStartup(this), 300);
        GiftManager.loadGifts(getApplication(), getFilesDir().getPath(), this, null);

        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_layout);
        adContainer = findViewById(R.id.fl_ad_container);

        // An interstitial is requested only when AdManager holds none; onDestroy clears it and
        // drops the singleton, so the next creation requests one again.
        if (AdManager.getInstance().interstitialAd == null) {
            AdManager.getInstance().loadInterstitial(this, 5, true);
        }

        setSupportActionBar(toolbar);

        // Descends through nested graphs to the innermost start destination, so that screen alone
        // counts as top level and gets no Up arrow.
        navController = Navigation.findNavController(this, R.id.fragment_main);
        NavDestination destination = navController.getGraph();
        Set<Integer> primaryDestinationIds = new HashSet<>();
        while (destination instanceof NavGraph) {
            NavGraph navGraph = (NavGraph) destination;
            destination = navGraph.findNode(navGraph.getStartDestinationId());
        }
        primaryDestinationIds.add(destination.getId());
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(primaryDestinationIds).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        // On the video screen the Up icon is tinted with the skin's text colour; on the folder
        // screen the ad container slides back in when it is hidden.
        navController.addOnDestinationChangedListener((navController, destination1, arguments) -> {
            int destinationId = destination1.getId();
            if (destinationId == R.id.fragment_video) {
                Drawable navigationIcon = toolbar.getNavigationIcon();
                if (navigationIcon != null) {
                    int titleColor = SkinCompatResources.getColor(MainActivity.this, R.color.textColorPrimary);
                    AppUtils.tint(navigationIcon, titleColor);
                }
            } else if (destinationId == R.id.fragment_folder) {
                if (adContainer.getVisibility() != View.VISIBLE) {
                    animateAdContainer(true);
                }
            }
        });

        // The theme flag must be set before applyThemeColors, which reads it for the spinner
        // colour.
        String appTheme = SkinPreference.getInstance().getSkinName();
        isLightTheme = TextUtils.isEmpty(appTheme) || TextUtils.equals("light", appTheme);
        applyThemeColors();

        refreshLayout.setOnRefreshListener(this);
        appViewModel = new ViewModelProvider(this).get(VideoListViewModel.class);

        // The refreshing value enables or disables the pull gesture; null values are ignored.
        appViewModel.refreshing.observe(this, enabled -> {
            if (refreshLayout != null && enabled != null) {
                refreshLayout.setEnabled(enabled);
            }
        });

        // The view model is built through a factory that takes the Application, and it receives
        // the folder sort order from "fo", defaulting to "folder_name ASC", before the scan
        // observers are attached.
        VideoViewModel.ViewModelFactory viewModelFactory = new VideoViewModel.ViewModelFactory(getApplication());
        videoViewModel = new ViewModelProvider(getViewModelStore(), viewModelFactory).get(VideoViewModel.class);
        String folderSortOrder = PrefsCache.get(this).preferences.getString("fo", "folder_name ASC");
        videoViewModel.folderSortOrder.setValue(folderSortOrder);
        // A true result means the scan finished: the spinner stops and the list model gets a
        // refresh request. False keeps the spinner running; null is ignored.
        videoViewModel.scanResult.observe(this, result -> {
            if (result != null) {
                setRefreshing(!result);
                if (result) {
                    appViewModel.refreshRequest.setValue(true);
                }
            }
        });

        // The container is animated to match the requested visibility; a value that arrives while
        // an animation runs is not replayed later.
        appViewModel.bannerVisible.observe(this, loading -> {
            if (loading == null) {
                return;
            }
            if (adContainer.getVisibility() == View.VISIBLE && !loading && !isAdContainerAnimating) {
                animateAdContainer(false);
            } else if (adContainer.getVisibility() != View.VISIBLE && loading && !isAdContainerAnimating) {
                animateAdContainer(true);
            }
        });

        // The spinner starts before the permission check; it stops when scanResult turns true or
        // when the permission is denied.
        setRefreshing(true);
        checkPermissionAndLoad();

    }

    /**
     * Recolours the toolbar title, overflow icon, refresh spinner and any snackbar from the
     * current skin; each view is null-checked, and it is called from onCreate and from the posted
     * step in applySkin.
     */
    public final void applyThemeColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, this step runs on its own single-thread executor, not on the main
            // thread; the executor is shut down once the step is queued, so its thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> AppUtils.onThemeColorsApplied(MainActivity.this));
            executor.shutdown();
        }
        if (toolbar != null) {
            int titleColor = SkinCompatResources.getColor(this, R.color.textColorPrimary);
            toolbar.setTitleTextColor(titleColor);
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                AppUtils.tint(overflowIcon, titleColor);
            }
        }

        if (refreshLayout != null) {
            // The spinner colours depend on isLightTheme.
            refreshLayout.setColorSchemeColors(isLightTheme ? ContextCompat.getColor(this, R.color.colorAccent) : SkinCompatResources.getColor(this, R.color.colorPrimary));
        }
        if (snackbar != null) {
            snackbar.setBackgroundTint(SkinCompatResources.getColor(this, R.color.colorPrimaryDark));
            snackbar.setTextColor(SkinCompatResources.getColor(this, R.color.textColorPrimary));
        }
    }

    /**
     * A new banner is requested when none exists, or when the current one has finished loading and
     * giftShown is false. After an exit ad was shown, a popup announcing that the app is being
     * left is placed at the top-left corner and dismissed after 1500 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A banner that is still loading is kept; otherwise a new one is requested
        boolean loading = false;
        if (bannerView != null) {
            loading = bannerView.isLoading();
        }
        if (bannerView == null || (!loading && !giftShown)) {
            // The banner being replaced is destroyed first.
            if (bannerView != null) {
                bannerView.destroy();
            }
            bannerView = AdManager.getInstance().loadBanner(this, adContainer, null, new BannerAdListener() {
            });
        }
        MobclickAgent.onResume(this);
        // Gifts are refreshed only once loadGifts has delivered a list.
        if (GiftManager.gifts != null) {
            GiftManager.updateGifts(this);
        }
        if (GiftManager.exitAdShown) {
            try {
                if (!isFinishing()) {
                    // Any exception from the package lookup or the popup is swallowed, so onResume
                    // carries on to the badge refresh.
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
                    final String note = "You're leaving " + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    final PopupWindow popupWindow = GiftManager.createLeavingPopup(this, note);
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
                    popupWindow.setOnDismissListener(new ExitDismissListener(MainActivity.this));
                    final Handler handler = new Handler();
                    Runnable dismissWndTask = new ExitDismissRunnable(popupWindow, handler);
                    handler.postDelayed(dismissWndTask, 1500);
                }
            } catch (Exception e) {
                //ignored
            }
        }
        // The badge exists only after the menu was created while online.
        if (giftBadgeView != null) {
            giftBadgeView.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The gift action is shown only with a network connection, and giftBadgeView is assigned only
     * in that case, which is why onResume null-checks it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem giftItem = menu.findItem(R.id.action_gift);
        if (AppUtils.isNetworkConnected(this)) {
            giftItem.setVisible(true);
            giftBadgeView = (GiftBadgeActionView) giftItem.getActionView();
            giftBadgeView.setGiftColor(SkinCompatResources.getColor(this, R.color.textColorPrimary));
        } else {
            giftItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs again after every invalidateOptionsMenu call from applySkin and onGiftsLoaded, so the
     * search and encrypt icons follow the current skin, and the remove-ads item is hidden once ads
     * are removed.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        int titleColor = SkinCompatResources.getColor(this, R.color.textColorPrimary);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            Drawable searchIcon = searchItem.getIcon();
            if (searchIcon != null) {
                AppUtils.tint(searchIcon, titleColor);
            }
        }

        MenuItem encryptItem = menu.findItem(R.id.action_encrypt);
        if (encryptItem != null) {
            Drawable encryptIcon = encryptItem.getIcon();
            if (encryptIcon != null) {
                AppUtils.tint(encryptIcon, titleColor);
            }
        }

        MenuItem removeAdItem = menu.findItem(R.id.action_remove_ads);
        if (removeAdItem != null && GiftManager.isAdsRemoved(this)) {
            removeAdItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Settings opens its screen and then shows an interstitial; encrypt opens the privacy screen
     * only while storage permissions are held and otherwise does nothing; refresh repeats the
     * permission check and scan. The result always comes from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                AdManager.getInstance().showInterstitial();
                break;
            case R.id.action_remove_ads:
                AdManager.getInstance().purchaseRemoveAds(this, null, null, true, new RemoveAdsListener() {
                });
                break;
            case R.id.action_encrypt:
                if (AppUtils.hasPermissions(this, storagePermissions)) {
                    startActivity(new Intent(this, PrivacyActivity.class));
                }
                break;
            case R.id.action_refresh:
                setRefreshing(true);
                checkPermissionAndLoad();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Frees the banner and container views, stops preference callbacks, saves the play icon index
     * and resets the shared GiftManager fields, then drops the AdManager singleton so a new
     * activity starts from empty state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        GiftManager.isRunning = false;
        if (GiftManager.preferences != null) {
            GiftManager.preferences.edit().putInt("PLAY_ICON_INDEX", GiftManager.playIconIndex).apply();
        }
        GiftManager.exitAdShown = false;
        GiftManager.startDialogShown = false;
        GiftManager.gifts = null;
        GiftManager.cachedGifts = null;
        GiftManager.gifts = null;
        GiftManager.startupGifts = null;
        GiftManager.folderVisits = 0;
        GiftManager.updateManager = null;
        AdManager adManager = AdManager.getInstance();
        if (adManager.interstitialAd != null) {
            adManager.interstitialAd = null;
        }
        if (adManager.exitAd != null) {
            adManager.exitAd = null;
        }
        AdManager.instance = null;
    }

    /**
     * On the video screen back is handed to PlayerBackHandler. Otherwise, a user who has already
     * rated and can see no promotion gets the exit ad, and so does one whose gift apps are all
     * installed; everyone else gets the rating and promotion dialog.
     */
    @Override
    public void onBackPressed() {

        if (navController.getCurrentDestination() != null
                && navController.getCurrentDestination().getId() == R.id.fragment_video) {
            PlayerBackHandler.handle(navController);
            return;
        }

        if (GiftManager.preferences == null) {
            GiftManager.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // The exit ad's result is stored in exitAdShown, so onResume shows the leaving popup on
        // return; the activity finishes only when no exit ad was shown.
        if (GiftManager.isRated()) {
            if (GiftManager.gifts == null || GiftManager.gifts.isEmpty()
                    || !AppUtils.isNetworkConnected(this)
                    || GiftManager.isPromotionDisabled(this)) {
                if (!(GiftManager.exitAdShown = AdManager.getInstance().showExitAd())) {
                    finish();
                }
                return;
            }
        }
        // Ends true only when every gift app is already installed
        boolean allInstalled = false;
        // allInstalled stays false when the list is null or empty. For gifts [A installed, B not]
        // it becomes true at A, then false at B, and the loop stops.
        if (GiftManager.gifts != null) {
            for (GiftItem giftItem : GiftManager.gifts) {
                allInstalled = AppUtils.isAppInstalled(this, giftItem.packageName);
                if (!allInstalled) {
                    break;
                }
            }
        }
        if (allInstalled) {
            if (!(GiftManager.exitAdShown = AdManager.getInstance().showExitAd())) {
                finish();
            }
            return;
        }
        // Passed unchanged to GiftManager.onExitDialogClick.
        Map map = new HashMap<>();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        View view = LayoutInflater.from(this).inflate(Layouts.exit_rate_layout_gift, null);
        builder.setCancelable(true);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true /*外面是否可关闭*/);
        AppCompatImageView imageView = view.findViewById(ViewIds.iv_ads);
        ConstraintLayout layoutGift = view.findViewById(ViewIds.layout_gift);
        AppCompatImageView ivIcon = view.findViewById(ViewIds.iv_icon);
        MarqueeTextView tvTitle = view.findViewById(ViewIds.tv_title);
        MarqueeTextView tvDescription = view.findViewById(ViewIds.tv_description);
        MarqueeButton btnInstall = view.findViewById(ViewIds.btn_install);
        View dividingLine = view.findViewById(ViewIds.dividing_line);
        AppCompatImageView rateStar1 = view.findViewById(ViewIds.rate_star_img1);
        AppCompatImageView rateStar2 = view.findViewById(ViewIds.rate_star_img2);
        AppCompatImageView rateStar3 = view.findViewById(ViewIds.rate_star_img3);
        AppCompatImageView rateStar4 = view.findViewById(ViewIds.rate_star_img4);
        AppCompatImageView rateStar5 = view.findViewById(ViewIds.rate_star_img5);
        RecyclerView rvGift = view.findViewById(ViewIds.rv_gift);
        AppCompatTextView cancelRate = view.findViewById(ViewIds.cancel_rate);
        Group groupRate = view.findViewById(ViewIds.group_rate);
        // The group ties the rating title, message and star row together so one visibility call
        // shows or hides all three; they are hidden once the user has rated.
        groupRate.setReferencedIds(new int[]{ViewIds.tv_rate_for_us, ViewIds.tv_rate_msg, ViewIds.layout_star});
        boolean rated = GiftManager.isRated();
        groupRate.setVisibility(rated ? View.GONE : View.VISIBLE);
        GiftItem giftItem = null;
        // The gift section uses the opposite of the test at the top of onBackPressed: gifts
        // loaded, network up and promotion allowed.
        if (GiftManager.gifts != null && !GiftManager.gifts.isEmpty() && AppUtils.isNetworkConnected(MainActivity.this) && !GiftManager.isPromotionDisabled(MainActivity.this)) {
            dividingLine.setVisibility(View.VISIBLE);
            layoutGift.setVisibility(View.VISIBLE);
            rvGift.setVisibility(View.VISIBLE);
            // Uninstalled gifts are preferred; when every gift is installed, the full list is used
            // so the dialog is never left empty.
            ArrayList<GiftItem> tempGifts = new ArrayList<>();
            for (GiftItem item : GiftManager.gifts) {
                if (!AppUtils.isAppInstalled(MainActivity.this, item.packageName)) {
                    tempGifts.add(item);
                }
            }
            if (tempGifts.isEmpty()) {
                tempGifts = GiftManager.gifts;
            }

            // With one gift and a past rating, only the featured gift card remains visible.
            if (tempGifts.size() == 1 && rated) {
                rvGift.setVisibility(View.GONE);
                dividingLine.setVisibility(View.GONE);
                groupRate.setVisibility(View.GONE);
            }

            // The first gift is featured in the top card, while the whole list, that gift
            // included, fills a three-column grid whose adapter is attached in a post call, once
            // the view is in the message queue.
            giftItem = tempGifts.get(0);
            Map<String, String> giftStringMap = GiftConfig.getTitles(MainActivity.this);
            GiftConfig.setTitle(tvTitle, giftStringMap, giftItem.title, giftItem.title);
            GiftConfig.setDescription(tvDescription, GiftConfig.getDescriptions(MainActivity.this), giftItem.description, giftItem.subDescription);
            AdDownloader mAdDownloader = new AdDownloader();
            // A bitmap returned at once is shown directly; otherwise it stays null and the
            // IconCallback receives the image view to fill.
            Bitmap bitmap = mAdDownloader.loadIcon(GiftManager.iconDir, giftItem, new IconCallback(ivIcon));
            if (bitmap != null) {
                ivIcon.setImageBitmap(bitmap);
            }
            rvGift.setHasFixedSize(true);
            rvGift.setLayoutManager(new GiftLayoutManager(this, 3, RecyclerView.VERTICAL, false));
            GiftAdapter giftAdapter = new GiftAdapter(MainActivity.this, tempGifts);
            rvGift.post(() -> rvGift.setAdapter(giftAdapter));

            giftAdapter.onGiftClickListener = gift -> GiftManager.openGift(MainActivity.this, gift);
        } else {
            // INVISIBLE, unlike GONE, keeps the grid's space in the layout.
            imageView.setVisibility(View.GONE);
            dividingLine.setVisibility(View.GONE);
            layoutGift.setVisibility(View.GONE);
            rvGift.setVisibility(View.INVISIBLE);
        }

        // Each star shrinks from 1.4 to 0.85 scale about its centre in 600 ms, the five start
        // offsets being 0, 100, 200, 300 and 400 ms; fillAfter keeps the final size. The stars are
        // held through WeakReference, and the animations start when the dialog is shown.
        List scaleAnimators = new ArrayList<>(5);
        List rateStarViews = new ArrayList<>(5);

        rateStarViews.add(new WeakReference<>(rateStar1));
        rateStarViews.add(new WeakReference<>(rateStar2));
        rateStarViews.add(new WeakReference<>(rateStar3));
        rateStarViews.add(new WeakReference<>(rateStar4));
        rateStarViews.add(new WeakReference<>(rateStar5));

        for (int i = 0; i < rateStarViews.size(); i++) {
            final ImageView rateStar = (ImageView) ((WeakReference) rateStarViews.get(i)).get();
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.4f, 0.85f, 1.4f, 0.85f,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAnimation.setDuration(600);
            scaleAnimation.setInterpolator(new AccelerateInterpolator());
            scaleAnimation.setStartOffset(i * 100);
            scaleAnimation.setFillAfter(true);
            if (rateStar != null) {
                rateStar.setAnimation(scaleAnimation);
            }
            scaleAnimation.setAnimationListener(new ScaleAnimationListener(rateStarViews, i, scaleAnimators, scaleAnimation));
            scaleAnimators.add(scaleAnimation);
        }
        dialog.setOnShowListener(dialog1 -> GiftManager.startStarAnimations(scaleAnimators, dialog1));
        final GiftItem finalGiftItem = giftItem;
        // One listener serves the cancel text, install button, gift card and all five stars; the
        // clicked view v is passed on, and finalGiftItem is null when the gift section was hidden.
        final View.OnClickListener listener = v -> GiftManager.onExitDialogClick(map, MainActivity.this, rateStar1, rateStar2, rateStar3, rateStar4, dialog, rateStar5, finalGiftItem, v);
        cancelRate.setOnClickListener(listener);
        btnInstall.setOnClickListener(listener);
        layoutGift.setOnClickListener(listener);
        rateStar1.setOnClickListener(listener);
        rateStar2.setOnClickListener(listener);
        rateStar3.setOnClickListener(listener);
        rateStar4.setOnClickListener(listener);
        rateStar5.setOnClickListener(listener);
        dialog.show();

    }

    /**
     * Only a start on the folder screen with an AbstractApplication counts; each such start raises
     * folderVisits, and the startup dialog needs at least two.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (navController != null && navController.getCurrentDestination() != null
                && navController.getCurrentDestination().getId() == R.id.fragment_folder && getApplication() instanceof AbstractApplication) {
            GiftManager.folderVisits++;
            ArrayList<GiftItem> startupGifts = GiftManager.startupGifts;
            // Requires loaded startup gifts, a network, and neither a startup dialog nor an exit
            // ad already shown.
            if (startupGifts != null && !startupGifts.isEmpty() && AppUtils.isNetworkConnected(this)
                    && !GiftManager.startDialogShown && !GiftManager.exitAdShown) {
                int size = GiftManager.startupGifts.size();
                int index = GiftManager.startGiftIndex;
                // startGiftIndex is used when it is inside the list, otherwise the first gift is
                // used: with one gift and index 1, get(0) is chosen.
                GiftItem gift = size <= index ? GiftManager.startupGifts.get(0) : GiftManager.startupGifts.get(index);
                if (gift != null && !TextUtils.isEmpty(gift.packageName) && !AppUtils.isAppInstalled(this, gift.packageName)) {
                    if (GiftManager.preferences == null) {
                        GiftManager.preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    }
                    // A different app to promote restarts the counters
                    if (!gift.packageName.equals(GiftManager.preferences.getString("start_dialog_packagename", ""))) {
                        GiftManager.openTimes = 0;
                        GiftManager.preferences.edit().putInt("open_times", 0).apply();
                        GiftManager.preferences.edit().putInt("start_dialog_times", GiftManager.openTimes).apply();
                        GiftManager.preferences.edit().putString("start_dialog_packagename", gift.packageName).apply();
                    }
                    // The stored count is set to one above the in-memory openTimes unless it
                    // already is; with openTimes 2, a stored 2 becomes 3 while a stored 3 is left.
                    // The in-memory value itself does not change here.
                    if (GiftManager.preferences.getInt("open_times", 0) - GiftManager.openTimes != 1) {
                        GiftManager.preferences.edit().putInt("open_times", GiftManager.openTimes + 1).apply();
                    }
                    int openTimes = GiftManager.openTimes;
                    // The dialog is offered only for openTimes 0, 2, 4, 6 or 8, and only from the
                    // second qualifying folder visit on.
                    if (openTimes < 10 && openTimes % 2 == 0 && GiftManager.folderVisits >= 2) {
                        // Pick which banner the startup dialog shows, or none
                        int bannerIndex;
                        boolean withoutBanner;
                        // With no banner URL the dialog goes without a banner. With both URLs the
                        // random index is 0 or 1, or 0 to 2 when a summary exists, and index 2
                        // alone means no banner. With one URL the index is 0 or 1, and index 1
                        // means no banner only when a summary exists.
                        if (TextUtils.isEmpty(gift.bannerUrl) && TextUtils.isEmpty(gift.secondBannerUrl)) {
                            bannerIndex = 0;
                            withoutBanner = true;
                        } else if (!TextUtils.isEmpty(gift.bannerUrl) && !TextUtils.isEmpty(gift.secondBannerUrl)) {
                            boolean[] withoutBannerOptions = {false, false, !TextUtils.isEmpty(gift.summary)};
                            bannerIndex = new Random(System.currentTimeMillis()).nextInt(TextUtils.isEmpty(gift.summary) ? 2 : 3);
                            withoutBanner = withoutBannerOptions[bannerIndex];
                        } else {
                            boolean[] withoutBannerOptions = {false, !TextUtils.isEmpty(gift.summary)};
                            bannerIndex = new Random(System.currentTimeMillis()).nextInt(2);
                            withoutBanner = withoutBannerOptions[bannerIndex];
                        }
                        // The layout and width ratio depend on whether a banner is shown; back
                        // cancels the dialog, but a touch outside does not.
                        StartupDialog.Builder builder = new StartupDialog.Builder(this, 0);
                        int layoutId = withoutBanner ? Layouts.layout_dialog_start_up_without_banner : Layouts.layout_dialog_start_up;
                        builder.contentView = LayoutInflater.from(builder.contextRef.get()).inflate(layoutId, null);
                        builder.widthRatio = withoutBanner ? 0.9F : 0.96F;
                        builder.cancelable = true;
                        builder.canceledOnTouchOutside = false;
                        StartupDialog startupDialog = new StartupDialog(builder, builder.themeResId);
                        TextView tvTitle = startupDialog.rootView.findViewById(ViewIds.tv_title);
                        TextView tvDescription = startupDialog.rootView.findViewById(ViewIds.tv_description);
                        Map<String, String> titleMap = GiftConfig.getTitles(this);
                        GiftConfig.setTitle(tvTitle, titleMap, gift.title, gift.title);
                        GiftConfig.setDescription(tvDescription, GiftConfig.getDescriptions(this), gift.description, gift.subDescription);
                        String bannerName = gift.packageName + ".icon_bannerPath";
                        String bannerUrl = gift.bannerUrl;
                        // When the chosen slot has an empty URL, the other slot is used: with only
                        // the second URL set and index 0, index 1 is taken.
                        if (!withoutBanner) {
                            String[] bannerUrls = {bannerUrl, gift.secondBannerUrl};
                            String[] bannerNames = {gift.packageName + ".icon_bannerPath",
                                    gift.packageName + ".icon_bannerPath2"};
                            if (TextUtils.isEmpty(bannerUrls[bannerIndex])) {
                                if (bannerIndex == 0) {
                                    bannerIndex++;
                                } else {
                                    bannerIndex--;
                                }
                            }
                            bannerUrl = bannerUrls[bannerIndex];
                            bannerName = bannerNames[bannerIndex];
                        }
                        // When the chosen banner file is not already in the icon directory, no
                        // dialog is shown and openTimes resets to 0. Otherwise the icon and banner
                        // are downloaded into the dialog through their listeners, and the dialog
                        // is shown unless the activity is finishing.
                        if (!new File(GiftManager.iconDir + bannerName).exists()) {
                            GiftManager.openTimes = 0;
                        } else {
                            ImageLoader.download(gift.iconUrl, GiftManager.iconDir + gift.packageName, new StartupIconListener(startupDialog));
                            if (!withoutBanner) {
                                ImageLoader.download(bannerUrl, GiftManager.iconDir + bannerName, new StartupBannerListener(startupDialog));
                            }
                            if (!isFinishing()) {
                                startupDialog.show();
                                GiftManager.startDialogShown = true;
                            }
                            // Close, ad area and install share one listener; the cover image is
                            // wired only when a banner is shown.
                            StartupClickListener clickListener = new StartupClickListener(startupDialog, bannerUrl, gift, withoutBanner, this);
                            startupDialog.setViewClickListener(ViewIds.iv_close, clickListener);
                            startupDialog.setViewClickListener(ViewIds.rl_ad, clickListener);
                            startupDialog.setViewClickListener(ViewIds.btn_install, clickListener);
                            if (!withoutBanner) {
                                startupDialog.setViewClickListener(ViewIds.iv_cover, clickListener);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Up is handled by the NavController first and falls back to super when it cannot go back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return navController.navigateUp() || super.onSupportNavigateUp();
    }

    /**
     * Returns the skin library's delegate, so views inflated by this activity can follow skin
     * changes.
     */
    @Override
    public AppCompatDelegate getDelegate() {
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        // Show icons in the overflow menu unless the layout is right-to-left
        if (menu.getClass().getSimpleName().equals("MenuBuilder")
                && TextUtilsCompat.getLayoutDirectionFromLocale(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getResources().getConfiguration().getLocales().get(0)
                : getResources().getConfiguration().locale) != View.LAYOUT_DIRECTION_RTL) {
            try {
                // Reflection makes the menu show its icons; if the method cannot be called, the
                // error is only logged and the menu keeps its default look.
                Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(menu, true);
            } catch (Exception e) {
                Log.e(MainActivity.class.getSimpleName(), "onMenuOpened Exception", e);
            }
        }
        return super.onPreparePanel(featureId, view, menu);
    }


    /**
     * Ignored while storage permissions are missing. "vs" and "rhf" rescan only when the new value
     * differs from the cached field, "lpv" is passed to the list model, and other keys do nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (!AppUtils.hasPermissions(this, storagePermissions)) {
            return;
        }
        boolean load = false;
        switch (key) {
            case "vs":
                int sort = Integer.parseInt(sp.getString(key, "0"));
                if (minSizeMb != sort) {
                    minSizeMb = sort;
                    load = true;
                }
                break;
            case "rhf":
                boolean descending = sp.getBoolean(key, false);
                if (scanHidden != descending) {
                    scanHidden = descending;
                    load = true;
                }
                break;
            case "lpv":
                long last = sp.getLong(key, -1);
                appViewModel.onLastPlayedChanged(last);
                break;
        }
        if (load) {
            setRefreshing(true);
            scanVideos(minSizeMb, scanHidden);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request made by checkPermissionAndLoad. granted ends true only when every
        // result is granted; an empty result array, as for an interrupted request, leaves it
        // false.
        if (requestCode == 1) {
            boolean granted = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
                granted = true;
            }

            if (granted) {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                // if permission is granted load the preferences.
                loadPreferences();
            } else {
                setRefreshing(false);
                // The snackbar stays until dismissed and is tinted from the skin; its action text
                // is coloured through the action view of its content layout.
                snackbar = Snackbar.make(refreshLayout, R.string.fenvaro_video_external_storage_access, Snackbar.LENGTH_INDEFINITE);
                snackbar.setBackgroundTint(SkinCompatResources.getColor(this, R.color.colorPrimaryDark));
                snackbar.setTextColor(SkinCompatResources.getColor(this, R.color.textColorPrimary));
                int actionTextColor = SkinCompatResources.getColor(this, R.color.colorAccent);
                TextView tv = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
                tv.setTextColor(actionTextColor);
                // Without a rationale the request can no longer be shown, so the action opens the settings
                boolean permanentlyDenied = false;
                for (String permission : permissions) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (!showRationale) {
                        permanentlyDenied = true;
                        break;
                    }
                }
                // The action opens the app settings with request code 256, handled in
                // onActivityResult, or else retries through onRefresh.
                if (permanentlyDenied) {
                    snackbar.setAction(android.R.string.ok, view -> AppUtils.openAppSettings(MainActivity.this, 256));
                } else {
                    snackbar.setAction(android.R.string.ok, view -> onRefresh());
                }
                snackbar.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings (code 256) the permissions are checked again: if granted the
        // scan is restarted, otherwise the same snackbar returns, again pointing to settings.
        if (requestCode == 256) {
            boolean granted = AppUtils.hasPermissions(this, storagePermissions);
            if (granted) {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                setRefreshing(true);
                onRefresh();
            } else {
                snackbar = Snackbar.make(refreshLayout, R.string.fenvaro_video_external_storage_access, Snackbar.LENGTH_INDEFINITE);
                snackbar.setBackgroundTint(SkinCompatResources.getColor(this, R.color.colorPrimaryDark));
                snackbar.setTextColor(SkinCompatResources.getColor(this, R.color.textColorPrimary));

                int actionTextColor = SkinCompatResources.getColor(this, R.color.colorAccent);
                TextView tv = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
                tv.setTextColor(actionTextColor);

                snackbar.setAction(android.R.string.ok, view -> AppUtils.openAppSettings(MainActivity.this, 256));
                snackbar.show();
            }
        } else if (requestCode == 257) {
            switch (resultCode) {
                case RESULT_OK:
                    checkPermissionAndLoad();
                    break;
            }
        } else {
            // All other request codes go to the update manager, which onDestroy sets to null.
            UpdateManager updateManager = GiftManager.updateManager;
            if (updateManager != null) {
                updateManager.onActivityResult(this, requestCode, resultCode);
            }
        }
    }

    /**
     * Calls within 300 ms of the last applied update are dropped. The work is posted to the main
     * thread, and the timestamp is written only after the colours, status bar and menu are
     * updated.
     */
    @Override
    public void applySkin() {
        if ((System.currentTimeMillis() - lastRefreshTime) < 300) {
            return;
        }

        new Handler().post(() -> {
            String appTheme = SkinPreference.getInstance().getSkinName();
            isLightTheme = TextUtils.isEmpty(appTheme) || TextUtils.equals("light", appTheme);
            applyThemeColors();
            AppUtils.setStatusBarColor(MainActivity.this, SkinCompatResources.getColor(MainActivity.this, R.color.colorPrimaryDark),
                    isLightTheme);
            invalidateOptionsMenu();
            lastRefreshTime = System.currentTimeMillis();
        });
    }

    /**
     * Used by the pull gesture and by the snackbar retry action.
     */
    @Override
    public void onRefresh() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // if permission is granted load the preferences.
        checkPermissionAndLoad();
    }


    /**
     * Common entry point for scanning, called from onCreate, the refresh menu item, onRefresh and
     * a RESULT_OK for request code 257.
     */
    public final void checkPermissionAndLoad() {
        if (AppUtils.hasPermissions(this, storagePermissions)) {
            // if permission is already granted load preferences.
            loadPreferences();
        } else {
            // if permission is not granted then request permission.
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
    }

    /**
     * The values are cached in the fields first, so later preference callbacks compare against
     * what was last scanned; "vs" defaults to "0" and "rhf" to false.
     */
    public final void loadPreferences() {
        minSizeMb = Integer.parseInt(PrefsCache.get(this).preferences.getString("vs", "0"));
        scanHidden = PrefsCache.get(this).preferences.getBoolean("rhf", false);
        scanVideos(minSizeMb, scanHidden);
    }

    /**
     * Posted to the view's queue rather than applied directly, so the change lands after any
     * pending layout work.
     */
    public final void setRefreshing(final boolean refreshing) {
        refreshLayout.post(() -> refreshLayout.setRefreshing(refreshing));
    }

    /**
     * Showing animates translationY from its current offset to 0, hiding from 0 to the current
     * height, while the layout height follows base minus value. Hiding a 150 px container moves
     * value from 0 to 150 and height from 150 to 0; showing it again starts from translation 150,
     * base 150, and grows back to 150.
     */
    public final void animateAdContainer(boolean show) {
        int height = show ? (int) adContainer.getTranslationY() : adContainer.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(show ? adContainer.getTranslationY() : 0, show ? 0 : adContainer.getHeight());
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            adContainer.setTranslationY(value);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
            params.height = (int) (height - value);
            adContainer.setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAdContainerAnimating = true;
                if (show) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAdContainerAnimating = false;
                if (!show) {
                    adContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                adContainer.setTranslationY(0);
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                params.height = height;
                adContainer.setLayoutParams(params);
                isAdContainerAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * Each call sets a new QueryParams on the view model's LiveData, which is what starts the
     * scan.
     */
    public final void scanVideos(int minSizeMb, boolean scanHidden) {
        // This does nothing until videoViewModel exists. It always scans for AppConstants.VIDEO_SUFFIXES.
        if (videoViewModel != null) {
            String[] suffixes = AppConstants.VIDEO_SUFFIXES;
            VideoViewModel.QueryParams params = new VideoViewModel.QueryParams(minSizeMb, suffixes, scanHidden);
            videoViewModel.queryParams.setValue(params);
        }
    }

    /**
     * Stores and refreshes the gifts, then rebuilds the menu so the gift action and badge update;
     * true is always returned.
     */
    @Override
    public boolean onGiftsLoaded(ArrayList<GiftItem> gifts) {
        GiftManager.setGifts(gifts);
        GiftManager.updateGifts(this);
        invalidateOptionsMenu();
        return true;
    }
}
