/*
 * Feeds one animator's value into NumberPasswordInputView.dotScales and then redraws. When
 * filling, it sets a single dot's scale. When clearing, it caps every dot from index onward, so a
 * dot that is already smaller stays as it is.
 */
package com.fenvaro.notes.encryption.widget

import android.animation.ValueAnimator
import com.fenvaro.notes.encryption.weight.NumberPasswordInputView

/**
 * Animates the PIN dots: the dot at [index] grows or shrinks with the animated value; when
 * [clearing], every dot from [index] on shrinks with it.
 */
class DotUpdateListener(
    private val clearing: Boolean,
    private val view: NumberPasswordInputView,
    private val index: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The overshoot may carry a shrinking dot below zero: it stays at zero.
        val value = (animation.animatedValue as Float).coerceAtLeast(0f)
        val scales = view.dotScales
        if (clearing) {
            // For example, with index 1, value 0.3 and scales [1, 1, 0.2, 0], the result is [1,
            // 0.3, 0.2, 0].
            for (i in index until scales.size) scales[i] = minOf(scales[i], value)
        } else if (index in scales.indices) {
            scales[index] = value
        }
        view.invalidate()
    }
}
