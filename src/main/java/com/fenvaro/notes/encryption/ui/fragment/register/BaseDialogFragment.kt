/*
 * Shows a one-button tip built from a DialogInfo; newInstance copies its fields into the
 * arguments, so they survive recreation. When time is positive, onStart launches a coroutine on
 * the fragment's lifecycle scope that dismisses the dialog after the delay. The scope is cancelled
 * when the fragment is destroyed, so a dialog closed earlier is never dismissed again.
 */
package com.fenvaro.notes.encryption.ui.fragment.register

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A tip dialog: [title] is its text; with a [time] (ms) it closes by itself after that long. */
data class DialogInfo(val tag: String, val title: String = "", val time: Long = 0)

class BaseDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString("title"))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    /**
     * onStart runs again after each stop and start, and each run begins a fresh full delay.
     */
    override fun onStart() {
        super.onStart()
        // getLong gives 0 for a missing key, which means no timer.
        val time = requireArguments().getLong("time")
        if (time > 0) {
            lifecycleScope.launch {
                delay(time)
                // Allowing state loss lets the timed close happen even after the host's state has
                // been saved.
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        fun newInstance(info: DialogInfo): BaseDialogFragment = BaseDialogFragment().apply {
            arguments = bundleOf("tag" to info.tag, "title" to info.title, "time" to info.time)
        }
    }
}
