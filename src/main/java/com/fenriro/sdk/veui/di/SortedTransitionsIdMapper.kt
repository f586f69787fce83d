/*
 * Maps a transition effect provider to its id string; the object holds no state, so a single
 * instance serves every call.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

internal object SortedTransitionsIdMapper :
    Function1<TransitionEffectProvider<EffectDrawable>, String> {
    override fun invoke(effect: TransitionEffectProvider<EffectDrawable>): String {
        return effect.id
    }
}
