/*
 * Shows three encryption switches (fingerprint unlock, note encryption, app lock) and a link to
 * password settings, and stores each choice through EncryptionPrefs. onViewCreated decides whether
 * the fingerprint row is shown, registers the view model's fingerprint prompt with a callback, and
 * then sets each switch from the stored flags. onClick uses the current switch state to decide
 * between turning a feature on or off. Turning a feature off goes through an
 * EncryptionDisableDialog confirmation. When the feature being turned off would leave no other
 * protection, the confirmation clears every flag and unchecks all three switches.
 */
package com.fenvaro.notes.encryption.ui.fragment.settings

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricManager
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.config.EncryptionConfig
import co.video.videoplayer.databinding.SettingsEncryptionBinding
import com.fenvaro.notes.encryption.dialog.DialogHelper
import com.fenvaro.notes.encryption.dialog.EncryptionDisableDialog
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import com.fenvaro.notes.encryption.viewmodel.EncryptionViewModel

/**
 * 加密设置[Fragment]
 *
 */
class SettingsEncryptionFragment : Fragment(), View.OnClickListener {
    /**
     * Scoped to this fragment via viewModels(), so the fingerprint prompt set up below lives with
     * this fragment instance.
     */
    private val viewModel : EncryptionViewModel by viewModels()

    /**
     * Inflated lazily from the fragment's own layoutInflater, so onCreateView ignores its inflater
     * and container; the same binding object is reused for the fragment's lifetime.
     */
    private val binding by lazy { SettingsEncryptionBinding.inflate(layoutInflater) }

    // 指纹验证回调
    private val unlockCallback : (Boolean) -> Unit = {
        if (it) {
            // 解锁成功
            binding.fingerprintUnlockSwitch.isChecked = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The row needs both the fingerprint hardware feature and BIOMETRIC_SUCCESS for strong
        // biometrics; for example, a device with a sensor but no enrolled fingerprint gets an
        // error status and the row is hidden.
        val isFingerprintSupported = requireContext().packageManager.hasSystemFeature(
            PackageManager.FEATURE_FINGERPRINT)
        val canAuthenticateStatus = BiometricManager.from(requireContext()).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG)
        //  是否支持指纹图标，是否支持指纹解锁
        binding.fingerprintUnlockLayout.visibility =
            if ((isFingerprintSupported && canAuthenticateStatus == BiometricManager.BIOMETRIC_SUCCESS)) View.VISIBLE else View.GONE

        // When a VIP status checker is configured, the three use views are hidden; otherwise they
        // keep their layout visibility.
        if (EncryptionConfig.getVipStatusChecker() != null) {
            binding.useLineView.visibility = View.GONE
            binding.useTitleTv.visibility = View.GONE
            binding.useContainerTv.visibility = View.GONE
        }
        // Registered before the click listeners below are attached, so a tap on the fingerprint
        // row always has a prompt and callback to use.
        viewModel.setupFingerprintPrompt(this@SettingsEncryptionFragment
            ,getString(R.string.fenvaro_notes_enable_fingerprint_unlock_tip), unlockCallback)

        // Fingerprint state is read through isFingerprintEnabled(), the others from raw keys
        // defaulting to false, so a key never written shows as off.
        binding.fingerprintUnlockSwitch.isChecked = EncryptionPrefs.isFingerprintEnabled()
        binding.noteEncryptionSwitch.isChecked = EncryptionPrefs.sharedPreferences
            .getBoolean("enable_note_encryption", false)
        binding.appLockSwitch.isChecked = EncryptionPrefs.sharedPreferences
            .getBoolean("enable_app_lock", false)
        binding.fingerprintUnlockLayout.setOnClickListener(this)
        binding.passwordUnlockLayout.setOnClickListener(this)
        binding.noteEncryptionLayout.setOnClickListener(this)
        binding.appLockLayout.setOnClickListener(this)
    }

    /**
     * 点击事件
     */
    override fun onClick(view: View?) {
        // A null view or an unknown id falls to the empty else branch.
        when (view?.id) {
            R.id.fingerprint_unlock_layout -> {     // 指纹解锁
                if (binding.fingerprintUnlockSwitch.isChecked) { // 关闭指纹解锁
                    // Neither pattern nor PIN is enabled, so fingerprint is the only unlock
                    // method. All changes sit inside the confirm lambda, so nothing is written or
                    // unchecked unless DialogHelper runs it.
                    if (!EncryptionPrefs.sharedPreferences.getBoolean("enable_pattern_unlock", false) &&
                        !EncryptionPrefs.sharedPreferences.getBoolean("enable_pin_unlock", false)){
                        // 没有其他解锁方式，关闭全部加密
                        DialogHelper.showConfirm(EncryptionDisableDialog(), this@SettingsEncryptionFragment) {
                            EncryptionPrefs.sharedPreferences.edit {
                                putBoolean("enable_note_encryption", false)
                                putBoolean("enable_fingerprint_unlock", false)
                            }
                            // App lock is switched off through setAppLockEnabled rather than by
                            // writing a key in the edit block above.
                            EncryptionPrefs.setAppLockEnabled(false)
                            binding.noteEncryptionSwitch.isChecked = false
                            binding.appLockSwitch.isChecked = false
                            binding.fingerprintUnlockSwitch.isChecked = false
                        }
                    } else {
                        // Another unlock method still exists, so only the fingerprint flag is
                        // cleared, with no dialog.
                        EncryptionPrefs.sharedPreferences.edit { putBoolean("enable_fingerprint_unlock", false) }
                        binding.fingerprintUnlockSwitch.isChecked = false
                    }
                } else {                 // 开启指纹解锁
                    // The switch is not flipped here; it is checked only when the prompt reports
                    // success through unlockCallback.
                    viewModel.authenticateFingerprint()
                }
            }
            R.id.password_unlock_layout -> {        // 密码解锁
                findNavController().navigate(
                    R.id.action_encryption_to_password_unlock, null)
            }
            R.id.note_encryption_layout -> {        // 便签加密
                // If app lock stays on, only note encryption is cleared. Otherwise this was the
                // last feature, so the confirmation also clears the fingerprint and app lock
                // flags.
                if (binding.noteEncryptionSwitch.isChecked) {       // 关闭便签加密
                    if (EncryptionPrefs.sharedPreferences.getBoolean("enable_app_lock", false)) {
                        DialogHelper.showConfirm(EncryptionDisableDialog(), this@SettingsEncryptionFragment) {
                            EncryptionPrefs.sharedPreferences.edit { putBoolean("enable_note_encryption", false) }
                            binding.noteEncryptionSwitch.isChecked = false
                        }
                    } else {
                        DialogHelper.showConfirm(EncryptionDisableDialog(), this@SettingsEncryptionFragment) {
                            EncryptionPrefs.sharedPreferences.edit {
                                putBoolean("enable_note_encryption", false)
                                putBoolean("enable_fingerprint_unlock", false)
                            }
                            EncryptionPrefs.setAppLockEnabled(false)
                            binding.noteEncryptionSwitch.isChecked = false
                            binding.appLockSwitch.isChecked = false
                            binding.fingerprintUnlockSwitch.isChecked = false
                        }
                    }
                } else {                                          // 开启便签加密
                    // Enabling writes the flag at once, with no dialog.
                    EncryptionPrefs.sharedPreferences.edit { putBoolean("enable_note_encryption", true) }
                    binding.noteEncryptionSwitch.isChecked = true
                }
            }
            R.id.app_lock_layout -> {               // 应用锁
                if (binding.appLockSwitch.isChecked) {          // 关闭应用锁
                    // This mirrors the note encryption branch: with note encryption still on, only
                    // app lock is disabled. Otherwise everything is cleared.
                    if (EncryptionPrefs.sharedPreferences.getBoolean("enable_note_encryption", false)) {
                        DialogHelper.showConfirm(EncryptionDisableDialog(), this@SettingsEncryptionFragment) {
                            EncryptionPrefs.setAppLockEnabled(false)
                            binding.appLockSwitch.isChecked = false
                        }
                    } else {
                        DialogHelper.showConfirm(EncryptionDisableDialog(), this@SettingsEncryptionFragment) {
                            EncryptionPrefs.sharedPreferences.edit {
                                putBoolean("enable_note_encryption", false)
                                putBoolean("enable_fingerprint_unlock", false)
                            }
                            EncryptionPrefs.setAppLockEnabled(false)
                            binding.noteEncryptionSwitch.isChecked = false
                            binding.appLockSwitch.isChecked = false
                            binding.fingerprintUnlockSwitch.isChecked = false
                        }
                    }
                } else {                                        // 开启应用锁
                    // The stored flag is written before the switch is checked, so the switch
                    // matches the preference.
                    EncryptionPrefs.setAppLockEnabled(true)
                    binding.appLockSwitch.isChecked = true
                }
            }
            else -> {}
        }
    }
}
