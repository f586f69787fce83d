package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size

/**
 * Out image will be fully visible, but can be not fill the whole viewport and has black stripes.
 */
internal class ScalerInside : BaseScaler() {

    override fun makeScaleRect(viewport: Size, bitmap: Bitmap): Rect {
        val r = Rect(0, 0, viewport.width, viewport.height)
        val ratio = (1f * bitmap.height) / bitmap.width
        val r2 = (1f * viewport.height) / viewport.width
        // A wider slide keeps full width with bars above and below; a taller one keeps full height
        // with side bars.
        when {
            ratio < r2 -> correctH(viewport, ratio, r)
            ratio > r2 -> correctW(viewport, ratio, r)
            // ok case
        }
        return r
    }
}
