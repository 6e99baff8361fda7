/*
 * Gathers the steps the encryption tests share: restarting the startup initializers, reading and
 * setting the two preference stores, posing as a fingerprint device, and driving the PIN pad and
 * the pattern view with real clicks and touch events. typePin and drawPattern end by idling the
 * main looper, so a test can assert on the screen at once.
 */
package com.fenvaro.notes.encryption

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.content.edit
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.prefs.AppPreferences
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import com.fenvaro.tools.patternlocker.PatternLockerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import java.time.Duration

/** Shared steps of the encryption screens' tests. */
object EncryptionTestSupport {
    /** Starts the app's androidx.startup initializers through the manifest's provider, as a process start does. */
    fun startApp() {
        // AppInitializer is a process singleton that outlives one test in the sandbox.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The authority is the app package plus .androidx-startup, the same one AppLauncher builds
        // from the package name.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "co.video.videoplayer.androidx-startup")
        // Clears a prompt left from an earlier test, so authenticateCurrentSessionSuccessfully
        // acts on this test's session.
        ShadowBiometricPrompt.reset()
    }

    /**
     * With the default 0 the clock does not move; only tasks already due run.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Only ever sets true and never clears, so calls add up within a test.
     */
    fun enabled(vararg keys: String) = EncryptionPrefs.sharedPreferences.edit { keys.forEach { putBoolean(it, true) } }

    /**
     * A key never written reads as false.
     */
    fun flag(key: String) = EncryptionPrefs.sharedPreferences.getBoolean(key, false)

    fun appPref(key: String): String? = AppPreferences.sharedPreferences.getString(key, null)

    /** A device with an enrolled strong fingerprint. */
    fun fingerprintDevice() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    /**
     * Indexed by digit value: '7' - '0' is 7. Any other character falls out of range and throws.
     */
    private val digitKeys = intArrayOf(
        R.id.number_0_layout, R.id.number_1_layout, R.id.number_2_layout, R.id.number_3_layout, R.id.number_4_layout,
        R.id.number_5_layout, R.id.number_6_layout, R.id.number_7_layout, R.id.number_8_layout, R.id.number_9_layout,
    )

    /** Taps [digits] on the visible PIN pad. */
    fun typePin(activity: Activity, digits: String) {
        digits.forEach { activity.findViewById<View>(digitKeys[it - '0']).performClick() }
        idle()
    }

    /** Draws the dots numbered 0-8 (row by row) in the order given, in one stroke. */
    fun drawPattern(activity: Activity, dots: String) {
        // Idles first so pending layout has run before the view's width is read.
        idle()
        val view = activity.findViewById<PatternLockerView>(R.id.pattern_locker_view)
        // Cells are width / 3 wide and as tall. With a width of 300, dot 5 lands at x = 2·100 + 50
        // = 250, y = 1·100 + 50 = 150.
        val cell = view.width / 3f
        val time = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, dot ->
            val x = (dot - '0') % 3 * cell + cell / 2
            val y = (dot - '0') / 3 * cell + cell / 2
            // The first dot presses, the rest move, and one up event lifts at the last dot; a
            // single dot gives down then up. Event times step 1 ms per dot.
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0))
            if (i == dots.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0))
        }
        idle()
    }
}
