/*
 * Hosts a search screen: a text field whose typing and IME actions are handled by listener
 * classes, above a VideoFragment that shows the results. onCreate themes the status bar and back
 * icon from the saved theme name, shows an ad in the ad layout, and opens the keyboard on the
 * search field after a short delay. The ad shown in onCreate is destroyed in onDestroy, and the
 * back icon routes to the normal back handling.
 */
package com.hd.videoplayer.search

import ads.AdManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import co.video.videoplayer.R
import com.hd.videoplayer.video.VideoFragment
import databinding.ActivitySearchBinding
import listener.SearchActionListener
import listener.SearchTextWatcher
import settings.ThemeSettings
import util.ResourceUtils
import util.StatusBarUtils
import viewmodel.SearchViewModel

class SearchActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var binding: ActivitySearchBinding

    private lateinit var viewModel: SearchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // An empty theme name counts as light, so the default theme gets the light treatment.
        var status = ThemeSettings.instance.getThemeName()
        val isLightTheme = TextUtils.isEmpty(status) || TextUtils.equals("light", status)
        StatusBarUtils.setStatusBarColor(this,
            ResourceUtils.getColor(this, R.color.colorPrimaryDark),
            isLightTheme)
        // Back icon tint contrasts with the theme: black on light, white otherwise.
        ColorStateList.valueOf(
            if (isLightTheme) Color.BLACK
            else Color.WHITE).run {
            binding.backImageView.supportImageTintList = this
        }

        AdManager.getInstance(application)
            .showAd(this, binding.adLayout)

        binding.searchEditText.run {
            // The delay of 200 ms runs this after onCreate returns; requestFocus comes first
            // because the input method shows the keyboard for the focused view.
            postDelayed({
                requestFocus()
                val inputMethodManager = this@SearchActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(this, 0)
            }, 200)
            addTextChangedListener(SearchTextWatcher(this@SearchActivity, 0))
            setOnEditorActionListener(SearchActionListener(this@SearchActivity))
        }

        // Starts the fragment with an empty query and folder path "search"; later queries arrive
        // through the text listeners.
        val videoFragment = VideoFragment()
        val bundle = Bundle()
        bundle.putString("query_arg", "")
        bundle.putString("folder_path", "search")
        bundle.putString("title", "")
        videoFragment.arguments = bundle
        // replace swaps out any fragment already in the container, and the "search" tag lets other
        // code look this fragment up by tag.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.layout_search_content,
                videoFragment,
                "search")
            .commit()

        binding.backImageView.setOnClickListener(this)

        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_image_view -> {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the ad shown into adLayout in onCreate.
        AdManager.getInstance(application)
            .destroyAd(binding.adLayout)
    }

    companion object {
        private const val DEFAULT_INT = 0
    }
}
