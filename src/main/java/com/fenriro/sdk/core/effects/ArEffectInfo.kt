/*
 * Carries an AR effect's path, three feature flags and a duration, with empty, false or zero
 * defaults.
 */
package com.fenriro.sdk.core.effects

data class ArEffectInfo(
    val path: String = "",
    val usesBgSeparation: Boolean = false,
    val usesTouches: Boolean = false,
    val withAutoStop: Boolean = false,
    val effectDuration: Long = 0L,
)
