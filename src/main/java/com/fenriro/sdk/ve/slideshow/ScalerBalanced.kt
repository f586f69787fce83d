package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size

/**
 * A slide with an exact 16:9 height to width ratio fills the viewport; ratios in [1.6, 16:9)
 * or above 2 are fitted by width, all others by height.
 */
internal class ScalerBalanced : BaseScaler() {

    override fun makeScaleRect(viewport: Size, bitmap: Bitmap): Rect {
        val rect = Rect(0, 0, viewport.width, viewport.height)
        // Ratio is height over width, so the 1.6 to 2 band covers portrait slides.
        val ratio = (1f * bitmap.height) / bitmap.width
        when {
            ratio < 1.6f -> correctH(viewport, ratio, rect)
            // A ratio of exactly 16:9 matches no branch and keeps the full viewport.
            ratio < 16f / 9 || ratio > 2f -> correctW(viewport, ratio, rect)
            ratio > 16f / 9 -> correctH(viewport, ratio, rect)
        }
        return rect
    }
}
