/*
 * Builds the lock screen's fingerprint page and shows the prompt held by the activity's
 * BiometricViewModel. The prompt opens once after the view is first laid out, and again on each
 * tap of the verify button. If the activity has not set the prompt up, both calls do nothing.
 */
package com.fenvaro.notes.encryption.applock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.viewmodel.BiometricViewModel

/**
 * The lock screen's fingerprint page: it shows the activity's fingerprint prompt once it is on
 * screen, and again from its button. The activity's callback handles the result.
 */
class NotesAppLockFingerprintFragment : Fragment() {
    /**
     * Scoped to the host activity, so this is the same instance whose prompt the activity set up.
     * A fragment-scoped model would hold no prompt.
     */
    private val biometricViewModel: BiometricViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_fingerprint, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.fingerprint_tip_tv).setText(R.string.fenvaro_notes_use_fingerprint_unlock_tip)
        view.findViewById<View>(R.id.fingerprint_verify_bt).setOnClickListener { biometricViewModel.authenticate() }
        // Posted: the prompt adds a fragment, which it can't while this page is being added.
        view.post { biometricViewModel.authenticate() }
    }
}
