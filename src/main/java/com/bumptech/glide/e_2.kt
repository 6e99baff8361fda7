package com.bumptech.glide

import androidx.fragment.app.Fragment
import com.fenvaro.notes.encryption.dialog.EncryptionDisableDialog

/**
 * Not Glide's: the encryption settings' own "confirm, then act" helper, which the shrinker merged
 * under this name (the settings screen calls it so). Shows [dialog] over [fragment]; [onConfirm]
 * runs only when the user agrees.
 */
object e_2 {
    @JvmStatic
    fun I(dialog: EncryptionDisableDialog, fragment: Fragment, onConfirm: () -> Unit) {
        dialog.onConfirm = onConfirm
        dialog.show(fragment.childFragmentManager, "encryption_disable_dialog")
    }
}
