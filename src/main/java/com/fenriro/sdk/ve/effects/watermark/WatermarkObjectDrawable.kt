/*
 * Draws a watermark bitmap as a visual effect. The first renderer request scales the bitmap to the
 * draw size, computes its corner placement from the alignment and caches both. Later requests
 * reuse the cached bitmap and placement, even if the draw size differs. getRenderParamsProvider
 * may only be called after createEffectRenderer, because before that the params field is unset.
 */
package com.fenriro.sdk.ve.effects.watermark

import android.graphics.Bitmap
import android.util.Size

import androidx.annotation.MainThread

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.`object`.BitmapRenderer

import java.util.UUID

import kotlin.math.roundToInt

class WatermarkObjectDrawable @MainThread constructor(
        private val initialBitmap: Bitmap,
        private val alignment: WatermarkAlignment
) : VisualEffectDrawable {
    companion object {
        /**
         * Fraction of the matching video side that the watermark's longest side is scaled to.
         */
        private const val MAX_SIDE_RATIO = 0.25f
    }

    private lateinit var drawBitmap: Bitmap
    private lateinit var params: RenderParamsProvider
    private val uuid = UUID.randomUUID()

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        // The lateinit check makes the scaling and placement run only once per instance.
        if (!::drawBitmap.isInitialized) {
            val (bitmap, params) = createWatermark(initialBitmap, alignment, drawSize)
            this.drawBitmap = bitmap
            // createScaledBitmap can return the source bitmap itself when the size is unchanged,
            // so the source is recycled only when a new bitmap was made.
            if (drawBitmap != initialBitmap) {
                initialBitmap.recycle()
            }
            this.params = params
        }
        return BitmapRenderer(drawBitmap, drawSize)
    }

    override fun getCacheKey() : String {
        return initialBitmap.toString()
    }

    override fun getUuid(): UUID = uuid

    override fun getRenderParamsProvider(): RenderParamsProvider = params

    override fun getType(): Int = 5

    private fun createWatermark(
            watermark: Bitmap,
            watermarkAlignment: WatermarkAlignment,
            videoSize: Size
    ): Pair<Bitmap, RenderParamsProvider> {
        // Longest side of the watermark is scaled to a quarter of the matching video side
        val (max, min) = if (Math.max(watermark.width, watermark.height) == watermark.width) {
            videoSize.width * MAX_SIDE_RATIO to watermark.width
        } else {
            videoSize.height * MAX_SIDE_RATIO to watermark.height
        }
        // For example, a 400x100 watermark in a 1280x720 video is width-dominant: 320 / 400 = 0.8,
        // so the result is 320x80.
        val scale = max / min
        val resizedLogoBitmap = Bitmap.createScaledBitmap(
                watermark,
                (watermark.width * scale).roundToInt(),
                (watermark.height * scale).roundToInt(),
                true
        )
        return resizedLogoBitmap to watermarkAlignment.rectParams(
                videoSize,
                Size(resizedLogoBitmap.width, resizedLogoBitmap.height)
        )
    }
}
