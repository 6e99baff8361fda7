/*
 * Holds mutable drawing values for one dot. lineEndX and lineEndY start at Float.MIN_VALUE, which
 * is the smallest positive float, not a negative number.
 */
package com.fenvaro.tools.patternlocker.model

import android.animation.ValueAnimator

/** How one dot is drawn: its size, and the end of the line segment that runs into it. */
class PatternDotState(var size: Float) {
    var scale = 1f
    var translateY = 0f
    var dotAlpha = 1f
    var lineAlpha = 1f
    var lineEndX = Float.MIN_VALUE
    var lineEndY = Float.MIN_VALUE
    var lineAnimator: ValueAnimator? = null
}
