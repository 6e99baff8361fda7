/*
 * Feeds a ViewPager2 with one fragment per guide page. createFragment puts only the page index
 * into the arguments Bundle. Each GuidePageFragment looks up its title and text in the companion
 * arrays when its view is created, so the state adapter can recreate any page from the Bundle
 * alone.
 */
package com.hd.videoplayer.adapter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import co.video.videoplayer.R

/**
 * The four pages of the onboarding guide, each a title and a text under the guide picture.
 */
class GuidePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /**
     * The page count follows TITLES, so CONTENTS must hold at least as many entries or the last
     * pages index past its end.
     */
    override fun getItemCount(): Int = TITLES.size

    override fun createFragment(position: Int): Fragment =
        GuidePageFragment().apply { arguments = Bundle().apply { putInt(PAGE, position) } }

    class GuidePageFragment : Fragment(R.layout.fragment_guide) {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val page = requireArguments().getInt(PAGE)
            view.findViewById<TextView>(R.id.tv_guide_title).setText(TITLES[page])
            view.findViewById<TextView>(R.id.tv_guide_content).setText(CONTENTS[page])
        }
    }

    companion object {
        private const val PAGE = "page"
        private val TITLES = intArrayOf(R.string.guide_title_1, R.string.guide_title_2, R.string.guide_title_3, R.string.guide_title_4)
        private val CONTENTS = intArrayOf(R.string.guide_content_1, R.string.guide_content_2, R.string.guide_content_3, R.string.guide_content_4)
    }
}
