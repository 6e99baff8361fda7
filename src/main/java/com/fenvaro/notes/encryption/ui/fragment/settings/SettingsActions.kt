/*
 * Provides the navigation entry points for the password settings. Each opens the add-pattern or
 * add-PIN page with a "type" argument, which those pages read to choose their flow: "add" sets a
 * new password, and "change" asks for the current one first.
 */
package com.fenvaro.notes.encryption.ui.fragment.settings

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs

/** Chooses the pattern as the password: a new one is drawn and confirmed first. */
fun patternPasswordAction(fragment: Fragment) {
    // The pattern is already the active type, so tapping that option again opens no page.
    if (EncryptionPrefs.isPatternEnabled()) return
    fragment.findNavController().navigate(R.id.add_pattern_fragment, bundleOf("type" to "add"))
}

/** Chooses a PIN as the password: a new one is entered and confirmed first. */
fun pinPasswordAction(fragment: Fragment) {
    if (EncryptionPrefs.isPinEnabled()) return
    fragment.findNavController().navigate(R.id.add_pin_fragment, bundleOf("type" to "add"))
}

/** Changes the password in use; the current one is asked for first. */
fun changePasswordAction(fragment: Fragment) {
    // The pattern page opens when its switch is on; otherwise the PIN page opens, including when
    // neither type is on yet.
    val page = if (EncryptionPrefs.isPatternEnabled()) R.id.add_pattern_fragment else R.id.add_pin_fragment
    fragment.findNavController().navigate(page, bundleOf("type" to "change"))
}
