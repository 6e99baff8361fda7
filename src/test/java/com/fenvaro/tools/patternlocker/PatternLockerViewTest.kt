/*
 * A Robolectric test lays out a pattern lock view at 300 by 300 pixels, feeds it hand-built touch
 * events and checks the one completed pattern that its listener collects. The first move skips
 * straight past the centre dot, and the assertion requires that dot to be taken into the pattern
 * anyway.
 */
package com.fenvaro.tools.patternlocker

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.fenvaro.tools.patternlocker.cell.Cell
import com.fenvaro.tools.patternlocker.listener.OnPatternListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PatternLockerViewTest {
    @Test
    fun aDotCrossedOnTheWayIsTakenIn() {
        val view = PatternLockerView(RuntimeEnvironment.getApplication(), null)
        val size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        view.measure(size, size)
        view.layout(0, 0, 300, 300)
        val completed = ArrayList<List<Cell>>()
        view.listeners.add(object : OnPatternListener {
            override fun onStarted() {}
            override fun onChange(pattern: List<Cell>) {}
            // toList() keeps a copy of the pattern as it stood at completion.
            override fun onComplete(pattern: List<Cell>) { completed.add(pattern.toList()) }
            override fun onCleared() {}
        })
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        // Moving from the dot at (50,50) straight to the one at (250,250) passes over the centre
        // dot, so the expected pattern has Cell(1, 1) between Cell(0, 0) and Cell(2, 2); the last
        // move to (250,150) adds Cell(1, 2).
        view.onTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 250f, 250f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_MOVE, 250f, 150f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 250f, 150f, 0))
        assertEquals(listOf(Cell(0, 0), Cell(1, 1), Cell(2, 2), Cell(1, 2)), completed.single())
    }
}
