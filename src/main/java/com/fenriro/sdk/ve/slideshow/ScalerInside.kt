package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size

/**
 * Out image will be fully visible, but can be not fill the whole viewport and has black stripes.
 */
internal class ScalerInside : BaseScaler() {

    override fun makeScaleRect(viewport: Size, bitmap: Bitmap): Rect {
        val rect = Rect(0, 0, viewport.width, viewport.height)
        val ratio = (1f * bitmap.height) / bitmap.width
        val viewportRatio = (1f * viewport.height) / viewport.width
        // A wider slide keeps full width with bars above and below; a taller one keeps full height
        // with side bars.
        when {
            ratio < viewportRatio -> correctH(viewport, ratio, rect)
            ratio > viewportRatio -> correctW(viewport, ratio, rect)
            // ok case
        }
        return rect
    }
}
