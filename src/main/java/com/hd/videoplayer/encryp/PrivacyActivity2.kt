/*
 * Shows the private-videos screen: a toolbar with a back arrow over a PrivateVideosFragment, with
 * padding driven by window insets. onCreate reads a Video from the launching intent, builds the
 * view model and subscribes to its events, so the view model exists before any activity result is
 * handled. A result for request code 7 is passed to the view model together with that video and
 * whether the result was RESULT_OK.
 */
package com.hd.videoplayer.encryp

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.media.session.PrivacyActivityBinding
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider

import callbacks.ActivityCallback

import co.video.videoplayer.R

import com.fenvaro.videostorecompat.po.Video

import fragments.PrivateVideosFragment

import observers.CallbackObserver

import viewmodel.VideoStoreViewModel
import viewmodel.VideoStoreViewModelFactory

class PrivacyActivity2 : AppCompatActivity() {
    lateinit var binding: PrivacyActivityBinding
    lateinit var videoStoreViewModel: VideoStoreViewModel
    /**
     * This stays null when the intent has no arg_video extra, and then activity results are
     * ignored.
     */
    var selectedVideo: Video? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 7) {
            if (selectedVideo != null)
                videoStoreViewModel.onRequestResult(selectedVideo!!, resultCode == RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PrivacyActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val window = window
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.addFlags(Int.MIN_VALUE)
        // The bar colours only take effect while the system-bar-backgrounds flag is set, so the
        // flag is added first.
        window.setStatusBarColor(Color.parseColor("#FF2A2B2E"))
        window.setNavigationBarColor(Color.parseColor("#FF1E1F21"))
        setSupportActionBar(binding.toolbar)
        //显示返回按扭
        var actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.fenvaro_video_private_videos)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.show()
        }
        selectedVideo = intent.getParcelableExtra("arg_video")
        // A recreated activity gets its fragment back from the saved state, so it is added once.
        if (savedInstanceState == null) {
            val childFragmentManager = supportFragmentManager
            val beginTransaction = childFragmentManager.beginTransaction()
            beginTransaction.add(R.id.layout_private, PrivateVideosFragment())
            // This allows committing even after state has been saved, at the cost of losing the
            // transaction if the activity is then destroyed before saving again.
            beginTransaction.commitAllowingStateLoss()
        }

        videoStoreViewModel =
            ViewModelProvider(this, VideoStoreViewModelFactory(application))[VideoStoreViewModel::class.java]
        // The observer is tied to this activity's lifecycle, so events are delivered only while it
        // is started and stop after it is destroyed.
        videoStoreViewModel.events.observe(
            this, CallbackObserver(2, ActivityCallback(9, this))
        )
        // Keep the toolbar below the status bar
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { view, insets ->
            view.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
            // Consuming the insets stops them from reaching the toolbar's children.
            WindowInsetsCompat.CONSUMED
        }
        // Keep the content clear of the navigation bar, gesture areas and cutouts
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutPrivate) { view, windowInsets ->
            val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures() or WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout())
            view.updatePadding(
                left = systemBarInsets.left,
                right = systemBarInsets.right,
                bottom = systemBarInsets.bottom
            )
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            finish()
        }
        // The item is still passed on to super after the activity finishes.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmField
        val defaultFlags = 0
    }
}
