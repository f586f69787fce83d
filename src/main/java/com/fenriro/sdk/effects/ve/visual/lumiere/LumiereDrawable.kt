/*
 * Supplies a LumiereRenderer built for the given draw size as this visual effect's renderer.
 */
package com.fenriro.sdk.effects.ve.visual.lumiere

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class LumiereDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = LumiereRenderer(drawSize)
}
