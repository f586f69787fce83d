package ly.img.android.pesdk.backend.text_design.kotlin_extension

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.type.DrawableFont

private const val RENDER_FONT_SIZE = 1000f

/**
 * Draw a text directly from your real text size to a specified frame.
 * If you use the [resetToAnchorPoint] flag the position is aligned to fit inside the frame. If you dont use it to position you rect is aligned as in the anchor point.
 */
fun Canvas.drawTextAccurateInFrame(text: String, paint: Paint, frame: MultiRect, resetToAnchorPoint: Boolean = false) {
    // Paired with restore() so the translate and scale don't leak to later drawing.
    save()
    val font = DrawableFont(paint.typeface)
    val textAlign = paint.textAlign

    // Bounds are measured at a fixed 1000 size, then scaled to the frame.
    val textRect = font.boundsOf(
            text = text,
            fontSize = RENDER_FONT_SIZE,
            alignment = textAlign
    )

    // Fits the width only; e.g. a 200 wide frame over 500 wide bounds gives 0.4.
    val scale = frame.width / textRect.width

    translate(frame.left, frame.top)
    scale(scale, scale)
    if (resetToAnchorPoint) {
        // Moves the bounds' top-left onto the frame corner instead of the text origin.
        translate(-textRect.left, -textRect.top)
    }
    drawText(text, 0f, 0f, paint)
    restore()
}
