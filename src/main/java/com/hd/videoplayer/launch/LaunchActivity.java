/*
 * Routes the splash screen onward: while the "v" preference is still 0, whether unset or stored as
 * 0, the theme screen opens first; otherwise the main screen opens.
 */
package com.hd.videoplayer.launch;

import android.content.Intent;

import com.hd.videoplayer.MainActivity;
import com.hd.videoplayer.theme.ThemeActivity;

import app.settings.PrefsCache;
import app.splash.SplashActivity;

/**
 * Launch Screen
 */
public class LaunchActivity extends SplashActivity{

    @Override
    public void startMainActivity() {
        PrefsCache prefs = PrefsCache.getInstance(getApplicationContext());
        long currentVersionCode=prefs.preferences.getLong("v",0L);
        if(currentVersionCode==0){
            startActivity(new Intent(this, ThemeActivity.class));
        }else{
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
