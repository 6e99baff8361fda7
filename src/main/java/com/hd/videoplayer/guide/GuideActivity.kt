/*
 * Shows a full-screen onboarding guide in a swipeable pager and sends the user on to the next
 * screen when it ends. onCreate makes the window edge-to-edge, attaches the pager adapter,
 * requests an ad into the ad layout, and registers a page callback that shows or hides the ad area
 * as pages change. finishGuide marks the guide as seen in preferences, opens ThemeActivity or
 * MainActivity depending on another stored value, then closes this activity. The page callback
 * registered in onCreate is removed again in onDestroy.
 */
package com.hd.videoplayer.guide

import com.hd.videoplayer.adapter.GuidePagerAdapter
import ads.AdManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import co.video.videoplayer.R
import com.hd.videoplayer.MainActivity
import com.hd.videoplayer.theme.ThemeActivity
import co.video.videoplayer.databinding.ActivityGuideBinding
import app.settings.PrefsCache as AppPreferences

class GuideActivity : AppCompatActivity() {
    /**
     * Only the size of this list is read here: 4 titles make index 3 the last page that
     * onBackPressed checks for.
     */
    private val titleResIds = arrayListOf(
        R.string.guide_title_1,
        R.string.guide_title_2,
        R.string.guide_title_3,
        R.string.guide_title_4
    )
    private val contentResIds = arrayListOf(
        R.string.guide_content_1,
        R.string.guide_content_2,
        R.string.guide_content_3,
        R.string.guide_content_4
    )

    private lateinit var binding: ActivityGuideBinding

    /**
     * Read by the ad-load callback and by updateAdVisibility; while it is false the ad area is
     * hidden on every page.
     */
    private var showAds: Boolean = false

    private var fragments: List<Fragment>? = null

    /**
     * Runs on each page selection and passes the new index to updateAdVisibility.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateAdVisibility(this@GuideActivity, position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Display cutout modes need API 28 (P); short-edges mode lets the guide draw into the
        // notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Hides the status and navigation bars and lays content out beneath them; with immersive
        // sticky, a swipe shows the bars only briefly before they hide again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        binding = ActivityGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val adapter = GuidePagerAdapter(this)
        binding.viewpager.adapter = adapter
        // Keeps up to four pages on each side of the current one alive, so swiping back and forth
        // does not rebuild guide pages.
        binding.viewpager.offscreenPageLimit = 4

        val adManager = AdManager.getInstance(application)
        val adUnits = adManager.adUnits
        // With no ad units configured, no load is attempted and the ad area keeps its layout
        // defaults.
        if (adUnits.isNotEmpty()) {
            adManager.loadAd(this, adUnits.listIterator(), binding.adLayout, "", 1, 0) {
                // On a successful load with showAds false, passing position 1 (neither 0 nor 3)
                // hides the ad layout and its divider line.
                if (it) {
                    if (showAds) {
                        binding.adLayout.setBackgroundColor(Color.BLACK)
                    } else {
                        updateAdVisibility(this, 1)
                    }
                }
            }
        }

        binding.btnSkip.setOnClickListener {
            finishGuide()
        }

        binding.viewpager.registerOnPageChangeCallback(pageChangeListener)
    }

    fun finishGuide() {
        AppPreferences.getInstance(applicationContext).preferences.edit().putBoolean("sp_show_guide", false).apply()
        // A missing key returns the default 0, so on a fresh install the user goes to
        // ThemeActivity; any nonzero stored value goes to MainActivity.
        if (AppPreferences.getInstance(applicationContext).preferences.getLong("v", DEFAULT_INT.toLong()) == 0L) {
            startActivity(Intent(this, ThemeActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onBackPressed() {
        val currentItem = binding.viewpager.currentItem
        // The back key does nothing before the last page; on index 3 it behaves like the skip
        // button.
        if (currentItem == titleResIds.size - 1) {
            finishGuide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callback registered in onCreate so the pager holds no reference to this
        // finished activity.
        binding.viewpager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    companion object {
        private const val DEFAULT_INT = 0

        // The ad area is only shown on the first and the last guide page.
        private fun updateAdVisibility(activity: GuideActivity, position: Int) {
            // Index 3 is the last of the four guide pages.
            if (position == 0 || position == 3) {
                if (activity.showAds) {
                    activity.binding.adLayout.visibility = View.VISIBLE
                    activity.binding.adLayout.setBackgroundColor(Color.BLACK)
                    activity.binding.adLine.visibility = View.VISIBLE
                } else {
                    activity.binding.adLayout.visibility = View.GONE
                    activity.binding.adLine.visibility = View.GONE
                }
            } else {
                activity.binding.adLayout.visibility = View.GONE
                activity.binding.adLine.visibility = View.GONE
            }
        }
    }
}
