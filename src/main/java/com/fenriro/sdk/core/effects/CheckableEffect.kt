/*
 * Pairs an Effect with whether it is checked and whether it may be unchecked.
 */
package com.fenriro.sdk.core.effects

data class CheckableEffect(val effect: Effect, val checked: Boolean = false, val uncheckable: Boolean = true)
