/*
 * Supplies the list entry with id "none", with its thumbnail, icon and title. Each provide call
 * makes a new EmptyTransitionDrawable, the class named in clazz.
 */
package com.fenriro.sdk.veui.data.transitions

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.veui.R

/**
 * The "no transition" item of the trimmer's transition list.
 */
class EmptyTransitionEffectProvider : TransitionEffectProvider<EffectDrawable> {
    override val clazz: Class<out EffectDrawable> = EmptyTransitionDrawable::class.java
    override val id: String = "none"
    override val thumbRes: Int = R.drawable.ic_transition_thumb_none
    override val iconRes: Int = R.drawable.ic_transition_none
    override val titleRes: Int = R.string.transition_effect_none

    override fun provide(): EffectDrawable = EmptyTransitionDrawable()
}
