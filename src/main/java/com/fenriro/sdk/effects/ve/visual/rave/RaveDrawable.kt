/*
 * Supplies the renderer that overlays a cycling corner-color gradient on the input texture.
 */
package com.fenriro.sdk.effects.ve.visual.rave

import android.util.Size

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Implementation of [BaseVisualEffectDrawable] for "Rave".
 */
class RaveDrawable : BaseVisualEffectDrawable() {
    /**
     * Creates a RaveRenderer for the draw area.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        RaveRenderer(drawSize)
}
