/*
 * Applies the shared card look: a stroke width, a stroke color from resources, and a ripple. The
 * ripple uses the pressed color for pressable cards and is transparent, and so invisible, for the
 * others.
 */
package com.fenvaro.notes.encryption.style

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.content.ContextCompat
import co.video.videoplayer.R
import com.google.android.material.card.MaterialCardView

/** Outlines a key or tab card with [strokeWidth] px of line; [pressable] cards ripple when pressed. */
object CardHelper {
    fun setStyle(strokeWidth: Int, card: MaterialCardView, pressable: Boolean) {
        card.strokeWidth = strokeWidth
        // Colors resolve against the card's own context, so a night configuration picks up its
        // resource variants.
        card.strokeColor = ContextCompat.getColor(card.context, R.color.encryption_card_stroke)
        card.rippleColor = ColorStateList.valueOf(
            if (pressable) ContextCompat.getColor(card.context, R.color.encryption_card_pressed) else Color.TRANSPARENT
        )
    }
}
