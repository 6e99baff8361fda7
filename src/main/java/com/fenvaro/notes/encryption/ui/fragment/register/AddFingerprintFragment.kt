/*
 * Sets the tip text from the current fingerprint switch, then builds a prompt on a fragment-scoped
 * EncryptionViewModel that the verify button shows on each tap. On success the view model has
 * already stored the switch, and this tab then asks its parent for "fingerprint_tip_dialog". An
 * error or a cancel posts nothing.
 */
package com.fenvaro.notes.encryption.ui.fragment.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import com.fenvaro.notes.encryption.viewmodel.EncryptionViewModel

/** The fingerprint tab: a passed fingerprint turns fingerprint unlock on. */
class AddFingerprintFragment : Fragment() {
    /**
     * Fragment-scoped, so this tab's prompt is separate from the one the lock screen's activity
     * sets up.
     */
    private val viewModel: EncryptionViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_fingerprint, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.fingerprint_tip_tv).setText(
            if (EncryptionPrefs.isFingerprintEnabled()) R.string.fenvaro_notes_fingerprint_unlock_on
            else R.string.fenvaro_notes_enable_fingerprint_unlock_tip
        )
        // Set up before the click listener exists, so a tap always finds a prompt to show.
        viewModel.setupFingerprintPrompt(this, getString(R.string.fenvaro_notes_enable_fingerprint_unlock_tip)) {
            if (it) postDialogEvent("fingerprint_tip_dialog")
        }
        view.findViewById<View>(R.id.fingerprint_verify_bt).setOnClickListener { viewModel.authenticateFingerprint() }
    }
}
