/*
 * Runs SendVerifyEmailActivity against a local MockWebServer answered by EmailCodeServer, so the
 * real HTTP path is used and the test can read the code the page asked for. setUp points
 * email_api_base_url at the server before building the activity in update-email mode. submit()
 * types, taps and polls until the status line changes or the page finishes, and each test then
 * asserts on that line, the bound address and finishing.
 */
package com.fenvaro.notes.encryption.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.edit
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.EncryptionTestSupport.appPref
import com.fenvaro.notes.encryption.EncryptionTestSupport.idle
import com.fenvaro.notes.encryption.EncryptionTestSupport.startApp
import com.fenvaro.notes.encryption.network.EmailCodeServer
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SendVerifyEmailActivityTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own server and mailbox.
     */
    private val server = MockWebServer()
    private val codes = EmailCodeServer()
    private lateinit var activity: SendVerifyEmailActivity

    @Before
    fun setUp() {
        startApp()
        server.dispatcher = codes
        server.start()
        // server.url("/") is the server's http root with its port, written before the page is
        // built.
        EncryptionPrefs.sharedPreferences.edit { putString("email_api_base_url", server.url("/").toString()) }
        val intent = Intent(RuntimeEnvironment.getApplication(), SendVerifyEmailActivity::class.java)
            .putExtra("intent_key_page_type", "page_type_update_email")
        activity = Robolectric.buildActivity(SendVerifyEmailActivity::class.java, intent).setup().get()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun status() = activity.findViewById<TextView>(R.id.email_status_tv).text.toString()

    /** Types [text] into [field], taps [button] and waits for the page's answer. */
    private fun submit(field: Int, text: String, button: Int) {
        val before = status()
        activity.findViewById<EditText>(field).setText(text)
        activity.findViewById<View>(button).performClick()
        // At most 250 rounds of idle plus 20 ms of sleep, about 5 s; the request runs on another
        // thread, hence the real sleep. On timeout it returns quietly and the following assertion
        // reports it.
        for (i in 0 until 250) {
            idle()
            if (status() != before || activity.isFinishing) return
            Thread.sleep(20)
        }
    }

    @Test
    fun theMailedCodeBindsTheNewEmail() {
        assertEquals(activity.getString(R.string.fenvaro_notes_change_email),
            activity.findViewById<TextView>(R.id.title_text).text.toString())
        submit(R.id.email_edit, "me@example.com", R.id.send_code_bt)
        assertEquals(activity.getString(R.string.fenvaro_notes_code_sent), status())
        // getValue throws when no code was mailed to that address.
        submit(R.id.code_edit, codes.mailbox.getValue("me@example.com"), R.id.verify_bt)
        assertEquals("me@example.com", appPref("bind_email"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongCodeBindsNothing() {
        submit(R.id.email_edit, "me@example.com", R.id.send_code_bt)
        // One above the mailed code, wrapping 999999 to 000000, so it always differs.
        val wrong = "%06d".format((codes.mailbox.getValue("me@example.com").toInt() + 1) % 1_000_000)
        submit(R.id.code_edit, wrong, R.id.verify_bt)
        assertEquals(activity.getString(R.string.fenvaro_notes_wrong_code), status())
        assertNull(appPref("bind_email"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aServerThatCannotBeReachedIsReported() {
        // Shut down before the tap, so the request cannot connect.
        server.shutdown()
        submit(R.id.email_edit, "me@example.com", R.id.send_code_bt)
        assertEquals(activity.getString(R.string.fenvaro_notes_send_code_failed), status())
    }
}
