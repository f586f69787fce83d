/*
 * Builds a colour swatch bitmap. The background image is drawn first, then the fill image is drawn
 * over it with each of its pixels tinted to the given colour.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import ly.img.android.pesdk.backend.decoder.ImageSource

/** The thumbnail of a colour option: a background image with a fill image laid over it in the colour. */
class ColorFillSource(private val background: ImageSource, private val fill: ImageSource) {

    fun getColoredBitmap(color: Int): Bitmap {
        val backgroundBitmap = background.bitmap
        val fillBitmap = fill.bitmap
        // Size comes from the background, else the fill, else 1x1 when neither decodes. For
        // example, a 64x64 background with a 32x32 fill gives 64x64, and the fill is stretched to
        // that size.
        val width = backgroundBitmap?.width ?: fillBitmap?.width ?: 1
        val height = backgroundBitmap?.height ?: fillBitmap?.height ?: 1
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val bounds = Rect(0, 0, width, height)
        backgroundBitmap?.let { canvas.drawBitmap(it, null, bounds, null) }
        fillBitmap?.let {
            // SRC_IN takes the filter colour but keeps the fill's alpha, so a half-transparent
            // fill pixel becomes the colour at half alpha.
            canvas.drawBitmap(it, null, bounds, Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) })
        }
        return result
    }
}
