/*
 * Supplies the renderer that pixelates the input texture with fixed-size cells.
 */
package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Implementation of [BaseVisualEffectDrawable] for "PixelStatic".
 */
class PixelStaticDrawable : BaseVisualEffectDrawable() {
    /**
     * Returns a new PixelStaticRenderer for the given draw area.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        PixelStaticRenderer(drawSize)
}
