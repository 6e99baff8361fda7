/*
 * Runs a theme picker that shows either at first launch, when the stored "v" value is not
 * positive, or later as a plain chooser. onCreate sets up the window and the views, then fills a
 * horizontal list through ThemeAdapter. Picking a theme from that list, or the two-second carousel
 * that runs on first launch when no skin name is stored, calls changeTheme. changeTheme animates
 * the preview and calls applyTheme to recolor every view, and savedTheme tracks which theme is on
 * screen. The confirm button loads the chosen skin through SkinCompatManager, then either opens
 * MainActivity on first launch or returns RESULT_OK; skip opens MainActivity directly.
 */
package com.hd.videoplayer.theme;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.PrefsCache;
import app.theme.EmptyCallbackAdapter;
import app.theme.SimpleAnimationListener;
import app.theme.ThemeAdapter;

import app.util.AppUtils;

import co.video.videoplayer.R;

import com.hd.videoplayer.MainActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThemeActivity extends AppCompatActivity implements View.OnClickListener {
    public ConstraintLayout contentLayout;
    public AppCompatImageView backgroundImage;
    public AppCompatImageView effectImage;
    public AppCompatImageView alphaEffectImage;
    public AppCompatTextView skipText;
    public AppCompatTextView themeNameText;
    public AppCompatButton confirmButton;

    /**
     * Position of the next theme the carousel shows; it is reset to 0 once it reaches the list
     * size.
     */
    public int carouselIndex = 0;
    /**
     * Created only on first launch with no stored skin name; it stays null otherwise, which
     * cancelAutoSwitch allows for.
     */
    public ScheduledExecutorService scheduler;

    public boolean firstLaunch;
    public ThemeAdapter themeAdapter;
    /**
     * The theme currently drawn by changeTheme, which can differ from the stored skin; the list
     * listener compares against it to ignore a tap on the theme already shown.
     */
    public String savedTheme;

    /**
     * The handle of the repeating carousel task, used to cancel it.
     */
    public ScheduledFuture autoSwitchFuture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        PrefsCache instance = PrefsCache.getInstance(this);
        // A missing "v" key reads as 0 and so counts as first launch; any positive stored value
        // means a later visit.
        firstLaunch = instance.preferences.getLong("v", 0L) <= 0L;

        Window window = getWindow();
        View decorView = window.getDecorView();
        // From Lollipop on, the window draws under the bars. On first launch it also hides the
        // status and navigation bars with the sticky immersive flag, so bars swiped into view hide
        // again; on later visits only the stable layout flag is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (firstLaunch) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int systemUiVisibility = decorView.getSystemUiVisibility();
                systemUiVisibility |= (View.SYSTEM_UI_FLAG_FULLSCREEN);
                systemUiVisibility |= (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                systemUiVisibility |= (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                decorView.setSystemUiVisibility(systemUiVisibility);
            } else {
                int systemUiVisibility = decorView.getSystemUiVisibility();
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
            // On Marshmallow and later, the light-status-bar flag plus the MIUI and Flyme helpers
            // make the status bar icons dark over a transparent status bar. Below Marshmallow,
            // where that flag is not available, the status bar gets the same translucent tint as
            // the navigation bar instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (AppUtils.isMiui()) {
                    AppUtils.setStatusBarDarkIcons(window, true);
                } else if (AppUtils.isFlyme()) {
                    AppUtils.setFlymeStatusBarDarkIcons(window, true);
                }

                int systemUiVisibility = decorView.getSystemUiVisibility();
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(systemUiVisibility);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.argb(0x21, 0, 0, 0));
            } else {
                window.setStatusBarColor(Color.argb(0x21, 0, 0, 0));
                window.setNavigationBarColor(Color.argb(0x21, 0, 0, 0));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop, KitKat gets translucent status and navigation bars through window
            // flags.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        contentLayout = findViewById(R.id.cl_content);
        backgroundImage = findViewById(R.id.iv_bg);
        effectImage = findViewById(R.id.iv_effect);
        alphaEffectImage = findViewById(R.id.iv_alpha_effect);
        skipText = findViewById(R.id.tv_skip);
        themeNameText = findViewById(R.id.tv_theme_name);
        confirmButton = findViewById(R.id.btn_confirm);
        RecyclerView themeList = findViewById(R.id.rv_theme);

        String language = getResources().getConfiguration().locale.getLanguage();
        // When the locale language ends with "zh", the theme name uses the default typeface with
        // fake bold; every other language uses the bundled Baloo font.
        if (language.endsWith("zh")) {
            themeNameText.setTypeface(Typeface.DEFAULT);
            themeNameText.getPaint().setFakeBoldText(true);
        } else {
            Typeface font = ResourcesCompat.getFont(this, R.font.baloo_regular);
            themeNameText.setTypeface(font);
        }

        // First launch shows a start label and the skip link; later visits show OK and hide the
        // skip link.
        confirmButton.setText(firstLaunch ? R.string.fenvaro_video_start : android.R.string.ok);
        skipText.setVisibility(firstLaunch ? View.VISIBLE : View.GONE);

        skipText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        themeList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        themeList.setLayoutManager(layoutManager);
        themeAdapter = new ThemeAdapter();
        themeList.setAdapter(themeAdapter);
        // A tap on the theme already shown does nothing. Any other tap first stops the carousel,
        // so a scheduled tick cannot override the user's choice, and then animates to the tapped
        // theme.
        themeAdapter.listener = themeName -> {
            if (TextUtils.equals(savedTheme, themeName))
                return;

            cancelAutoSwitch();
            changeTheme(themeName, true);
        };

        savedTheme = SkinPreference.getInstance().getSkinName();
        // With no stored skin name, the adapter's current selection becomes the shown theme; the
        // carousel starts only on first launch.
        if (TextUtils.isEmpty(savedTheme)) {
            savedTheme = themeAdapter.selectedTheme;
            if (firstLaunch) {
                // Cycle through the themes every two seconds until the user picks one
                List<String> themeNames = themeAdapter.themeNames;
                scheduler = Executors.newScheduledThreadPool(1);
                // The task starts at once and repeats every 2000 ms on the scheduler thread,
                // posting the UI changes through runOnUiThread. With n names, carouselIndex runs
                // 0, 1, …, n−1 and then wraps to 0. An empty name skips both the UI update and the
                // increment.
                autoSwitchFuture = scheduler.scheduleAtFixedRate(() -> {
                    if (carouselIndex >= themeNames.size())
                        carouselIndex = 0;
                    String themeName = themeAdapter.themeNames.get(carouselIndex);
                    if (!TextUtils.isEmpty(themeName)) {
                        runOnUiThread(() -> {
                            themeAdapter.selectTheme(themeName);
                            changeTheme(themeName, true);
                        });
                        carouselIndex++;
                    }
                }, 0L, 2000L, TimeUnit.MILLISECONDS);
            }
        } else {
            // With a stored skin, the list and the preview open on it directly, without animation,
            // and the carousel index starts at its position.
            carouselIndex = themeAdapter.themeNames.indexOf(savedTheme);
            themeAdapter.selectTheme(savedTheme);
            changeTheme(savedTheme, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel so no further ticks post UI work to this activity after it is
        // destroyed.
        cancelAutoSwitch();
    }

    /**
     * Can be called more than once: a task that is already cancelled is skipped, and the scheduler
     * is null when no carousel was ever started.
     */
    public final void cancelAutoSwitch() {
        if (autoSwitchFuture != null && !autoSwitchFuture.isCancelled())
            autoSwitchFuture.cancel(true);
        if (scheduler != null)
            scheduler.shutdownNow();
    }

    /**
     * With needAnim, the overlay image fades out while the effect image and the name slide in, and
     * the fade is kept as exitAnim so a listener can be attached once applyTheme has run. Without
     * animation, the overlay is hidden and its image is set at the end.
     */
    public final void changeTheme(String themeName, boolean needAnim) {
        int drawableId;
        Animation exitAnim = null;
        if (needAnim) {
            Animation effectAlphaOut = AnimationUtils.loadAnimation(this, R.anim.anim_theme_alpha_out);
            Animation effectRightIn = AnimationUtils.loadAnimation(this, R.anim.anim_theme_right_in);
            Animation effectLeftIn = AnimationUtils.loadAnimation(this, R.anim.anim_theme_left_in);
            alphaEffectImage.setVisibility(View.VISIBLE);
            alphaEffectImage.startAnimation(effectAlphaOut);
            effectImage.startAnimation(effectRightIn);
            themeNameText.startAnimation(effectLeftIn);
            exitAnim = effectAlphaOut;
        } else {
            alphaEffectImage.setVisibility(View.GONE);
        }

        // Any name not listed falls through default into the light case, so an unknown name such
        // as "sepia" gets the light colors and theme01.
        switch (themeName) {
            case "dark":
                drawableId = R.drawable.theme02;
                applyTheme("#CCCCCC", "#99FFFFFF", Color.WHITE,
                        R.string.dark_theme, "#282627", R.color.colorDark,
                        "#40F5F7FF", R.drawable.theme02);
                break;

            case "cyan":
                drawableId = R.drawable.theme03;
                applyTheme("#CCCCCC", "#99FFFFFF", Color.WHITE,
                        R.string.cyan_theme, "#1B2E42", R.color.colorCyan,
                        "#40F5F7FF", R.drawable.theme03);
                break;

            case "violet":
                drawableId = R.drawable.theme04;
                applyTheme("#CCCCCC", "#99FFFFFF", Color.WHITE,
                        R.string.violet_theme, "#3B2F61", R.color.colorViolet,
                        "#40F5F7FF", R.drawable.theme04);
                break;

            case "azure":
                drawableId = R.drawable.theme05;
                applyTheme("#CCCCCC", "#99FFFFFF", Color.WHITE,
                        R.string.azure_theme, "#293361", R.color.colorAzure,
                        "#40F5F7FF", R.drawable.theme05);
                break;

            case "magenta":
                drawableId = R.drawable.theme06;
                applyTheme("#CCCCCC", "#99FFFFFF", Color.WHITE,
                        R.string.magenta_theme, "#70263E", R.color.colorMagenta,
                        "#40F5F7FF", R.drawable.theme06);
                break;

            default:
            case "light":
                drawableId = R.drawable.theme01;
                applyTheme("#333333", "#99000000", Color.BLACK,
                        R.string.light_theme, "#F7F7F7", R.color.colorLight,
                        "#FFFFFF", R.drawable.theme01);
                break;
        }

        // When the fade ends, the overlay is hidden and loaded with the new theme's drawable, so
        // the next change fades out this theme's image. The finishing and destroyed check skips
        // the load once the activity is going away.
        if (needAnim) {
            int id = drawableId;
            exitAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    alphaEffectImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    alphaEffectImage.setVisibility(View.GONE);
                    if (!isFinishing() && !isDestroyed())
                        AppUtils.loadImage(ThemeActivity.this, alphaEffectImage, id);
                }
            });
        } else {
            AppUtils.loadImage(this, alphaEffectImage, drawableId);
        }

        // Updated last, after the views have been recolored, so it names the theme now on screen.
        savedTheme = themeName;
    }

    /**
     * Recolors the whole screen for one theme; the color strings go through Color.parseColor,
     * which throws IllegalArgumentException on a malformed string. The background crossfades over
     * 500 ms from the previous color to the new one. The start color comes from a plain
     * ColorDrawable or from layer 1 of an earlier TransitionDrawable, so repeated changes never
     * nest transitions; any other background is replaced directly.
     */
    @SuppressLint("RestrictedApi")
    public final void applyTheme(String skipTextColor, String skipTextBg, int textColor, int nameResId, String imageBgColor,
                                 int controlBgColor, String confirmBtnBg, int imageResId) {
        // isLightTheme is true only for the light theme (black text).
        boolean isLightTheme = textColor == Color.BLACK;
        AppUtils.setStatusBarColor(this, Color.TRANSPARENT, isLightTheme);
        skipText.setTextColor(Color.parseColor(skipTextColor));
        skipText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(skipTextBg)));
        themeNameText.setTextColor(textColor);
        themeNameText.setText(nameResId);
        backgroundImage.setSupportImageTintList(ColorStateList.valueOf(Color.parseColor(imageBgColor)));
        Drawable bg = contentLayout.getBackground();
        ColorDrawable prevColor = null;
        if (bg instanceof ColorDrawable) {
            prevColor = (ColorDrawable) bg;
        } else if (bg instanceof TransitionDrawable) {
            Drawable drawable = ((TransitionDrawable) bg).getDrawable(1);
            if (drawable instanceof ColorDrawable)
                prevColor = (ColorDrawable) drawable;
        }
        if (prevColor != null) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{prevColor, new ColorDrawable(ContextCompat.getColor
                    (this, controlBgColor))});
            transition.startTransition(500);
            contentLayout.setBackground(transition);
        } else {
            contentLayout.setBackgroundResource(controlBgColor);
        }
        confirmButton.setTextColor(textColor);
        ColorStateList csl;
        // Below Lollipop, a two-state list gives the confirm button its own pressed color, light
        // grey or a faint tint depending on the theme. From Lollipop on, one flat color is used in
        // every state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_pressed}};
            int[] colors = new int[]{isLightTheme ? 0xFFd1d1d1 : 0x1af5f7ff, Color.parseColor(confirmBtnBg)};
            csl = new ColorStateList(states, colors);
        } else {
            csl = ColorStateList.valueOf(Color.parseColor(confirmBtnBg));
        }
        confirmButton.setSupportBackgroundTintList(csl);
        // The effect image loads only while the activity is alive.
        if (!isFinishing() && !isDestroyed())
            AppUtils.loadImage(this, effectImage, imageResId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skip opens MainActivity and finishes without loading any skin.
            case R.id.tv_skip:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_confirm:
                // Confirm has three outcomes. If the selection equals the stored skin name, no
                // load happens and the screen simply closes, opening MainActivity first on first
                // launch. Selecting "light" loads the skin with an empty name; any other selection
                // loads by its own name. On success, first launch opens MainActivity and later
                // visits return RESULT_OK; on failure a toast is shown and the screen stays open.
                String selectedTheme = themeAdapter.selectedTheme;
                if (TextUtils.equals(selectedTheme, SkinPreference.getInstance().getSkinName())) {
                    if (firstLaunch) {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                    finish();
                } else if (TextUtils.equals("light", selectedTheme)) {
                    SkinCompatManager.getInstance().loadSkin("", new EmptyCallbackAdapter() {
                        @Override
                        public void onSuccess() {
                            if (firstLaunch) {
                                startActivity(new Intent(ThemeActivity.this, MainActivity.class));
                            } else {
                                setResult(RESULT_OK);
                            }
                            finish();
                        }

                        @Override
                        public void onFailed(String msg) {
                            Toast.makeText(ThemeActivity.this, R.string.setting_skin_failed, Toast.LENGTH_SHORT).show();
                        }
                    }, -1);
                } else {
                    SkinCompatManager.getInstance().loadSkin(selectedTheme, new EmptyCallbackAdapter() {
                        @Override
                        public void onSuccess() {
                            if (firstLaunch) {
                                startActivity(new Intent(ThemeActivity.this, MainActivity.class));
                            } else {
                                setResult(RESULT_OK);
                            }
                            finish();
                        }

                        @Override
                        public void onFailed(String msg) {
                            Toast.makeText(ThemeActivity.this, R.string.setting_skin_failed, Toast.LENGTH_SHORT).show();
                        }
                    }, 1);
                    if (!TextUtils.equals(savedTheme, selectedTheme)) {
                        changeTheme(savedTheme, true);
                    }
                }
                break;
        }
    }
}
