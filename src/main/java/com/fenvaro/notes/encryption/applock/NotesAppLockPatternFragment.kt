/*
 * Checks each completed drawing against the pattern stored under "pattern" in AppPreferences. The
 * drawn cells are turned into the stored digit form by patternKey and compared as strings. A match
 * posts an "Authentication" fragment result of true for the parent to act on. A mismatch changes
 * the title to the wrong-pattern text and clears the grid for another try.
 */
package com.fenvaro.notes.encryption.applock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.prefs.AppPreferences
import com.fenvaro.notes.encryption.ui.fragment.register.patternKey
import com.fenvaro.tools.patternlocker.PatternLockerView
import com.fenvaro.tools.patternlocker.cell.Cell
import com.fenvaro.tools.patternlocker.listener.OnPatternListener

/** The lock screen's pattern page: the stored pattern unlocks. */
class NotesAppLockPatternFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_pattern, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = view.findViewById<TextView>(R.id.pattern_title_tv)
        title.setText(R.string.fenvaro_notes_draw_your_pattern)
        val locker = view.findViewById<PatternLockerView>(R.id.pattern_locker_view)
        locker.listeners.add(object : OnPatternListener {
            override fun onStarted() {}
            override fun onChange(pattern: List<Cell>) {}
            override fun onCleared() {}
            override fun onComplete(pattern: List<Cell>) {
                // If no pattern is stored, getString returns null, which no key string equals, so
                // no drawing unlocks.
                if (patternKey(pattern) == AppPreferences.sharedPreferences.getString("pattern", null)) {
                    // A result is sent only on a match; a wrong drawing posts nothing to the
                    // parent.
                    parentFragmentManager.setFragmentResult("Authentication", bundleOf("Authentication" to true))
                } else {
                    title.setText(R.string.fenvaro_notes_wrong_pattern)
                    // Clears the drawn path so the next attempt starts from an empty grid, while
                    // the wrong-pattern title stays.
                    locker.resetPattern()
                }
            }
        })
    }
}
