/*
 * Counts filtered effects across exports, counting each distinct drawable uuid once, so an effect
 * reused by two exports counts once.
 */
@file:JvmName("VideoInfoKt")

package com.fenriro.sdk.ve.data

fun List<VideoInfo>.countUniqueSpeedEffects(): Int {
    return this.map { it.filterSpeedEffects() }.flatten()
        .distinctBy { effect -> effect.drawable.uuid }.size
}

fun List<VideoInfo>.countUniqueVisualEffectsByType(type: Int): Int {
    return this.map { it.filterVisualEffects(type) }.flatten()
        .distinctBy { effect -> effect.drawable.uuid }.size
}
