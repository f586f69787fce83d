/*
 * Draws a bitmap onto a new viewport-sized black ARGB canvas, inside a rectangle each subclass
 * picks; correctH and correctW centre that rectangle so it keeps the bitmap's height-to-width
 * ratio.
 */
package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size

internal abstract class BaseScaler : Scaler {

    abstract fun makeScaleRect(viewport: Size, bitmap: Bitmap): Rect

    final override fun scale(viewport: Size, bitmap: Bitmap, recycle: Boolean): Bitmap {
        val result = Bitmap.createBitmap(viewport.width, viewport.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Opaque black fills whatever part of the viewport the rectangle leaves uncovered.
        canvas.drawARGB(255, 0, 0, 0)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)

        canvas.drawBitmap(bitmap, null, makeScaleRect(viewport, bitmap), paint)

        if (recycle) {
            bitmap.recycle()
        }

        return result
    }

    fun correctH(viewport: Size, ratio: Float, rect: Rect) {
        // Example: a 1080x1920 viewport and ratio 1.0 give k = (1920 - 1080) / 2 = 420, so rows
        // 420 to 1500 hold the image.
        val k = (viewport.height - viewport.width * ratio) / 2
        rect.top = k.toInt()
        rect.bottom = (viewport.height - k).toInt()
    }

    fun correctW(viewport: Size, ratio: Float, rect: Rect) {
        val k = (viewport.width - viewport.height / ratio) / 2
        rect.left = k.toInt()
        rect.right = (viewport.width - k).toInt()
    }
}
