/*
 * Posts leave on a main-looper Handler one second after onCreate. leave opens either the guide or
 * the subclass's first screen, then finishes. onDestroy clears the handler's queue, so a splash
 * closed early never navigates.
 */
package app.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.PrefsCache;

import co.video.videoplayer.R;

import com.hd.videoplayer.guide.GuideActivity;

/**
 * Splash screen. It shows for a moment, then leaves through the onboarding guide until that has
 * been seen, else through startMainActivity(), which the launcher subclass overrides to pick the
 * first screen, and finishes so Back does not return to it.
 */
public abstract class SplashActivity extends AppCompatActivity {

    public static final long SPLASH_MILLIS = 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first leave call, so any later call returns at once and no screen opens twice.
     */
    public boolean left;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(this::leave, SPLASH_MILLIS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, including the delayed leave.
        handler.removeCallbacksAndMessages(null);
    }

    /** Opens the next screen once and finishes the splash. */
    public void leave() {
        if (left) {
            return;
        }
        left = true;
        // The onboarding guide shows until it has once been ended; it then routes on by itself.
        if (PrefsCache.getInstance(getApplicationContext()).preferences.getBoolean("sp_show_guide", true)) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startMainActivity();
        }
        finish();
    }

    public abstract void startMainActivity();
}
