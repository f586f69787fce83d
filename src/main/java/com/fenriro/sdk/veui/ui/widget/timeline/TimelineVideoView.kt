/*
 * Draws one clip as a row of thumbnails over a background colour, clipped to a rounded rectangle.
 * Each thumbnail slot is as tall as the view, and its width is the height times the callback's
 * aspect times imageScaleFactor. The row starts at minus offset, so the trimmed-off part scrolls
 * out to the left. drawThumb rotates each bitmap by thumbsRotation, scales it to cover its slot,
 * centres it and crops it to the slot. Every property setter calls invalidate, so a change shows
 * on the next onDraw.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.core.Rotation

/**
 * One clip on the video timeline: its thumbnails side by side, shifted by the trimmed-off start
 * ([offset], in pixels) and clipped to rounded corners.
 */
internal class TimelineVideoView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * When no callback is set, onDraw uses an aspect of 1, which gives square slots.
     */
    interface ActionCallback {
        /** Width to height of one thumbnail. */
        val aspect: Float
    }

    var actionCallback: ActionCallback? = null

    var bgColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var thumbs: List<Bitmap> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    var thumbsRotation: Rotation = Rotation.ROTATION_0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * In pixels: with offset 350 the first thumbnail's left edge sits at x = -350.
     */
    var offset: Double = 0.0
        set(value) {
            field = value
            invalidate()
        }

    /** Stretches the thumbnails while the timeline is being scaled. */
    var imageScaleFactor: Double = 1.0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * These paints, the path, the rect and the matrix are fields reset on each draw, so onDraw and
     * drawThumb create none of them per frame.
     */
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val clipPath = Path()
    private val rect = RectF()
    private val matrix = Matrix()

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        bgPaint.color = bgColor
        canvas.drawRect(rect, bgPaint)
        if (thumbs.isNotEmpty() && height > 0) {
            // For example, height 100, aspect 1.5 and imageScaleFactor 2 give slots 300 px wide.
            val thumbWidth = (height * (actionCallback?.aspect ?: 1f) * imageScaleFactor).toFloat()
            var x = -offset.toFloat()
            var index = 0
            // Thumbnails repeat the last one when the clip is wider than what was collected.
            while (x < width && thumbWidth > 0f) {
                val thumb = thumbs[index.coerceAtMost(thumbs.lastIndex)]
                // This skips slots wholly left of the view. With offset 350 and width 300, the
                // slot at -350 ends at -50 and is skipped, and the slot at -50 is drawn in part.
                if (x + thumbWidth > 0) {
                    drawThumb(canvas, thumb, x, thumbWidth)
                }
                x += thumbWidth
                index++
            }
        }
        // This pops the rounded clip pushed before the background was drawn.
        canvas.restore()
    }

    private fun drawThumb(canvas: Canvas, thumb: Bitmap, left: Float, thumbWidth: Float) {
        val angle = thumbsRotation.angle
        // At 90 or 270 degrees the bitmap's sides swap, so the fit uses its height as the width.
        val rotated = angle % 180 != 0
        val srcWidth = if (rotated) thumb.height else thumb.width
        val srcHeight = if (rotated) thumb.width else thumb.height
        // The larger ratio makes the bitmap cover the whole slot. A 160x90 bitmap in a 300x100
        // slot scales by max(1.875, 1.11) = 1.875, and the overflow is cropped.
        val scale = maxOf(thumbWidth / srcWidth, height.toFloat() / srcHeight)
        matrix.reset()
        // The order matters: the bitmap's centre moves to the origin, then it is rotated and
        // scaled about that point, then it moves to the slot's centre.
        matrix.postTranslate(-thumb.width / 2f, -thumb.height / 2f)
        matrix.postRotate(angle.toFloat())
        matrix.postScale(scale, scale)
        matrix.postTranslate(left + thumbWidth / 2f, height / 2f)
        canvas.save()
        // The clip keeps a scaled bitmap's overflow out of the neighbouring slots.
        canvas.clipRect(left, 0f, left + thumbWidth, height.toFloat())
        canvas.drawBitmap(thumb, matrix, bitmapPaint)
        canvas.restore()
    }
}
