/*
 * Holds the shared steps for the password tabs: posting requests to the parent under "requestKey",
 * and saving a PIN or pattern while making it the only password type switched on. It also turns
 * pattern cells into their stored key, and decides where to go once a password is set from
 * settings.
 */
package com.fenvaro.notes.encryption.ui.fragment.register

import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.prefs.AppPreferences
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import com.fenvaro.tools.patternlocker.cell.Cell
import kotlinx.coroutines.delay

/** Asks the parent (SetPasswordFragment) for the tip dialog or change named by [tag]. */
fun Fragment.postDialogEvent(tag: String) {
    // A fragment result keeps only the latest bundle per key until a listener takes it, so two
    // posts before the parent listens leave only the second.
    parentFragmentManager.setFragmentResult("requestKey", bundleOf("value" to tag))
}

/** A wrong PIN keeps its four dots for a moment; then the entry starts over. */
suspend fun handleWrongPin(fragment: AddPinFragment) {
    // delay suspends, so resetInput runs only if the calling coroutine is not cancelled within the
    // 400 ms.
    delay(400)
    fragment.resetInput()
}

/** Stores a new PIN and makes it the password the lock asks for, instead of a pattern. */
fun saveNewPassword(pin: String) {
    // The secret goes to the default preferences file, while the switches go to the module's own
    // file in a separate edit.
    AppPreferences.sharedPreferences.edit { putString("password", pin) }
    EncryptionPrefs.sharedPreferences.edit {
        // Both switches change in one edit, so a reader never sees one updated without the other.
        putBoolean("enable_pin_unlock", true)
        putBoolean("enable_pattern_unlock", false)
    }
}

/** Stores a new pattern and makes it the password the lock asks for, instead of a PIN. */
fun saveNewPattern(pattern: String) {
    AppPreferences.sharedPreferences.edit { putString("pattern", pattern) }
    EncryptionPrefs.sharedPreferences.edit {
        putBoolean("enable_pattern_unlock", true)
        putBoolean("enable_pin_unlock", false)
    }
}

/** A pattern as stored: the dots' numbers 0-8 (row by row) in the order drawn. */
fun patternKey(pattern: List<Cell>): String = pattern.joinToString("") { (it.row * 3 + it.column).toString() }

/**
 * After a password set from the settings screen: with no e-mail bound yet, on to binding one;
 * else back to the password settings (as AddPinFragment does).
 */
fun Fragment.leaveToPasswordSettings() {
    // An empty stored address is not null, so it counts as bound.
    if (AppPreferences.sharedPreferences.getString("bind_email", null) == null) {
        findNavController().navigate(R.id.email_settings_fragment, bundleOf("type" to "add"))
    } else {
        // With inclusive false, the password settings page stays and every page above it is
        // popped.
        findNavController().popBackStack(R.id.settings_password_fragment, false)
    }
}
