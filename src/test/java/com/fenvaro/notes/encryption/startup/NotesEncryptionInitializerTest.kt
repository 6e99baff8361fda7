/*
 * Checks that starting the app through the startup provider hands the Application to
 * EncryptionPrefs and that its writes land in the sp_notes_encryption preferences under
 * enable_app_lock.
 */
package com.fenvaro.notes.encryption.startup

import android.content.Context
import com.fenvaro.notes.encryption.EncryptionTestSupport.startApp
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotesEncryptionInitializerTest {
    @Test
    fun theStartupProviderOpensTheEncryptionPrefs() {
        startApp()
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, EncryptionPrefs.application)
        EncryptionPrefs.setAppLockEnabled(true)
        // Reading the file directly, not through EncryptionPrefs, pins the file name and key
        // rather than only the round trip.
        assertTrue(app.getSharedPreferences("sp_notes_encryption", Context.MODE_PRIVATE).getBoolean("enable_app_lock", false))
    }
}
