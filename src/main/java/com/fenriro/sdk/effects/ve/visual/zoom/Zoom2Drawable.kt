/*
 * Plugs the radial pulse into the base drawable by building a Zoom2Renderer sized to the draw
 * size.
 */
package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class Zoom2Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        Zoom2Renderer(drawSize)
}
