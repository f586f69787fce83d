package ly.img.android.pesdk.backend.text_design.type

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/** A typeface that text designs measure and draw with. */
class DrawableFont(val typeface: Typeface?) {

    /** The bounds of the text drawn at the size with the alignment, relative to its anchor point. */
    fun boundsOf(text: String, fontSize: Float, alignment: Paint.Align): MultiRect {
        val paint = Paint().also {
            it.typeface = typeface
            it.textSize = fontSize
            it.textAlign = alignment
        }
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val shift = when (alignment) {
            Paint.Align.CENTER -> -bounds.width() / 2f
            Paint.Align.RIGHT -> -bounds.width().toFloat()
            else -> 0f
        }
        return MultiRect.obtain(bounds.left + shift, bounds.top.toFloat(), bounds.right + shift, bounds.bottom.toFloat())
    }
}
