/*
 * Wraps a LUT image bitmap as a visual effect drawable. The constructor packs the bitmap into a
 * three-channel byte buffer and derives the cube side from the bitmap's width and height. Every
 * renderer created later receives that same buffer together with the stored dimensions and video
 * size.
 */
package com.fenriro.sdk.effects.ve.lut

import android.graphics.Bitmap
import android.util.Size

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.lut.LutUtils

import java.nio.ByteBuffer
import java.util.UUID

internal class LUTDrawable(
    private val pathKey: String,
    private val videoSize: Size,
    bitmap: Bitmap,
):VisualEffectDrawable{

    /**
     * 3-channel Lut Buffer.
     */
    private val buffer: ByteBuffer
    private val lutImageWidth: Int
    private val lutImageHeight: Int
    private val lutSide: Int

    private val uuid = UUID.randomUUID()

    init {
        buffer = LutUtils.packBitmapTo3ChBuffer(bitmap)
        lutImageWidth = bitmap.width
        lutImageHeight = bitmap.height
        lutSide = LutUtils.getLutSide(lutImageWidth, lutImageHeight)
        // A side of zero is rejected here because LUTRenderer divides by the side when it computes
        // its shader parameters.
        if (lutSide == 0) {
            throw RuntimeException(" Wrong LUT Side ");
        }
    }


    override fun getCacheKey(): String = pathKey

    /**
     * The renderer is sized from videoSize; drawSize is not used.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        LUTRenderer(buffer, lutImageWidth, lutImageHeight, lutSide, videoSize)

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }

    override fun getType(): Int = 0

    override fun getUuid(): UUID = uuid
}
