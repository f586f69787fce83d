/*
 * Gives an effect's timeline end: start 1000 plus duration 500 gives 1500.
 */
@file:JvmName("CaptionsUtilsKt")

package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

fun ObjectEffect.calculateRightCorner() : Long {
    return this.startOnTimelineMs + this.effectDurationMs
}
