/*
 * Builds a new Retrofit client for EmailService on every call to service(). The base URL is read
 * afresh each time, so a changed pref takes effect on the next request.
 */
package com.fenvaro.notes.encryption.network

import co.video.videoplayer.R
import com.fenvaro.notes.encryption.network.service.EmailService
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import retrofit2.Retrofit

/**
 * The e-mail code service. Its base URL is a setting: the encryption pref "email_api_base_url",
 * else R.string.encryption_email_api_base_url (a server on this machine). It must end with "/".
 */
object EmailApi {
    fun service(): EmailService {
        // A stored pref takes priority over the resource string.
        val baseUrl = EncryptionPrefs.sharedPreferences.getString("email_api_base_url", null)
            ?: EncryptionPrefs.application.getString(R.string.encryption_email_api_base_url)
        // No converter factory is added, so service methods can only use types Retrofit handles by
        // default, such as ResponseBody.
        return Retrofit.Builder().baseUrl(baseUrl).build().create(EmailService::class.java)
    }
}
