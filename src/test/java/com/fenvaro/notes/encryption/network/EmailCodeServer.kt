/*
 * Serves the two e-mail code endpoints from form-encoded request bodies and keeps its codes in
 * memory, so a test can read the code it would have mailed.
 */
package com.fenvaro.notes.encryption.network

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/**
 * Test stand-in for the e-mail code service (run on okhttp's MockWebServer). sendCaptcha makes a
 * random six-digit code for the address and "mails" it into [mailbox]; validateCaptcha accepts
 * only the last code mailed to that address, once.
 */
class EmailCodeServer : Dispatcher() {
    val mailbox = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val form = request.body.readUtf8().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val email = form["email"].orEmpty()
        // Paths match exactly, so one carrying a query string gets 404.
        val ok = when (request.path) {
            "/api/email/sendCaptcha" -> ('@' in email && form["lang"] != null).also {
                // Zero-padded to six digits, so 4217 becomes 004217; a new send replaces the
                // earlier code.
                if (it) mailbox[email] = "%06d".format(random.nextInt(1_000_000))
            }
            "/api/email/validateCaptcha" -> mailbox.remove(email, form["code"])
            else -> return MockResponse().setResponseCode(404)
        }
        return if (ok) MockResponse().setBody("{\"ok\":true}") else MockResponse().setResponseCode(400).setBody("{\"ok\":false}")
    }
}
