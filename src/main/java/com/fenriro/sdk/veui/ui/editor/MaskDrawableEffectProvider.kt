/*
 * Builds a new MaskDrawable from the effect's URI on every provide call.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.effects.ve.mask.MaskDrawable

class MaskDrawableEffectProvider(
    private val effect: Effect
): EffectProvider<MaskDrawable> {
    override fun provide() = MaskDrawable(effect.effectUri)
}
