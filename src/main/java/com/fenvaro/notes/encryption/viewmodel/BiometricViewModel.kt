/*
 * Builds a BiometricPrompt that reports to the caller's callback, and shows it when asked.
 * authenticate does nothing until setupBiometricPrompt has run, because promptInfo is still null
 * until then.
 */
package com.fenvaro.notes.encryption.viewmodel

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel

/** The lock screen's fingerprint prompt: set up in the activity's onCreate, shown by its page. */
class BiometricViewModel : ViewModel() {
    private var prompt: BiometricPrompt? = null
    private var promptInfo: BiometricPrompt.PromptInfo? = null

    fun setupBiometricPrompt(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        negativeText: String,
        callback: BiometricPrompt.AuthenticationCallback,
    ) {
        // The main executor delivers callback results on the main thread, where views can be
        // updated directly.
        prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setNegativeButtonText(negativeText)
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
    }

    fun authenticate() {
        val info = promptInfo ?: return
        prompt?.authenticate(info)
    }
}
