package com.fenriro.sdk.effects.ve.visual.cathode

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Cathode visual effect. Creates the renderer that draws the effect.
 */
internal class CathodeDrawable : BaseVisualEffectDrawable() {

    /**
     * A new renderer is built on every call, sized to the given drawSize.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = CathodeRenderer(drawSize)
}
