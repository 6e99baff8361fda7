/*
 * Robolectric tests that drive the encryption settings activity by clicking its rows and answering
 * its "turn off?" dialog, then check both the stored flags, read through flag, and the switches on
 * screen. Each test first seeds which protections are on with enabled(...) and only then calls
 * open(), so the activity starts from that state. The view and fragment helpers all read from the
 * activity that open() assigned, so they work only after it. Every interaction is followed by
 * idle(), so posted work, dialogs and navigation settle before the next step or assert.
 */
package com.fenvaro.notes.encryption.ui.fragment.settings

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.EncryptionTestSupport.appPref
import com.fenvaro.notes.encryption.EncryptionTestSupport.enabled
import com.fenvaro.notes.encryption.EncryptionTestSupport.fingerprintDevice
import com.fenvaro.notes.encryption.EncryptionTestSupport.flag
import com.fenvaro.notes.encryption.EncryptionTestSupport.idle
import com.fenvaro.notes.encryption.EncryptionTestSupport.startApp
import com.fenvaro.notes.encryption.EncryptionTestSupport.typePin
import com.fenvaro.notes.encryption.prefs.AppPreferences
import com.fenvaro.notes.encryption.ui.activity.EncryptionSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class EncryptionSettingsTest {
    private lateinit var activity: EncryptionSettingsActivity

    @Before
    fun setUp() = startApp()

    private fun open() {
        // setup() takes the activity through create, start and resume; idle() then runs queued
        // work so the first page is on screen before any click.
        activity = Robolectric.buildActivity(EncryptionSettingsActivity::class.java).setup().get()
        idle()
    }

    /**
     * The nav host is looked up again on each call because open() replaces activity; the tests use
     * it to read the current destination after a click navigates.
     */
    private fun nav() = (activity.supportFragmentManager.findFragmentById(R.id.encryption_settings_nav_host_fragment)
        as NavHostFragment).navController

    private fun click(id: Int) {
        // performClick runs the row's listener at once; the idle() after it lets anything that
        // listener posts, such as a dialog or a navigation, take effect.
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Reads the switch as shown, which the tests compare with the stored flag so that the two
     * cannot drift apart unnoticed.
     */
    private fun checked(id: Int) = activity.findViewById<SwitchCompat>(id).isChecked

    /** Answers the "turn off?" dialog of the page on screen. */
    private fun answer(button: Int) {
        // The page on screen is the nav host's primary navigation fragment, and the dialog is
        // found in that page's own child fragment manager, not in the activity's.
        val page = activity.supportFragmentManager.findFragmentById(R.id.encryption_settings_nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        // The cast fails when no tagged dialog is showing, so a step that should have asked for a
        // confirm but did not fails the test here.
        val dialog = page.childFragmentManager.findFragmentByTag("encryption_disable_dialog") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun theAppLockGoesOnAtOnceAndOffOnlyAfterAConfirm() {
        // Only note encryption is on, so turning on app lock adds a second protection rather than
        // the first.
        enabled("enable_note_encryption")
        open()
        // The first click turns app lock on without any dialog to answer.
        click(R.id.app_lock_layout)
        assertTrue(flag("enable_app_lock"))
        assertTrue(checked(R.id.app_lock_switch))
        click(R.id.app_lock_layout)
        // Cancelling the dialog leaves app lock on.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(flag("enable_app_lock"))
        click(R.id.app_lock_layout)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertFalse(flag("enable_app_lock"))
        assertFalse(checked(R.id.app_lock_switch))
        // Confirming turns off only app lock, and note encryption stays on.
        assertTrue(flag("enable_note_encryption"))
    }

    @Test
    fun turningOffTheLastProtectionClearsAllThree() {
        // Note encryption and fingerprint unlock are on and app lock is off, so note encryption is
        // the last of the three that can be turned off here.
        enabled("enable_note_encryption", "enable_fingerprint_unlock")
        open()
        click(R.id.note_encryption_layout)
        answer(DialogInterface.BUTTON_POSITIVE)
        // After the confirm, all three flags read false, including fingerprint unlock, which
        // started on.
        assertFalse(flag("enable_note_encryption") || flag("enable_fingerprint_unlock") || flag("enable_app_lock"))
        assertFalse(checked(R.id.note_encryption_switch) || checked(R.id.fingerprint_unlock_switch))
    }

    @Test
    fun fingerprintUnlockGoesOnOnlyAfterAPassedFingerprint() {
        // The device is made to report a fingerprint before open(), and the next check expects the
        // fingerprint row to be visible.
        fingerprintDevice()
        enabled("enable_pin_unlock")
        open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fingerprint_unlock_layout).visibility)
        click(R.id.fingerprint_unlock_layout)
        // A prompt that ends in an error must leave both the flag and the switch off.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "lockout")
        idle()
        assertFalse(flag("enable_fingerprint_unlock") || checked(R.id.fingerprint_unlock_switch))
        click(R.id.fingerprint_unlock_layout)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertTrue(flag("enable_fingerprint_unlock") && checked(R.id.fingerprint_unlock_switch))
        // A PIN still unlocks, so turning fingerprint off needs no confirm and touches nothing else.
        click(R.id.fingerprint_unlock_layout)
        assertFalse(flag("enable_fingerprint_unlock") || checked(R.id.fingerprint_unlock_switch))
        assertTrue(flag("enable_pin_unlock"))
    }

    @Test
    fun thePinIsChangedWithTheCurrentOne() {
        enabled("enable_pin_unlock")
        // A stored PIN of "1234" and a bound email let the change flow return to the password
        // settings page rather than going on to email binding.
        AppPreferences.sharedPreferences.edit { putString("password", "1234").putString("bind_email", "me@example.com") }
        open()
        click(R.id.password_unlock_layout)
        click(R.id.change_password_layout)
        // The current PIN is typed first; the second call types the new PIN and its repeat in one
        // string, "5678" twice, so the stored password becomes "5678".
        typePin(activity, "1234")
        typePin(activity, "56785678")
        assertEquals("5678", appPref("password"))
        // With an email already bound, next goes back to the password settings page.
        click(R.id.next_bt)
        assertEquals(R.id.settings_password_fragment, nav().currentDestination!!.id)
    }

    @Test
    fun aWrongCurrentPinChangesNothing() {
        enabled("enable_pin_unlock")
        AppPreferences.sharedPreferences.edit { putString("password", "1234") }
        open()
        click(R.id.password_unlock_layout)
        click(R.id.change_password_layout)
        // The same wrong PIN is entered three times, with 500 ms idles between the attempts so
        // delayed work from each one runs before the next; the stored "1234" must survive all
        // three.
        typePin(activity, "5678")
        idle(500)
        typePin(activity, "5678")
        idle(500)
        typePin(activity, "5678")
        assertEquals("1234", appPref("password"))
    }

    @Test
    fun aNewPinWithNoEmailBoundLeadsOnToBindingOne() {
        // Pattern unlock is on and no email is stored, so setting a PIN is expected to lead on to
        // binding an email.
        enabled("enable_pattern_unlock")
        open()
        click(R.id.password_unlock_layout)
        click(R.id.pin_password_layout)
        // "2468" entered and then repeated, stored once as "2468".
        typePin(activity, "24682468")
        click(R.id.next_bt)
        assertEquals("2468", appPref("password"))
        assertNull(appPref("bind_email"))
        // With no bound email, next lands on the email settings page instead of the password
        // settings page.
        assertEquals(R.id.email_settings_fragment, nav().currentDestination!!.id)
    }

    /** The screen watches the app leaving the foreground only while it lives. */
    @Test
    fun aClosedScreenStopsWatchingTheApp() {
        // The cast to LifecycleRegistry exposes observerCount, so the test can count the observers
        // that the screen adds on setup and removes on destroy.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val before = process.observerCount
        val screen = Robolectric.buildActivity(EncryptionSettingsActivity::class.java).setup()
        assertEquals(before + 1, process.observerCount)
        screen.pause().stop().destroy()
        assertEquals(before, process.observerCount)
    }
}
