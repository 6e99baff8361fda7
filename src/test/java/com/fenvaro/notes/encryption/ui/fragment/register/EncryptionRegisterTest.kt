/*
 * Registers each unlock method through EncryptionRegisterActivity and checks what ends up stored:
 * the PIN and pattern in AppPreferences, the enable flags in EncryptionPrefs, and the tip dialog
 * shown afterwards. register() builds the activity with an optional register_type extra and idles;
 * tabs() reaches the single SetPasswordFragment inside the navigation host, whose child fragments
 * hold the tab pages and the tip dialogs.
 */
package com.fenvaro.notes.encryption.ui.fragment.register

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.EncryptionTestSupport.appPref
import com.fenvaro.notes.encryption.EncryptionTestSupport.drawPattern
import com.fenvaro.notes.encryption.EncryptionTestSupport.enabled
import com.fenvaro.notes.encryption.EncryptionTestSupport.fingerprintDevice
import com.fenvaro.notes.encryption.EncryptionTestSupport.flag
import com.fenvaro.notes.encryption.EncryptionTestSupport.idle
import com.fenvaro.notes.encryption.EncryptionTestSupport.startApp
import com.fenvaro.notes.encryption.EncryptionTestSupport.typePin
import com.fenvaro.notes.encryption.ui.activity.EncryptionRegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class EncryptionRegisterTest {
    @Before
    fun setUp() = startApp()

    private fun register(type: String? = null): EncryptionRegisterActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EncryptionRegisterActivity::class.java)
        // Without a type no extra is put, and the page shown depends on whether the device has a
        // fingerprint sensor.
        type?.let { intent.putExtra("register_type", it) }
        return Robolectric.buildActivity(EncryptionRegisterActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * single() throws unless the nav host holds exactly one child fragment, and the cast throws if
     * it is not a SetPasswordFragment.
     */
    private fun EncryptionRegisterActivity.tabs(): SetPasswordFragment =
        supportFragmentManager.findFragmentById(R.id.notes_encryption_register_nav_host_fragment)!!
            .childFragmentManager.fragments.single() as SetPasswordFragment

    private fun Fragment.shows(dialogTag: String) = childFragmentManager.findFragmentByTag(dialogTag) != null

    @Test
    fun aPinIsRegisteredAfterItIsConfirmed() {
        // Pattern unlock starts on, to prove that registering a PIN turns it off.
        enabled("enable_pattern_unlock")
        val activity = register("register_pin")
        typePin(activity, "2580")
        // The first entry alone stores nothing; only the matching second one does.
        assertNull(appPref("password"))
        typePin(activity, "2580")
        assertEquals("2580", appPref("password"))
        assertTrue(flag("enable_pin_unlock"))
        assertFalse(flag("enable_pattern_unlock"))
        // Continuing once the PIN is stored opens the PIN tip dialog.
        activity.findViewById<View>(R.id.next_bt).performClick()
        idle()
        assertTrue(activity.tabs().shows("pin_tip_dialog"))
    }

    @Test
    fun aDifferentConfirmationStartsThePinOver() {
        val activity = register("register_pin")
        // The pad takes four digits per entry: 1111 is the PIN and 2222 its differing
        // confirmation. The 500 ms idle lets the page return to the first prompt before the tip is
        // checked.
        typePin(activity, "11112222")
        idle(500)
        assertNull(appPref("password"))
        assertEquals(activity.getString(R.string.fenvaro_notes_set_number_password_desc),
            activity.findViewById<TextView>(R.id.set_number_tip_desc_tv).text.toString())
        // 33333333 is 3333 entered and confirmed, so 3333 is stored.
        typePin(activity, "33333333")
        assertEquals("3333", appPref("password"))
    }

    @Test
    fun aPatternIsRegisteredAfterItIsDrawnTwice() {
        val activity = register("register_pattern")
        // After 03678 and then 036 nothing is kept; the next 03678 only begins a new entry, and
        // the one after it, matching, is stored.
        drawPattern(activity, "03678")
        drawPattern(activity, "036")
        drawPattern(activity, "03678")
        assertNull(appPref("pattern"))
        drawPattern(activity, "03678")
        assertEquals("03678", appPref("pattern"))
        assertTrue(flag("enable_pattern_unlock"))
        assertTrue(activity.tabs().shows("pattern_tip_dialog"))
    }

    @Test
    fun aPassedFingerprintTurnsFingerprintUnlockOn() {
        fingerprintDevice()
        val activity = register()
        // The fingerprint device makes the fingerprint section visible on the default page.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fingerprint_layout).visibility)
        activity.findViewById<View>(R.id.fingerprint_verify_bt).performClick()
        // The tap opens the prompt; idling lets it appear before the session is passed.
        idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertTrue(flag("enable_fingerprint_unlock"))
        val tabs = activity.tabs()
        assertTrue(tabs.shows("fingerprint_tip_dialog"))
        // The tab is built anew, and now tells that fingerprint unlock is on.
        assertNotNull(tabs.childFragmentManager.findFragmentByTag("fragment_tag_fingerprint"))
        assertEquals(activity.getString(R.string.fenvaro_notes_fingerprint_unlock_on),
            activity.findViewById<TextView>(R.id.fingerprint_tip_tv).text.toString())
    }

    @Test
    fun withoutAFingerprintSensorThePatternTabOpens() {
        val activity = register()
        // Without fingerprintDevice() the section is gone and the pattern page is the one opened.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fingerprint_layout).visibility)
        assertNotNull(activity.tabs().childFragmentManager.findFragmentByTag("fragment_tag_pattern"))
    }
}
