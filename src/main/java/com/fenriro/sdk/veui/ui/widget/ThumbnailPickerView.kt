/*
 * Draws a horizontal strip of video thumbnails inside a rounded clip and lets the user drag a
 * pointer across it to pick a moment in the video. Layout drives loading: onSizeChanged derives
 * the thumb width from the view height and asks actionCallback.onLoadThumbs for enough thumbs to
 * cover the width, and the host then supplies bitmaps with setThumbs and timing with
 * setThumbsMeta. The metadata marks the last, partly shown thumb of each video range, and onDraw
 * pulls later thumbs left over it. Touches move currentPosition, which notifyPositionChanged maps
 * to a time through the total duration.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class ThumbnailPickerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    private var images: List<Bitmap> = emptyList()
    /**
     * Keyed by the global index of each range's last thumb, holding the fraction of that thumb
     * left visible; indexes without an entry count as 1.0.
     */
    private val reminderParts = SparseArray<Double>()
    private val imageHeight: Int
    private var imageWidth = 0
    private var imageBaseline = 0
    private val pointerDrawable: Drawable
    private var currentPosition = 0f
    /**
     * Half the pointer width, subtracted from the touch x so the pointer is centred under the
     * finger.
     */
    private var touchPositionOffset = 0f
    private var maxPosition = 0f
    private var imageAreaWidth = 0f
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val cornerRadius: Float
    private val bitmapDestRect = Rect()
    private val srcCropRect = Rect()
    private val cornersPath = Path()
    private val stubBitmap = Bitmap.createBitmap(1 , 1, Bitmap.Config.ARGB_8888)

    private var thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta? = null
    var actionCallback: ActionCallback? = null

    /**
     * Values used in formula {imageWidth = view.height/ASPECT_RATIO}
     */
    companion object {
        private const val DEFAULT_THUMBS_ASPECT = 16f / 9f
    }

    init {
        val a = context.obtainStyledAttributes(attr, R.styleable.ThumbnailPickerView)
        imageHeight = a.getDimensionPixelSize(
            R.styleable.ThumbnailPickerView_thumbnail_picker_image_height,
            context.resources.getDimensionPixelSize(R.dimen.thumbnail_picker_image_height)
        )
        pointerDrawable = a.getDrawable(R.styleable.ThumbnailPickerView_thumbnail_picker_pointer)
            ?: resources.getDrawable(R.drawable.ic_thumbnail_picker_pointer, context.theme)
        cornerRadius = a.getDimension(R.styleable.ThumbnailPickerView_thumbnail_corner_radius, 0f)
        a.recycle()
    }

    private fun notifyPositionChanged() {
        // No callback is sent until setThumbsMeta has run, since the duration comes from the
        // metadata.
        val meta = thumbsMeta ?: return
        // Fraction of the full view width: currentPosition 250 on a 1000 px view with 8,000,000 µs
        // in total gives p = 0.25 and 2,000,000 µs before micro2milli.
        val p = currentPosition / imageAreaWidth
        val position = CoreTimeUtils.micro2milli((p.toDouble() * meta.totalDurationMicroSec).roundToLong())
        actionCallback?.onPositionChanged(position)
    }

    fun forceInvalidate() {
        // Re-runs the size logic with the current size, which recomputes the layout fields and
        // calls onLoadThumbs again; it does not redraw by itself.
        onSizeChanged(width, height, width, height)
    }

    override fun onDraw(canvas: Canvas) {
        cornersPath.reset()
        cornersPath.addRoundRect(
            0f,
            imageBaseline.toFloat(),
            (images.size * imageWidth).toFloat(),
            imageBaseline + imageHeight.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )

        // Saved so the rounded clip and the pointer translation are both undone in the finally
        // blocks, even if a draw call throws.
        val backup = canvas.save()
        try {
            canvas.clipPath(cornersPath)

            var remainder = 0

            images.forEachIndexed { index, originalBitmap ->
                val bitmap = originalBitmap ?: stubBitmap
                // A thumb starts where it would in a plain row, minus the overlap built up by
                // earlier partial thumbs. With imageWidth 100 and 0.4 stored at index 2, remainder
                // becomes 60 after that thumb, so thumb 3 starts at 240 and leaves 40 px of thumb
                // 2 visible.
                val left = imageWidth * index - remainder
                remainder += (imageWidth * (1.0 - (reminderParts[index] ?: 1.0))).roundToLong().toInt()
                val right = left + imageWidth
                if (right > 0 && left < imageAreaWidth) {
                    bitmapDestRect.set(
                        left,
                        imageBaseline,
                        right,
                        imageBaseline + imageHeight
                    )
                    val bitmapHeight = bitmap.height.toDouble()
                    val bitmapWidth = bitmap.width.toDouble()
                    val destHeight = bitmapDestRect.height().toDouble()
                    val destWidth = bitmapDestRect.width().toDouble()
                    // Bitmap size scaled to fit the destination width or height
                    val scaledHeight = bitmapHeight * destWidth / bitmapWidth
                    val scaledWidth = bitmapWidth * destHeight / bitmapHeight
                    // Center crop: a 200x100 bitmap into a 100x100 slot gives scaledHeight 50, so
                    // the negative vertical crop is clamped to 0, while cropWH is 50 and the
                    // source becomes (50, 0, 150, 100).
                    val cropVH = (scaledHeight - destHeight) / scaledHeight * bitmapHeight / 2
                    val cropVHCorrected = cropVH.coerceAtLeast(0.0)
                    val cropWH = (scaledWidth - destWidth) / scaledWidth * bitmapWidth / 2
                    val cropWHCorrected = cropWH.coerceAtLeast(0.0)
                    srcCropRect.set(
                        cropWHCorrected.toInt(),
                        cropVHCorrected.toInt(),
                        (bitmapWidth - cropWHCorrected).toInt(),
                        (bitmapHeight - cropVHCorrected).toInt()
                    )
                    canvas.drawBitmap(
                        bitmap,
                        srcCropRect,
                        bitmapDestRect,
                        bitmapPaint
                    )
                }
            }
            // The pointer is hidden while disabled; it is drawn at its bounds' origin, shifted
            // right by currentPosition.
            if (isEnabled) {
                val pointerTouchX = currentPosition
                val pointerCheckpoint = canvas.save()
                canvas.translate(pointerTouchX, 0f)
                try {
                    pointerDrawable.draw(canvas)
                } finally {
                    canvas.restoreToCount(pointerCheckpoint)
                }
            }
        } finally {
            canvas.restoreToCount(backup)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A 180 px high view gives 101 px thumbs; coerceAtLeast keeps the width positive so w /
        // imageWidth below cannot divide by zero.
        imageWidth = (h / DEFAULT_THUMBS_ASPECT).roundToInt()
            .coerceAtLeast(1)
        pointerDrawable.setBounds(
            0, 0,
            if (pointerDrawable.intrinsicWidth == -1) imageWidth else pointerDrawable.intrinsicWidth,
            height
        )
        // Largest pointer left edge that keeps the whole pointer inside the view.
        maxPosition = w.toFloat() - pointerDrawable.bounds.width()
        imageAreaWidth = w.toFloat()
        imageBaseline = (h - imageHeight) / 2
        touchPositionOffset = pointerDrawable.bounds.width().toFloat() / 2
        // Ceiling of w / imageWidth: 1000 / 101 gives 9, and since 909 < 1000 one more is
        // requested, 10 in all.
        var parts = w / imageWidth

        if (imageWidth * parts < w) {
            parts += 1
        }

        actionCallback?.onLoadThumbs(parts)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Events are still consumed while disabled, but the pointer stays put.
        if (!isEnabled) {
            return true
        }

        currentPosition = event.x - paddingLeft - touchPositionOffset
        // Clamped to the left edge of the last thumb and to 0, then capped at maxPosition; with no
        // thumbs the upper bound is negative, pinning the pointer at 0 unless maxPosition is
        // smaller.
        currentPosition = min(
            max(min(currentPosition, ((images.size - 1) * imageWidth).toFloat()), 0f),
            maxPosition
        )
        notifyPositionChanged()
        invalidate()
        return true
    }

    interface ActionCallback {
        fun onLoadThumbs(count: Int)
        fun onPositionChanged(position: Long)
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        this.images = thumbs
        invalidate()
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        this.thumbsMeta = meta
        reminderParts.clear()
        var thumbsCount = 0
        // Counts are summed across ranges, so ranges of 3 and 4 thumbs store their parts at
        // indexes 2 and 6.
        meta.videoRangesThumbsMeta.forEach {
            thumbsCount += it.thumbsCount
            reminderParts.put(thumbsCount - 1, it.lastThumbRemainderPart)
        }

        invalidate()
    }
}
