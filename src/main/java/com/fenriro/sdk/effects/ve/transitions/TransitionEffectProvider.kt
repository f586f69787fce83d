/*
 * Describes a transition for the editor: the class to create, its string id, and the drawable and
 * string resource ids shown with it.
 */
package com.fenriro.sdk.effects.ve.transitions

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.fenriro.sdk.core.effects.EffectProvider

interface TransitionEffectProvider<T>: EffectProvider<T> {

    val clazz: Class<out T>

    val id: String

    @get:DrawableRes
    val thumbRes: Int

    @get:DrawableRes
    val iconRes: Int

    @get:StringRes
    val titleRes: Int
}
