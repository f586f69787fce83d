package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size

/**
 * Out image will fill the whole viewport, but can be not fully visible.
 */
internal class ScalerOutside : BaseScaler() {

    override fun makeScaleRect(viewport: Size, bitmap: Bitmap): Rect {
        val r = Rect(0, 0, viewport.width, viewport.height)
        val ratio = (1f * bitmap.height) / bitmap.width
        val r2 = (1f * viewport.height) / viewport.width
        // These branches are reversed from ScalerInside: a wider slide gets negative left and
        // right beyond the width, so its sides are cropped.
        when {
            ratio < r2 -> correctW(viewport, ratio, r)
            ratio > r2 -> correctH(viewport, ratio, r)
            // ok case
        }
        return r
    }
}
