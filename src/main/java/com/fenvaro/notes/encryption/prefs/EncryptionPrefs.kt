/*
 * Holds the Application and the module's SharedPreferences as lateinit properties that init sets.
 * Each getter reads its boolean straight from the file, so it reflects the latest edit. Reading
 * either property before init throws UninitializedPropertyAccessException.
 */
package com.fenvaro.notes.encryption.prefs

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The module's switches, in the "sp_notes_encryption" file that NotesEncryptionInitializer opens
 * at start-up: enable_fingerprint_unlock, enable_pattern_unlock, enable_pin_unlock,
 * enable_note_encryption and enable_app_lock. A missing key reads as off.
 */
object EncryptionPrefs {
    lateinit var application: Application
    lateinit var sharedPreferences: SharedPreferences

    /** Binds the module to [application]; opens the prefs file unless the caller already did. */
    fun init(application: Application) {
        this.application = application
        // A sharedPreferences assigned before init is kept. A later init only replaces
        // application.
        if (!::sharedPreferences.isInitialized) {
            sharedPreferences = application.getSharedPreferences("sp_notes_encryption", Context.MODE_PRIVATE)
        }
    }

    fun isFingerprintEnabled(): Boolean = sharedPreferences.getBoolean("enable_fingerprint_unlock", false)

    fun isPatternEnabled(): Boolean = sharedPreferences.getBoolean("enable_pattern_unlock", false)

    fun isPinEnabled(): Boolean = sharedPreferences.getBoolean("enable_pin_unlock", false)

    /** The app lock switch: the lock asks by fingerprint, pattern or PIN, whichever is on. */
    fun setAppLockEnabled(enable: Boolean) {
        // edit applies asynchronously by default; the new value is visible to in-process reads at
        // once.
        sharedPreferences.edit { putBoolean("enable_app_lock", enable) }
    }
}
