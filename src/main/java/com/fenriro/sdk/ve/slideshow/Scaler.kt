package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.util.Size

/**
 * Draws a slide into a bitmap of the viewport's size.
 */
interface Scaler {
    fun scale(viewport: Size, bitmap: Bitmap, recycle: Boolean): Bitmap
}
