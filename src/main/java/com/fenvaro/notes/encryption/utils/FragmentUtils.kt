/*
 * Runs each page switch as a single-operation transaction committed with commitNow, which executes
 * synchronously. commitNow throws if the manager has already saved its state or is in the middle
 * of executing transactions. The *Fragment variants only forward to add and show.
 */
package com.fenvaro.notes.encryption.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.video.videoplayer.R

/**
 * Page switches in the container R.id.encryption_fragment_container (the lock screen's pages, the
 * password tabs). Each commits at once, so a look-up by tag right after sees the change.
 */
object FragmentUtils {
    fun add(fm: FragmentManager, fragment: Fragment, tag: String) {
        // A second add under the same tag leaves two fragments in the container, and a look-up by
        // tag returns only one of them.
        fm.beginTransaction().add(R.id.encryption_fragment_container, fragment, tag).commitNow()
    }

    fun remove(fm: FragmentManager, fragment: Fragment) {
        fm.beginTransaction().remove(fragment).commitNow()
    }

    fun show(fm: FragmentManager, fragment: Fragment) {
        fm.beginTransaction().show(fragment).commitNow()
    }

    fun hideFragment(fm: FragmentManager, fragment: Fragment) {
        fm.beginTransaction().hide(fragment).commitNow()
    }

    fun addFragment(fm: FragmentManager, fragment: Fragment, tag: String) = add(fm, fragment, tag)

    fun showFragment(fm: FragmentManager, fragment: Fragment) = show(fm, fragment)

    /** Drops the pages still held under [tags] (restored after a recreation), to start from one. */
    fun removeOthers(fm: FragmentManager, vararg tags: String) {
        // Tags with no fragment are skipped, and each fragment that is found is removed in its own
        // commit.
        tags.mapNotNull { fm.findFragmentByTag(it) }.forEach { remove(fm, it) }
    }
}
