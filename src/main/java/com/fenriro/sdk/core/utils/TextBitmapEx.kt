/*
 * Renders a list of text lines into an ARGB_8888 bitmap, one row per line, each row lineHeight
 * plus twice the padding tall. Every line is measured first. The widest sets the bitmap width, and
 * each narrower line is offset inside it by the alignment, with an optional rounded background
 * sized to that line.
 */
package com.fenriro.sdk.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.Gravity
import kotlin.math.ceil
import kotlin.math.max

/**
 * Draws the lines one under another into a bitmap as wide as the widest line. With fillBackground
 * every line gets a rounded background of its own width; alignmentType is a Gravity value
 * (START, CENTER, END).
 */
fun Context.multipleTextAsBitmap(
    lines: List<String>,
    link: String?,
    paint: TextPaint,
    textBackgroundPaint: Paint,
    fillBackground: Boolean,
    alignmentType: Int,
    textBackgroundPadding: Float,
    textBackgroundRadius: Float
): Bitmap {
    // An empty list still yields one blank row, so the height is never computed from zero lines.
    val drawnLines = lines.ifEmpty { listOf("") }
    val fontMetrics = paint.fontMetrics
    val lineHeight = fontMetrics.descent - fontMetrics.ascent
    val widths = drawnLines.map { paint.measureText(it) }
    val contentWidth = widths.maxOrNull() ?: 0f
    // Example: widths 40 and 100 with padding 4 give a width of 108. max(1, ...) keeps the bitmap
    // at least one pixel wide.
    val width = max(1, ceil(contentWidth + 2 * textBackgroundPadding).toInt())
    val height = max(1, ceil(drawnLines.size * (lineHeight + 2 * textBackgroundPadding)).toInt())
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawnLines.forEachIndexed { i, line ->
        val lineWidth = widths[i]
        val left = when (alignmentType) {
            Gravity.CENTER -> (contentWidth - lineWidth) / 2
            Gravity.END -> contentWidth - lineWidth
            else -> 0f
        }
        val top = i * (lineHeight + 2 * textBackgroundPadding)
        // Empty lines get no background. With CENTER and the widths above, the 40-wide line starts
        // at 30 and its box spans 30..78.
        if (fillBackground && line.isNotEmpty()) {
            canvas.drawRoundRect(
                RectF(left, top, left + lineWidth + 2 * textBackgroundPadding, top + lineHeight + 2 * textBackgroundPadding),
                textBackgroundRadius,
                textBackgroundRadius,
                textBackgroundPaint
            )
        }
        // ascent is negative, so top + padding - ascent puts the baseline one ascent below the
        // padded top of the row.
        canvas.drawText(line, left + textBackgroundPadding, top + textBackgroundPadding - fontMetrics.ascent, paint)
    }
    return bitmap
}
