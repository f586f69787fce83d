/*
 * Extension helpers that test a FadeEffect for zero or positive phases and fit its two phases into
 * a given track length.
 */
@file:JvmName("FadeEffectKt")

package com.fenriro.sdk.core.effects

import kotlin.math.roundToLong

fun FadeEffect.isEmpty(): Boolean =
    fadeInDurationMs == 0L && fadeOutDurationMs == 0L

val FadeEffect.hasFadeIn: Boolean
    get() = fadeInDurationMs > 0

val FadeEffect.hasFadeOut: Boolean
    get() = fadeOutDurationMs > 0

/**
 * Returns a copy whose phases fit trackDuration. Each phase is capped at half of the track, so the
 * two never sum to more than the track.
 */
fun FadeEffect.recalculated(trackDuration: Long): FadeEffect =
    when {
        isEmpty() -> copy(
            fadeInDurationMs = 0,
            fadeOutDurationMs = 0
        )
        // The phases already fit, so only the half-track cap applies. For example, 1500 in and 200
        // out on a 2000 track become 1000 and 200.
        fadeInDurationMs + fadeOutDurationMs < trackDuration -> copy(
            fadeInDurationMs = fadeInDurationMs.coerceIn(0, trackDuration / 2),
            fadeOutDurationMs = fadeOutDurationMs.coerceIn(0, trackDuration / 2),
        )
        // For example, a 1001 track gives 501 in, since 500.5 rounds up, and 500 out. The two then
        // sum exactly to the track.
        fadeInDurationMs == fadeOutDurationMs -> {
            // Fade In phase is equal to Fade Out one. So simply divide duration in 2 sections
            val fadeDuration = trackDuration.toFloat().div(2).roundToLong()
            FadeEffect(
                fadeInDurationMs = fadeDuration,
                fadeOutDurationMs = (trackDuration - fadeDuration),
            )
        }
        else -> {
            // Here we have to transform FadeIn and FadeOut phases to satisfy track duration.
            val durationRatio = trackDuration.toDouble() / (fadeInDurationMs + fadeOutDurationMs)
            // For example, 600 and 400 on an 800 track scale by 0.8 to 480 and 320. The fade-in is
            // then capped to 400.
            FadeEffect(
                fadeInDurationMs = (fadeInDurationMs * durationRatio).roundToLong()
                    .coerceIn(0, trackDuration / 2),
                fadeOutDurationMs = (fadeOutDurationMs * durationRatio).roundToLong()
                    .coerceIn(0, trackDuration / 2),
            )
        }
    }
