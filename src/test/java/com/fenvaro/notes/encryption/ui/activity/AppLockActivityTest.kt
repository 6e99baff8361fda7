/*
 * Checks how AppLockActivity picks its unlock page and when it lets the user through, finishing
 * being the sign of an unlock. Each test restarts the startup initializers and stores PIN 1234 and
 * pattern 0124678 before any activity is built. lock() then builds a fresh activity, so flags set
 * in between change the page it picks.
 */
package com.fenvaro.notes.encryption.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.core.content.edit
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.EncryptionTestSupport.drawPattern
import com.fenvaro.notes.encryption.EncryptionTestSupport.enabled
import com.fenvaro.notes.encryption.EncryptionTestSupport.fingerprintDevice
import com.fenvaro.notes.encryption.EncryptionTestSupport.idle
import com.fenvaro.notes.encryption.EncryptionTestSupport.startApp
import com.fenvaro.notes.encryption.EncryptionTestSupport.typePin
import com.fenvaro.notes.encryption.prefs.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class AppLockActivityTest {
    @Before
    fun setUp() {
        startApp()
        AppPreferences.sharedPreferences.edit { putString("password", "1234").putString("pattern", "0124678") }
    }

    private fun lock(): AppLockActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AppLockActivity::class.java)
            .putExtra("open_source", "open_source_other")
        // The window gets focus as on a device: the page is chosen then.
        return Robolectric.buildActivity(AppLockActivity::class.java, intent).setup().windowFocusChanged(true).get()
            .also { idle() }
    }

    /**
     * Null when no fragment with that tag is attached.
     */
    private fun AppLockActivity.page(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    @Test
    fun fingerprintIsPreferredToPatternAndPatternToPin() {
        // enabled() never clears a flag, so the three lock() calls see PIN alone, then PIN and
        // pattern, then all three, and the page moves to the most preferred method each time.
        fingerprintDevice()
        enabled("enable_pin_unlock")
        assertNotNull(lock().page("fragment_tag_pin"))
        enabled("enable_pattern_unlock")
        assertNotNull(lock().page("fragment_tag_pattern"))
        enabled("enable_fingerprint_unlock")
        assertNotNull(lock().page("fragment_tag_fingerprint"))
    }

    @Test
    fun theStoredPinUnlocks() {
        enabled("enable_pin_unlock")
        val activity = lock()
        typePin(activity, "1234")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongPinIsRefused() {
        enabled("enable_pin_unlock")
        val activity = lock()
        typePin(activity, "4321")
        assertFalse(activity.isFinishing)
        // A wrong PIN leaves the lock open and shows the wrong-PIN tip; the correct PIN still
        // works after it.
        assertEquals(activity.getString(R.string.fenvaro_notes_wrong_pin),
            activity.findViewById<TextView>(R.id.set_number_tip_desc_tv).text.toString())
        typePin(activity, "1234")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backDoesNotUnlock() {
        enabled("enable_pin_unlock")
        val activity = lock()
        // Back goes through the dispatcher as a device key would; the lock must stay.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theStoredPatternUnlocks() {
        enabled("enable_pattern_unlock")
        val activity = lock()
        // 0125 is not the stored pattern, so the activity stays; 0124678 is, and it finishes.
        drawPattern(activity, "0125")
        assertFalse(activity.isFinishing)
        drawPattern(activity, "0124678")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPassedFingerprintUnlocks() {
        fingerprintDevice()
        enabled("enable_fingerprint_unlock")
        val activity = lock()
        // Nothing is tapped: the fingerprint page has opened its prompt by itself, and this passes
        // that session.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertTrue(activity.isFinishing)
    }
}
