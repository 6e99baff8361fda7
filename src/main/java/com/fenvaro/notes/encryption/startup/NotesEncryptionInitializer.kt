/*
 * androidx.startup calls create once at app start with no dependencies. It gives EncryptionPrefs
 * the application and a private preferences file, then calls init, so both fields are set before
 * init runs.
 */
package com.fenvaro.notes.encryption.startup

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs

class NotesEncryptionInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        val application = context.applicationContext as Application
        EncryptionPrefs.application = application
        EncryptionPrefs.sharedPreferences =
            application.getSharedPreferences("sp_notes_encryption", Context.MODE_PRIVATE)
        EncryptionPrefs.init(application)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
