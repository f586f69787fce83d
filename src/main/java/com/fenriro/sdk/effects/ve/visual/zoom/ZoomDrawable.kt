/*
 * Plugs the stepped zoom animation into the base drawable by building a ZoomRenderer sized to the
 * draw size.
 */
package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class ZoomDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ZoomRenderer(drawSize)
}
