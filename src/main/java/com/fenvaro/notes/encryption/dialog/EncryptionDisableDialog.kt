/*
 * Builds an AlertDialog with the disable-encryption message and OK and Cancel buttons. Cancel has
 * a null listener, so it only dismisses the dialog.
 */
package com.fenvaro.notes.encryption.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.video.videoplayer.R

/** Asks before an encryption switch goes off: [onConfirm] runs on OK only. */
class EncryptionDisableDialog : DialogFragment() {
    /**
     * Not kept in the fragment's saved state. When it is null, OK only closes the dialog.
     */
    var onConfirm: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.fenvaro_notes_disable_encryption_tip)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm?.invoke() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
