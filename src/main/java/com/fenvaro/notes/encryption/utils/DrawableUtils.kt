/*
 * Loads the unchecked checkbox drawable for the given context, resolved against that context's
 * theme; it can return null.
 */
package com.fenvaro.notes.encryption.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import co.video.videoplayer.R

object DrawableUtils {
    fun getUncheckedDrawable(context: Context): Drawable? =
        ContextCompat.getDrawable(context, R.drawable.ic_encryption_checkbox_unchecked)
}
