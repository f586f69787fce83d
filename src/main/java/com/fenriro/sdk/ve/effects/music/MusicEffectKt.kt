/*
 * Works out the span a music effect covers on the output timeline and the volume to apply at a
 * timeline position. The volume ramps linearly up at the start and down at the end when the fade
 * effect asks for it.
 */
@file:JvmName("MusicEffectKt")

package com.fenriro.sdk.ve.effects.music

import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.hasFadeIn
import com.fenriro.sdk.core.effects.hasFadeOut
import com.fenriro.sdk.core.effects.isEmpty

val MusicEffect.asTimelineRange: LongRange
    get() = LongRange(
        startOnTimelineMs,
        startOnTimelineMs + effectDurationMs
    )

fun MusicEffect.obtainVolume(posOnTimeline: Int) =
    LongRange(
        startOnTimelineMs,
        startOnTimelineMs + effectDurationMs
    ).obtainVolume(
        maxVolume = volume,
        fadeEffect = fadeEffect,
        posOnTimeline = posOnTimeline
    )

/**
 * The receiver range's first and last values are both inclusive. Positions outside the range are
 * silent. Fade-in is checked before fade-out, so it wins where the two windows overlap.
 */
fun LongRange.obtainVolume(maxVolume: Float, fadeEffect: FadeEffect, posOnTimeline: Int): Float {
    if (fadeEffect.isEmpty()) {
        return maxVolume.coerceIn(0f, 1f)
    }

    val relativePosition = posOnTimeline.toLong()
    return when {
        relativePosition !in this -> {
            0f
        }

        // For example, with range 1000..5000, a 1000 ms fade-in, maxVolume 0.8 and position 1500,
        // the volume is 0.8 * 500 / 1000 = 0.4.
        fadeEffect.hasFadeIn && (relativePosition <= first + fadeEffect.fadeInDurationMs) -> {
            val linearVolume = (relativePosition - first).toFloat()
            maxVolume * (linearVolume / fadeEffect.fadeInDurationMs.toFloat())
        }

        fadeEffect.hasFadeOut && (relativePosition >= last - fadeEffect.fadeOutDurationMs) -> {
            val linearVolume =
                (relativePosition - (last - fadeEffect.fadeOutDurationMs)).toFloat()
            // For example, with range 1000..5000, a 1000 ms fade-out and maxVolume 0.8, position
            // 4500 gives 500 / 1000 and so 0.8 * 0.5 = 0.4.
            maxVolume * (1 - linearVolume / fadeEffect.fadeOutDurationMs)
        }

        else -> {
            maxVolume.coerceIn(0f, 1f)
        }
    }
}
