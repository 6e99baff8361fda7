/*
 * Shows a lock screen over the app and closes it once the user passes a check. On the first window
 * focus it picks one check from EncryptionPrefs, fingerprint first, then pattern, then PIN, and
 * shows it as a tagged fragment through switchFragment. Success arrives either through the
 * biometric callback or through fragment results. Every such path ends in handleOpenSource, which
 * finishes with a fade for the two known open_source extras. Back sends the task to the background
 * rather than closing the lock.
 */
package com.fenvaro.notes.encryption.ui.activity

import ads.AdMob
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.fenvaro.notes.encryption.applock.NotesAppLockFingerprintFragment
import com.fenvaro.notes.encryption.applock.NotesAppLockPatternFragment
import com.fenvaro.notes.encryption.applock.NotesAppLockPinFragment
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.config.EncryptionConfig
import co.video.videoplayer.databinding.ActivityAppLockBinding
import kotlinx.coroutines.launch
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import com.fenvaro.notes.encryption.theme.ThemeHelper
import com.fenvaro.notes.encryption.utils.FragmentUtils
import com.fenvaro.notes.encryption.viewmodel.BiometricViewModel

class AppLockActivity : AppCompatActivity() {
    private val binding by lazy { ActivityAppLockBinding.inflate(layoutInflater) }
    /**
     * Set once the first check is chosen and cleared only in onDestroy, so later focus gains keep
     * whatever fragment is on screen.
     */
    private var authMethodSelected: Boolean = false
    /**
     * Latest focus state; the coroutine launched in onWindowFocusChanged reads it when it runs,
     * and onPause clears it.
     */
    private var hasWindowFocus = false
    val biometricViewModel: BiometricViewModel by viewModels()

    /**
     * These lazy instances are used only when no fragment with the matching tag is already in the
     * fragment manager, so a fragment found under that tag wins over them.
     */
    private val patternFragment by lazy {
        NotesAppLockPatternFragment()
    }
    private val pinFragment by lazy {
        NotesAppLockPinFragment()
    }
    private val fallbackFragment by lazy {
        NotesAppLockFingerprintFragment()
    }
    /**
     * Tag of the fragment now shown; empty until the first switch, which makes the first call skip
     * the hide step.
     */
    private var currentFragmentTag: String = ""

    companion object {
        const val defaultValue = 0
    }

    /**
     * Finishes with a fade when open_source holds either known value; a missing or other value
     * leaves the activity open even after a successful check.
     */
    private fun handleOpenSource() {
        when (intent.getStringExtra("open_source")) {
            "open_source_launcher" -> {
                finish()
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
            }

            "open_source_other" -> {
                finish()
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
            }
        }
    }

    /**
     * Hides the shown fragment, then shows the one registered under fragmentTag or adds a new one.
     * Example: from empty, "fragment_tag_pin" adds the PIN fragment; a later
     * "fragment_tag_fingerprint" hides it and adds the fingerprint fragment; going back to pin
     * only shows it again.
     */
    private fun switchFragment(fragmentTag: String) {
        // Returning early avoids hiding the current fragment and then showing it again.
        if (fragmentTag == currentFragmentTag) return
        val currentFragment = currentFragmentTag.takeIf { it.isNotEmpty() }
            ?.let { supportFragmentManager.findFragmentByTag(it) }
        if (currentFragment != null) {
            FragmentUtils.hideFragment(supportFragmentManager, currentFragment)
        }
        var fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment == null) {
            fragment = if (fragmentTag == "fragment_tag_pattern") {
                patternFragment
            } else if (fragmentTag == "fragment_tag_pin") {
                pinFragment
            } else {
                fallbackFragment
            }
            FragmentUtils.addFragment(
                supportFragmentManager, fragment, fragmentTag
            )
        } else {
            FragmentUtils.showFragment(supportFragmentManager, fragment)
        }
        currentFragmentTag = fragmentTag
    }

    /**
     * Priority is fingerprint, then pattern, then PIN; if none is enabled, no fragment is added.
     */
    private fun selectAuthMethod() {
        if (EncryptionPrefs.isFingerprintEnabled()) {
            switchFragment("fragment_tag_fingerprint")
        } else if (EncryptionPrefs.isPatternEnabled()) {
            switchFragment("fragment_tag_pattern")
        } else if (EncryptionPrefs.isPinEnabled()) {
            switchFragment("fragment_tag_pin")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // AdMob hears about the new configuration only when an ads helper is configured.
        if ((EncryptionConfig.getAdsHelper() as AdMob?) != null) {
            AdMob.onConfigurationChanged(this, newConfig)
        }
    }

    /**
     * hasWindowFocus 记录当前窗口焦点状态，
     * 在 lifecycleScope 中处理解锁界面的显示。
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hasWindowFocus = hasFocus
        // This runs on every focus gain, but authMethodSelected stops selection from repeating when
        // focus comes back, for example after the biometric dialog closes.
        lifecycleScope.launch {
            if (hasWindowFocus && !authMethodSelected) {
                authMethodSelected = true
                selectAuthMethod()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.root)
        // Pads the root by the system bar insets, since edge-to-edge lets content draw under the
        // bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        window.statusBarColor = ContextCompat.getColor(this, R.color.encryption_app_lock_bg)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.encryption_app_lock_bg)
        // Only "default" and "night" change bar icon contrast; any other theme name keeps the
        // window's current flags.
        val themeName = ThemeHelper.getThemeName()
        if (themeName == "default") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.let {
                    // The first call clears both light flags; the second call's mask limits it to
                    // the navigation bit, so only the light navigation bar is set again.
                    it.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS

                    )
                    it.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    )
                }
            } else {
                // Below R the whole visibility value is replaced, so any flags set earlier are
                // dropped.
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
                // Clears one bit with and-not and keeps the other visibility bits; the light
                // navigation flag exists only from API 26, hence the inner check.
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
        // authCallback is a property set at construction, so it already has a value here even
        // though it is declared below onCreate.
        biometricViewModel.setupBiometricPrompt(
            this,
            getString(R.string.fenvaro_notes_use_fingerprint_unlock_tip),
            getString(R.string.fenvaro_notes_verify_your_fingerprint),
            getString(android.R.string.cancel),
            authCallback
        )
        // Back leaves the app without unlocking: the lock stays on top of it.
        onBackPressedDispatcher.addCallback {
            moveTaskToBack(true)
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
        }
        // A fragment posting true under "Authentication" unlocks; false or a missing key leaves
        // the lock in place.
        supportFragmentManager.setFragmentResultListener(
            "Authentication", this
        ) { _, bundle ->
            if (bundle.getBoolean("Authentication")) {
                lifecycleScope.launch { handleOpenSource() }
            }
        }
        supportFragmentManager.setFragmentResultListener(
            "changeEncryption", this
        ) { _, bundle ->
            if (bundle.getBoolean("changeEncryption")) {
                // The fingerprint fragment is shown first, and then handleOpenSource may finish
                // the activity.
                switchFragment("fragment_tag_fingerprint")
                lifecycleScope.launch { handleOpenSource() }
            }
        }
    }

    /** 指纹验证回调 */
    private val authCallback = object : BiometricPrompt.AuthenticationCallback() {
        // Only success is handled; errors and failed attempts use the base callback's empty
        // methods, so the current fragment stays on screen.
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            lifecycleScope.launch {
                handleOpenSource()
            }
            super.onAuthenticationSucceeded(result)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        authMethodSelected = false
        hasWindowFocus = false
        if ((EncryptionConfig.getAdsHelper() as AdMob?) != null) {
            AdMob.destroyBanner(this, binding.adBottomLayout)
        }
    }

    override fun onPause() {
        super.onPause()
        // A selection coroutine that runs after pause finds hasWindowFocus false and does nothing.
        hasWindowFocus = false
    }
}
