/*
 * Hands the base drawable a KaleidoscopeRenderer built for the given draw size when it asks for an
 * effect renderer.
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

internal class KaleidoscopeDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = KaleidoscopeRenderer(drawSize)
}
