package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size

/**
 * Out image will fill the whole viewport, but can be not fully visible.
 */
internal class ScalerOutside : BaseScaler() {

    override fun makeScaleRect(viewport: Size, bitmap: Bitmap): Rect {
        val rect = Rect(0, 0, viewport.width, viewport.height)
        val ratio = (1f * bitmap.height) / bitmap.width
        val viewportRatio = (1f * viewport.height) / viewport.width
        // These branches are reversed from ScalerInside: a wider slide gets negative left and
        // right beyond the width, so its sides are cropped.
        when {
            ratio < viewportRatio -> correctW(viewport, ratio, rect)
            ratio > viewportRatio -> correctH(viewport, ratio, rect)
            // ok case
        }
        return rect
    }
}
