/*
 * Builds the scroll-right transition's renderer from the draw size and the base drawable's
 * durationSec, with a new renderer created on each call.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class ScrollRightTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ScrollRightTransitionRenderer(drawSize, durationSec)

}
