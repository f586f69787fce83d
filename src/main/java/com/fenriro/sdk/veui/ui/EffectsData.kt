/*
 * Immutable pair of an effect list and a scrollToFirst flag.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.core.effects.Effect

data class EffectsData(
    val effects: List<Effect>,
    val scrollToFirst: Boolean
)
