package com.fenriro.sdk.ve.render

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.ve.media.DecodeParams
import java.nio.ByteBuffer

/**
 * Renders AR mask effects over video frames: the frame comes in as an external texture or as YUV
 * bytes, the effect is applied, and [render] draws the result into a frame buffer.
 */
interface IMaskRenderer : EffectRenderer {
    fun applyEffect(visual: VisualMaskEffectDrawable)

    fun unloadEffect()

    /**
     * @return false when the frame could not be taken as a texture and must be passed as YUV.
     */
    fun setExtTexturePicture(imageTextureId: Int, decodeParams: DecodeParams): Boolean

    fun setYUVPicture(pixelsBuffer: ByteBuffer, decodeParams: DecodeParams)

    fun setDrawResolution(drawResolution: Int)

    fun getDrawSize(): Size

    fun setEffectLoadingListener(onEffectLoadingListener: OnEffectLoadingListener)
}
