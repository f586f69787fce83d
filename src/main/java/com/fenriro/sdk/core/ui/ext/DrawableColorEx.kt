package com.fenriro.sdk.core.ui.ext

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

/** Tints the drawable with one colour. */
fun Drawable.applyColor(color: Int) {
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}
