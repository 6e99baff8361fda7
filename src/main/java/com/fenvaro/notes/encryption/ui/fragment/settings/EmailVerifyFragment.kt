/*
 * Runs two requests through EmailApi on the view's lifecycle scope: one sends a code to the typed
 * address, the other validates the typed code for that address. call turns each Retrofit response
 * into a success flag and catches network failures, so both handlers only branch on a Boolean.
 * codeSentTo links the two steps: a failed send clears it, and verify does nothing until a send
 * has succeeded.
 */
package com.fenvaro.notes.encryption.ui.fragment.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.network.EmailApi
import com.fenvaro.notes.encryption.prefs.AppPreferences
import com.fenvaro.notes.encryption.ui.activity.SendVerifyEmailActivity
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import java.util.Locale

/**
 * Binds an e-mail address: the service mails a code to it, and the code typed back binds it
 * ("bind_email"). Then SendVerifyEmailActivity closes, or the settings go back to the password page.
 */
class EmailVerifyFragment : Fragment() {
    /** The address the last code went to; only it can be bound. */
    private var codeSentTo: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_email_verify, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val status = view.findViewById<TextView>(R.id.email_status_tv)
        val emailEdit = view.findViewById<EditText>(R.id.email_edit)
        val codeEdit = view.findViewById<EditText>(R.id.code_edit)
        view.findViewById<View>(R.id.send_code_bt).setOnClickListener {
            // Trimmed, so an entry of only spaces counts as empty and sends nothing.
            val email = emailEdit.text.toString().trim()
            if (email.isEmpty()) return@setOnClickListener
            // This scope is cancelled when the view is destroyed, so a reply that arrives later
            // never touches status.
            viewLifecycleOwner.lifecycleScope.launch {
                // The device's bare language code, such as "en", is sent along with the address.
                val sent = call { EmailApi.service().sendEmailCaptcha(email, Locale.getDefault().language) }
                // Reset to null on a failed send, so a code for an earlier address can no longer
                // be used to bind it.
                codeSentTo = if (sent) email else null
                status.setText(if (sent) R.string.fenvaro_notes_code_sent else R.string.fenvaro_notes_send_code_failed)
            }
        }
        view.findViewById<View>(R.id.verify_bt).setOnClickListener {
            // The address the code went to is bound, not the current text of emailEdit, so editing
            // the field after sending changes nothing.
            val email = codeSentTo ?: return@setOnClickListener
            val code = codeEdit.text.toString().trim()
            viewLifecycleOwner.lifecycleScope.launch {
                // A fresh client is built for this request, so a base URL changed in prefs since
                // the send is used here.
                if (call { EmailApi.service().validateEmailCaptcha(email, code) }) {
                    AppPreferences.sharedPreferences.edit { putString("bind_email", email) }
                    status.setText(R.string.fenvaro_notes_bind_email_success_tip)
                    val activity = requireActivity()
                    if (activity is SendVerifyEmailActivity) {
                        activity.finish()
                    } else {
                        findNavController().popBackStack(R.id.settings_password_fragment, false)
                    }
                } else {
                    status.setText(R.string.fenvaro_notes_wrong_code)
                }
            }
        }
    }

    /** True for a 2xx answer; false for any other, or when the server can't be reached. */
    private suspend fun call(request: suspend () -> Response<ResponseBody>): Boolean =
        try {
            // isSuccessful is true for status codes 200 to 299; the body is not read.
            request().isSuccessful
        } catch (e: IOException) {
            false
        }
}
