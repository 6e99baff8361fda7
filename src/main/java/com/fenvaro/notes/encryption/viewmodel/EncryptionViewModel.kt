/*
 * Holds the prompt built by setupFingerprintPrompt and shows it from authenticateFingerprint,
 * which does nothing before setup. Each setup replaces the prompt and info from the previous one.
 */
package com.fenvaro.notes.encryption.viewmodel

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs

/** Turns fingerprint unlock on, once a fingerprint has passed. */
class EncryptionViewModel : ViewModel() {
    private var prompt: BiometricPrompt? = null
    private var promptInfo: BiometricPrompt.PromptInfo? = null

    /**
     * Sets up the prompt for [fragment]. A passed fingerprint stores enable_fingerprint_unlock and
     * then calls [onResult] with true; an error or a cancel calls it with false.
     */
    fun setupFingerprintPrompt(fragment: Fragment, title: String, onResult: (Boolean) -> Unit) {
        // Only success and error are overridden. A fingerprint that is read but not recognised
        // calls onAuthenticationFailed, which reports nothing, and the prompt stays up for another
        // try.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // Written before onResult runs, so a listener that reads the prefs already sees
                // the switch on.
                EncryptionPrefs.sharedPreferences.edit { putBoolean("enable_fingerprint_unlock", true) }
                onResult(true)
            }

            // Errors include the cancel button, dismissing the prompt, and too many attempts; each
            // one reports false.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                onResult(false)
            }
        }
        // Callbacks run on the main thread, where onResult can touch views.
        prompt = BiometricPrompt(fragment, ContextCompat.getMainExecutor(fragment.requireContext()), callback)
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(fragment.getString(android.R.string.cancel))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
    }

    fun authenticateFingerprint() {
        val info = promptInfo ?: return
        prompt?.authenticate(info)
    }
}
