package com.fenriro.sdk.effects.ve

import com.fenriro.sdk.core.effects.EffectProvider

/**
 * One effect of a picker list: its class, identifier, name, icon and colour, and a way to make
 * the effect.
 */
interface VideoEffectProvider<T> : EffectProvider<T> {
    val clazz: Class<T>
    val id: String
    val nameRes: Int
    val iconRes: Int
    val colorRes: Int
}
