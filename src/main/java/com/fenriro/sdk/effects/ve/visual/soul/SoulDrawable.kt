/*
 * Supplies the renderer that overlays a growing, fading copy of the input texture.
 */
package com.fenriro.sdk.effects.ve.visual.soul

import android.util.Size

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class SoulDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = SoulRenderer(drawSize)
}
