package com.hd.videoplayer.privacy;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import d.b.k.j_2;
import d.b.k.m;
import d.t.w.c_2;
import d.t.w.d_2;
import d.t.w.f_2;

import java.util.HashSet;
import java.util.Set;

/**
 * Private Video List and Settings
 */
public class PrivacyActivity extends j_2 {
    public NavController navController;

    @Override
    public boolean m() {

        return navController.e() || super.m();
    }

    @Override
    public void onBackPressed() {
        if (navController.b() != null && navController.b().c == R.id.fragment_privacy) {
            finish();
        } else {
            f.a();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_privacy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF2A2B2E);
            window.setNavigationBarColor(0xFF1E1F21);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);
        l().b(R.string.fenvaro_video_private_videos);
        navController = m.i_2.a(PrivacyActivity.this, R.id.fragment_private);

        VideoEntity videoEntity = getIntent().getParcelableExtra("video");
        if (videoEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("video", videoEntity);
            navController.a(navController.d(), bundle);
        }
        Set<Integer> topLevelDestIds = new HashSet<Integer>();
        c_2.b_2 fallbackOnNavigateUpListener = () -> {
            onBackPressed();
            return false;
        };
        c_2 appBarConfiguration =
                new c_2(topLevelDestIds, null,
                        fallbackOnNavigateUpListener, null);
        navController.a(new f_2(toolbar, appBarConfiguration));
        toolbar.setNavigationOnClickListener(new d_2(navController, appBarConfiguration));
        toolbar.setNavigationOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            onBackPressed();
        });

    }

}
