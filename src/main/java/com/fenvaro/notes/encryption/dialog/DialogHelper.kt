/*
 * Hands a confirm callback to an EncryptionDisableDialog and shows it in the fragment's child
 * fragment manager under a fixed tag.
 */
package com.fenvaro.notes.encryption.dialog

import androidx.fragment.app.Fragment

/**
 * The encryption settings' "confirm, then act" helper. Shows [dialog] over [fragment]; [onConfirm]
 * runs only when the user agrees.
 */
object DialogHelper {
    @JvmStatic
    fun showConfirm(dialog: EncryptionDisableDialog, fragment: Fragment, onConfirm: () -> Unit) {
        // Assigned before show, so the callback is in place before the dialog can be tapped.
        dialog.onConfirm = onConfirm
        dialog.show(fragment.childFragmentManager, "encryption_disable_dialog")
    }
}
