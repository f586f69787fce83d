/*
 * Supplies the renderer that cycles a color-developed look over the input texture.
 */
package com.fenriro.sdk.effects.ve.visual.polaroid

import android.util.Size

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Implementation of [BaseVisualEffectDrawable] for "Polaroid".
 */
class PolaroidDrawable : BaseVisualEffectDrawable() {
    /**
     * Creates a PolaroidRenderer sized to the draw area.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = PolaroidRenderer(drawSize)
}
