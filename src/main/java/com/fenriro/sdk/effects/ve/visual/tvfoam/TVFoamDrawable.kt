/*
 * Supplies the TV-foam visual effect by creating a TVFoamRenderer sized to the requested draw
 * area.
 */
package com.fenriro.sdk.effects.ve.visual.tvfoam

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class TVFoamDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        TVFoamRenderer(drawSize)
}
