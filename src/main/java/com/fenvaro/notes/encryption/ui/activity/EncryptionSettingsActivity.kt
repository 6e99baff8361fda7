/*
 * Hosts the encryption settings fragments in a navigation host and owns the chrome around them.
 * That chrome is theme-based bar colours, an optional bottom banner, a header title fed by
 * setTitle and a back button. It also watches the process lifecycle and finishes itself when the
 * app as a whole is stopped. The observer is added in onCreate and removed in onDestroy. The top
 * navigation bar hides on the email-code confirmation step.
 */
package com.fenvaro.notes.encryption.ui.activity

import ads.AdMob
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.config.EncryptionConfig
import co.video.videoplayer.databinding.ActivityEncryptionSettingsBinding
import com.fenvaro.notes.encryption.theme.ThemeHelper

class EncryptionSettingsActivity : AppCompatActivity(), View.OnClickListener {
    private val binding by lazy { ActivityEncryptionSettingsBinding.inflate(layoutInflater) }
    /**
     * Assigned in onCreate and read in onDestroy, so the same instance is removed that was added.
     */
    private lateinit var processObserver: DefaultLifecycleObserver

    companion object {
        const val defaultValue = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        window.statusBarColor = ContextCompat.getColor(this, R.color.encryption_settings_bg)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.encryption_settings_bg)
        val themeName = ThemeHelper.getThemeName()
        // Only "default" and "night" touch bar icon contrast; other theme names keep whatever
        // flags the window has.
        if (themeName == "default") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.let {
                    it.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS

                    )
                    // The mask here is the light navigation bit alone, so this sets that bit and
                    // leaves the status bar as the call above cleared it.
                    it.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    )
                }
            } else {
                // Below R, assigning the whole value drops any visibility flags set before.
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        } else if (themeName == "night") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.let {
                    it.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    )
                }
            } else {
                // Night below R clears each light flag with and-not; the navigation flag is
                // cleared only from API 26, where it exists.
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            }
        }
        if ((EncryptionConfig.getAdsHelper() as AdMob?) != null) {
            AdMob.showBanner(this, binding.adBottomLayout, binding.adBottomEmptyLayout)
        }
        // Process-wide onStop fires only when no activity of the app is visible, so this screen
        // closes once the user leaves the app. onDestroy removes the observer.
        processObserver = object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                // Runs on the main thread and finishes without the fade that back uses.
                finish()
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver)
        // Back finishes this activity with a fade.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
            }
        })
        // The header button goes through the dispatcher, so it takes the same path as system back.
        binding.backLayout.setOnClickListener(this)
        // The cast throws if this container does not hold a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(
            R.id.encryption_settings_nav_host_fragment
        ) as NavHostFragment
        // The top navigation bar is hidden only on the email-code confirmation destination and
        // shown everywhere else.
        navHostFragment.navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.encryptionSettingsConfirmVerifyEmailCodeFragment) {
                binding.settingsNavigationLayout.visibility = View.GONE
            } else {
                binding.settingsNavigationLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Mirrors each title change into the header, so any setTitle call updates the visible title.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        binding.titleText.text = title
    }

    override fun onDestroy() {
        super.onDestroy()
        // ProcessLifecycleOwner lives as long as the process, so without this removal it would
        // keep this destroyed activity reachable and still call finish on it.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(processObserver)
        if ((EncryptionConfig.getAdsHelper() as AdMob?) != null) {
            AdMob.destroyBanner(this, binding.adBottomLayout)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The banner is told of the new configuration only when an ads helper exists.
        if ((EncryptionConfig.getAdsHelper() as AdMob?) != null) {
            AdMob.onConfigurationChanged(this, newConfig)
        }
    }

    /**
     * Only back_layout is handled; a null view yields a null id and matches nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_layout -> {
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
