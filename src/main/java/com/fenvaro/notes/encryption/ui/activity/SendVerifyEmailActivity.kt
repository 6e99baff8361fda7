/*
 * Hosts a single screen, with no navigation host. Its header reads change email or reset password
 * depending on the intent's page type. onCreate pads for the system bars, colours them and sets
 * icon contrast by theme, shows a bottom banner when ads are configured and routes back to a
 * fading finish. The banner shown in onCreate is destroyed in onDestroy under the same null check.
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
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.config.EncryptionConfig
import co.video.videoplayer.databinding.ActivitySendVerifyEmailBinding
import com.fenvaro.notes.encryption.theme.ThemeHelper

class SendVerifyEmailActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Inflated on first use in setContentView; onDestroy uses it again for the banner.
     */
    private val binding by lazy { ActivitySendVerifyEmailBinding.inflate(layoutInflater) }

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
        window.statusBarColor = ContextCompat.getColor(this, R.color.encryption_verify_email_bg)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.encryption_verify_email_bg)
        val themeName = ThemeHelper.getThemeName()
        // On R and later, "default" clears both light flags and sets only light navigation;
        // "night" clears both; any other theme name leaves the bars alone.
        if (themeName == "default") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.let {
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
                // Below R, this assignment replaces every earlier visibility flag.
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
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                // The light navigation flag exists only from API 26, so it is cleared only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            }
        }
        // 根据page type修改标题
        when (intent.getStringExtra("intent_key_page_type")) {
            "page_type_update_email" -> {
                // A missing or unknown page type leaves the title that the layout sets.
                binding.titleText.text = getString(R.string.fenvaro_notes_change_email)
            }

            "page_type_reset_password" -> {
                binding.titleText.text = getString(R.string.fenvaro_notes_reset_password)
            }
        }
        if ((EncryptionConfig.getAdsHelper() as AdMob?) != null) {
            AdMob.showBanner(this, binding.adBottomLayout, binding.adBottomEmptyLayout)
        }
        // Back finishes this screen with a fade.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
            }
        })
        // The header button goes through the dispatcher, so it acts like system back.
        binding.backLayout.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with showBanner in onCreate under the same check.
        if ((EncryptionConfig.getAdsHelper() as AdMob?) != null) {
            AdMob.destroyBanner(this, binding.adBottomLayout)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if ((EncryptionConfig.getAdsHelper() as AdMob?) != null) {
            AdMob.onConfigurationChanged(this, newConfig)
        }
    }

    /**
     * Only back_layout is handled; a null view gives a null id and matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_layout -> {
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
