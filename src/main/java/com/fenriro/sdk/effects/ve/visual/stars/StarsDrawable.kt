/*
 * Plugs the stars effect into the visual effect drawable base by building a StarsRenderer for each
 * draw size.
 */
package com.fenriro.sdk.effects.ve.visual.stars

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class StarsDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = StarsRenderer(drawSize)
}
