/*
 * Hosts the private-video navigation graph under a toolbar and routes up and back presses through
 * it. The start destination receives any "video" extra as its arguments. Back on the privacy list
 * closes the activity; on other destinations it goes to the back dispatcher.
 */
package com.hd.videoplayer.privacy;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.HashSet;
import java.util.Set;

/**
 * Private Video List and Settings
 */
public class PrivacyActivity extends AppCompatActivity {
    public NavController navController;

    @Override
    public boolean onSupportNavigateUp() {

        // True if the nav controller could pop a destination; otherwise the default up handling
        // runs.
        return navController.navigateUp() || super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // The privacy list is treated as the end of the flow: back there finishes instead of
        // returning to the PIN or email screens.
        if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.fragment_privacy) {
            finish();
        } else {
            // Other destinations pass back handling to the dispatcher, where registered callbacks
            // get the first chance.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_privacy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Lets content draw behind the status bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
            // for the fixed bar colors set next to take effect.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF2A2B2E);
            window.setNavigationBarColor(0xFF1E1F21);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.fenvaro_video_private_videos);
        navController = Navigation.findNavController(PrivacyActivity.this, R.id.fragment_private);

        VideoEntity videoEntity = getIntent().getParcelableExtra("video");
        Bundle bundle = new Bundle();
        if (videoEntity != null) {
            bundle.putParcelable("video", videoEntity);
        }
        // The graph is set here once, with the start arguments: a second setGraph of an equal
        // graph keeps the first arguments, so the video would not reach PinFragment.
        navController.setGraph(R.navigation.nav_privacy, bundle);
        // Left empty, so no destination counts as top level and the toolbar shows an up arrow even
        // on the start destination; when navigateUp has nothing to pop, the fallback calls
        // onBackPressed.
        Set<Integer> topLevelDestIds = new HashSet<Integer>();
        AppBarConfiguration.OnNavigateUpListener fallbackOnNavigateUpListener = () -> {
            onBackPressed();
            return false;
        };
        AppBarConfiguration appBarConfiguration =
                new AppBarConfiguration.Builder(topLevelDestIds)
                        .setFallbackOnNavigateUpListener(fallbackOnNavigateUpListener).build();
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);
        // Replaces the click handler installed by setupWithNavController, so up taps hide the
        // keyboard and then follow onBackPressed rather than navigateUp.
        toolbar.setNavigationOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            onBackPressed();
        });

    }

}
