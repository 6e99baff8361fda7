/*
 * Reads the night bits of the application's current configuration on every call. ThemeSettings
 * only forwards to ThemeHelper.
 */
package com.fenvaro.notes.encryption.theme

import android.content.res.Configuration
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs

/** The screens' theme name: "night" while the system runs in dark mode, else "default". */
object ThemeHelper {
    fun getThemeName(): String {
        val uiMode = EncryptionPrefs.application.resources.configuration.uiMode
        // The mask is needed because uiMode also carries the UI type bits, so comparing the whole
        // value would miss dark mode.
        return if (uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "night" else "default"
    }
}

/** The same theme name, under the name the PIN pad asks for it by. */
object ThemeSettings {
    fun currentThemeMode(): String = ThemeHelper.getThemeName()
}
