/*
 * Opens the default preferences file through EncryptionPrefs.application on every access, so
 * EncryptionPrefs.init must have run first.
 */
package com.fenvaro.notes.encryption.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's default preferences file ("<package>_preferences", the one PrefsCache opens), where
 * the module keeps its "password" (the PIN), "pattern" and "bind_email".
 */
object AppPreferences {
    val sharedPreferences: SharedPreferences
        get() = EncryptionPrefs.application.let {
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
        }
}
