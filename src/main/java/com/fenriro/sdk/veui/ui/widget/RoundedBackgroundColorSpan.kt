/*
 * Draws a rounded rectangle in the span's own colour behind each line of a TextView. For every
 * line, drawBackground rebuilds one shared Path from the TextView's Layout line bounds, widened by
 * padding on left and right, and fills it with the span's own paint, not the paint passed in. The
 * TextView is held weakly; if it is gone or has no layout, the path stays empty and a warning is
 * logged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.style.LineBackgroundSpan
import android.util.Log
import android.widget.TextView

import java.lang.ref.WeakReference

internal class RoundedBackgroundColorSpan(
    color: Int,
    textView: TextView,
    private val padding: Float,
    private val radius: Float
) : LineBackgroundSpan {
    private val textViewOwner = WeakReference(textView)
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }
    private val path = Path()

    private fun calculatePath(lineNumber: Int) {
        // Reset first, so an empty line or a missing layout draws nothing, not the shape of the
        // previous line.
        path.reset()

        textViewOwner.get()?.layout?.let { layout: Layout ->
            rect.set(
                layout.getLineLeft(lineNumber) - padding,
                layout.getLineTop(lineNumber).toFloat(),
                layout.getLineRight(lineNumber) + padding,
                layout.getLineBottom(lineNumber).toFloat()
            )
            // Near-empty lines get no shape at all.
            if (isLineEmpty(rect)) return@let
            with(path) {
                // Each corner is a quadratic curve with the rect corner as its control point. For
                // example, a rect 0..100 by 0..40 with radius 8 starts at (8,0) and curves to
                // (0,8).
                moveTo(rect.left + radius, rect.top)
                quadTo(rect.left, rect.top, rect.left, rect.top + radius)
                lineTo(rect.left, rect.bottom - radius)
                quadTo(rect.left, rect.bottom, rect.left + radius, rect.bottom)
                lineTo(rect.right - radius, rect.bottom)
                quadTo(rect.right, rect.bottom, rect.right, rect.bottom - radius)
                lineTo(rect.right, rect.top + radius)
                quadTo(rect.right, rect.top, rect.right - radius, rect.top)
                close()
            }
        } ?: Log.w(TAG, "Try to get access to view that was destroyed.")
    }

    /**
     * With padding 4, widths up to 9 count as empty; a line with no text has equal left and right,
     * so its width is exactly 2 * padding.
     */
    private fun isLineEmpty(rect: RectF): Boolean {
        // A line is treated as empty when it is no wider than the padding on both sides
        return rect.width() <= 2 * padding + 1
    }

    override fun drawBackground(
        canvas: Canvas,
        paint: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNumber: Int
    ) {
        calculatePath(lineNumber)
        // Uses the span's own paint so the text paint's colour stays untouched.
        canvas.drawPath(path, this.paint)
    }

    companion object {
        private const val TAG = "RoundedBackgroundColor"
    }
}
