/*
 * Draws a row of video thumbnails, each center-cropped to a fixed slot, inside a rounded clip that
 * respects horizontal padding. On each size change the slot height becomes the view height, the
 * width comes from the aspect ratio the callback supplies, and the resulting ThumbParams go to
 * onLoadThumbs so the host can load matching bitmaps. setThumbs and setThumbsMeta apply at once
 * when the view is laid out with no layout pending; otherwise each waits for the next layout
 * change through a one-shot listener. The metadata marks the last, partly shown thumb of each
 * video range, and onDraw pulls later thumbs left over its hidden part.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import androidx.core.view.ViewCompat
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class ThumbnailsView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    var actionCallback: ActionCallback? = null
    private var thumbnails: List<Bitmap> = emptyList()

    private val srcCropRect = Rect()
    private val bitmapDestRect = Rect()
    private val paint: Paint
    /**
     * Global index of each range's last thumb mapped to the fraction of it left visible; missing
     * indexes count as 1.0.
     */
    private val reminderParts = SparseArray<Double>()
    private val cornersPath = Path()

    private val stubBitmap = Bitmap.createBitmap(1 , 1, Bitmap.Config.ARGB_8888)
    private var thumbWidth = 1
    private var thumbHeight = 1

    /**
     * Setting it rebuilds the clip path from the current size; onSizeChanged rebuilds it again
     * with the stored radius.
     */
    var cornerRadius: Float = 0f
        set(value) {
            field = value
            setupCornerPath()
            invalidate()
        }

    init {
        paint = Paint(Paint.FILTER_BITMAP_FLAG)
    }

    private fun setupCornerPath() {
        cornersPath.reset()
        // Built on a size or radius change, since it needs the view width and height.
        cornersPath.addRoundRect(RectF(paddingLeft.toFloat(), 0f, (width - paddingRight).toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
    }

    /**
     * Sets srcCropRect to the centred part of bmp with the slot's aspect ratio. A 100x200 bitmap
     * into a 125x100 slot gives scaledHeight 250 and cropVH 60, the negative horizontal crop is
     * clamped to 0, and the source becomes (0, 60, 100, 140), which is 100x80.
     */
    private fun updateSrcCropRect(bmp: Bitmap) {

        val bitmapHeight = bmp.height.toDouble()
        val bitmapWidth = bmp.width.toDouble()
        val destHeight = thumbHeight.toDouble()
        val destWidth = thumbWidth.toDouble()

        // Bitmap size scaled to fit the thumb width or height
        val scaledHeight = bitmapHeight * destWidth / bitmapWidth
        val scaledWidth = bitmapWidth * destHeight / bitmapHeight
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
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(cornersPath)

        var remainder = 0
        thumbnails.forEachIndexed { index, originalBitmap ->
            val bmp = originalBitmap ?: stubBitmap
            // Thumbs start after paddingLeft, shifted left by the hidden parts of earlier partial
            // thumbs. With thumbWidth 100 and 0.25 stored at index 1, remainder becomes 75, so
            // thumb 2 starts at paddingLeft + 125 and leaves 25 px of thumb 1 visible.
            val start = paddingLeft + index * thumbWidth - remainder
            remainder += thumbWidth - (thumbWidth * (reminderParts[index] ?: 1.0)).roundToLong().toInt()
            val end = start + thumbWidth
            // Only thumbs overlapping 0..width are cropped and drawn.
            if (end > 0 && start < this.width) {
                bitmapDestRect.set(start, 0, end, thumbHeight)
                updateSrcCropRect(bmp)
                canvas.drawBitmap(bmp, srcCropRect, bitmapDestRect, paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        thumbHeight = h
        // Without a callback the aspect falls back to 5:4 and no thumbs are requested.
        val thumbAspect = actionCallback?.getThumbAspect() ?: 5f / 4f
        // An 80 px high view gives 100 px slots; on a 1000 px wide view without padding
        // numPerScreen is 10.0, and it may be fractional.
        thumbWidth = (thumbHeight * thumbAspect).roundToInt()
        actionCallback?.onLoadThumbs(
            ThumbParams(
                thumbWidth,
                thumbHeight,
                (w - paddingLeft - paddingRight).toDouble() / thumbWidth
            )
        )
        // Rebuilt once the new size is known, since the path uses width, height and padding.
        setupCornerPath()
    }

    /**
     * Shows thumbnails. If the view is not laid out yet, they are applied after the next layout.
     * @param thumbs
     */
    fun setThumbs(thumbs: List<Bitmap>) {
        // Before the first layout or while one is pending the size is not final, so the list is
        // applied on the next layout change instead.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            thumbnails = thumbs
            invalidate()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the listener runs once; each deferred call registers its
                    // own listener.
                    v.removeOnLayoutChangeListener(this)
                    this@ThumbnailsView.thumbnails = thumbs
                    invalidate()
                }
            })
        }

    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            reminderParts.clear()
            var thumbsCount = 0
            meta.videoRangesThumbsMeta.forEach {
                thumbsCount += it.thumbsCount
                reminderParts.put(thumbsCount - 1, it.lastThumbRemainderPart)
            }
            invalidate()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    reminderParts.clear()
                    var thumbsCount = 0
                    meta.videoRangesThumbsMeta.forEach {
                        thumbsCount += it.thumbsCount
                        reminderParts.put(thumbsCount - 1, it.lastThumbRemainderPart)
                    }

                    invalidate()
                }
            })
        }

    }

    /**
     * Slot size in pixels plus how many slots fit across the padded width.
     */
    data class ThumbParams(val imageWidth: Int, val imageHeight: Int, val numPerScreen: Double)

    interface ActionCallback {
        fun onLoadThumbs(thumbParams: ThumbParams)

        /**
         * Width-to-height ratio of a slot, read only in onSizeChanged.
         */
        fun getThumbAspect(): Float
    }
}
