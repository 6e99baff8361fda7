/*
 * Declares the four callbacks a pattern view reports to; an implementer must define all of them,
 * since none has a default.
 */
package com.fenvaro.tools.patternlocker.listener

import com.fenvaro.tools.patternlocker.cell.Cell

/** PatternLockerView's events. The lists are the view's live pattern: copy what must be kept. */
interface OnPatternListener {
    fun onStarted()

    fun onChange(pattern: List<Cell>)

    fun onComplete(pattern: List<Cell>)

    fun onCleared()
}
