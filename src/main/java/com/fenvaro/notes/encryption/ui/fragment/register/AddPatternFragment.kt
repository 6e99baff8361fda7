/*
 * Runs pattern setup as a small state machine over currentChecked and firstPattern. Each completed
 * drawing becomes a key through patternKey and goes to onPatternDrawn. onPatternDrawn clears the
 * grid, then chooses the step: in "change" mode it first checks the current pattern. After that, a
 * first drawing is kept, a differing second drawing discards it, and a matching one is saved
 * through saveNewPattern. resetPattern returns to the first drawing without redoing the
 * current-pattern check.
 */
package com.fenvaro.notes.encryption.ui.fragment.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.prefs.AppPreferences
import com.fenvaro.tools.patternlocker.PatternLockerView
import com.fenvaro.tools.patternlocker.cell.Cell
import com.fenvaro.tools.patternlocker.listener.OnPatternListener

/**
 * The pattern tab: draw a pattern, draw it again to confirm, and it is stored. With the argument
 * type "change" the current pattern is asked for first. With type "add" or "change" (the settings
 * screen) it then moves on like AddPinFragment; else the parent shows the "pattern set" tip.
 */
class AddPatternFragment : Fragment() {
    /**
     * Set in onViewCreated and null before that, so the ?. calls in onPatternDrawn and
     * resetPattern do nothing until the view exists.
     */
    private var titleView: TextView? = null
    private var lockerView: PatternLockerView? = null
    /**
     * Holds the first drawing's key while it waits for confirmation; null means the next drawing
     * counts as a first one.
     */
    private var firstPattern: String? = null
    /**
     * Set once the current pattern has matched in "change" mode. resetPattern does not clear it,
     * so a restart skips that check.
     */
    private var currentChecked = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_pattern, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleView = view.findViewById(R.id.pattern_title_tv)
        lockerView = view.findViewById<PatternLockerView>(R.id.pattern_locker_view).apply {
            listeners.add(object : OnPatternListener {
                override fun onStarted() {}
                override fun onChange(pattern: List<Cell>) {}
                override fun onComplete(pattern: List<Cell>) = onPatternDrawn(patternKey(pattern))
                override fun onCleared() {}
            })
        }
        // Sets the opening title, which depends on whether the current pattern is asked for first.
        resetPattern()
    }

    private fun onPatternDrawn(pattern: String) {
        // Read on every drawing. With no arguments, type is null and the tab runs plain setup,
        // ending in the tip dialog.
        val type = arguments?.getString("type")
        val first = firstPattern
        // Cleared before choosing a branch, so every drawing leaves an empty grid for the next
        // step.
        lockerView?.resetPattern()
        if (type == "change" && !currentChecked) {
            // A wrong drawing leaves currentChecked false, so the next drawing is checked again.
            // With no stored pattern, nothing matches.
            currentChecked = pattern == AppPreferences.sharedPreferences.getString("pattern", null)
            titleView?.setText(if (currentChecked) R.string.fenvaro_notes_draw_pattern else R.string.fenvaro_notes_wrong_pattern)
        } else if (first == null) {
            firstPattern = pattern
            titleView?.setText(R.string.fenvaro_notes_draw_pattern_again)
        } else if (first != pattern) {
            firstPattern = null
            titleView?.setText(R.string.fenvaro_notes_pattern_not_match)
        } else {
            saveNewPattern(pattern)
            // "add" and "change" leave through leaveToPasswordSettings; any other type, or none,
            // asks the parent for "pattern_tip_dialog".
            if (type == "add" || type == "change") leaveToPasswordSettings() else postDialogEvent("pattern_tip_dialog")
        }
    }

    /** Back to the first drawing (after the current pattern, when changing one). */
    fun resetPattern() {
        firstPattern = null
        val askCurrent = arguments?.getString("type") == "change" && !currentChecked
        titleView?.setText(if (askCurrent) R.string.fenvaro_notes_draw_current_pattern else R.string.fenvaro_notes_draw_pattern)
        lockerView?.resetPattern()
    }
}
