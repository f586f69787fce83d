package com.fenriro.sdk.effects.ve.visual.acid

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Acid whip visual effect. Creates the renderer that draws the effect.
 */
internal class AcidDrawable : BaseVisualEffectDrawable() {

    /**
     * A new renderer is built on every call, sized to the given drawSize.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = AcidRenderer(drawSize)
}
