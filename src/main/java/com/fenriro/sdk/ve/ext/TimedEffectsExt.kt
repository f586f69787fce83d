/*
 * Converts positions between the speed-adjusted preview timeline and the normal timeline by
 * walking speed effects in iteration order; time covered by no effect counts at speed 1, and the
 * Rational overloads work in seconds through whole milliseconds.
 */
package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.effects.BaseTimedEffect
import com.fenriro.sdk.ve.effects.SpeedTimedEffect

import kotlin.math.max
import kotlin.math.min

/**
 * Seconds-to-milliseconds multiplier; results go back to seconds as a Rational over its numerator,
 * 1000.
 */
private val ONE_SEC_MS_Q = Rational(1_000L, 1L)

/**
 * @param initialPositionMs previewing position (TNS) (to find normal position for)
 */
fun Iterable<SpeedTimedEffect>.getNormalPosition(initialPositionMs: Long, offsetMs: Long = 0L): Long {
    var position = initialPositionMs
    var normalPosition = 0L
    var previousEffect: BaseTimedEffect? = null
    for (effect in this) {
        if (effect.isNotFinished) continue
        if (offsetMs > effect.endTotal) continue
        val startPosition = max(effect.startTotal.toLong(), offsetMs)
        val prevPosition = previousEffect?.run { max(endTotal.toLong(), offsetMs) } ?: offsetMs

        // The gap since the previous effect plays at speed 1, so both positions move by it, capped
        // at the preview time left.
        normalPosition += (startPosition - prevPosition).coerceIn(0L, position)
        position -= (startPosition - prevPosition).coerceIn(0L, position)

        val length = effect.endTotal - startPosition
        // if position is within current effect
        if ((length.toFloat() / effect.speedValue) > position) {
            normalPosition += (position * effect.speedValue).toLong()
            position = 0
        } else {
            normalPosition += length
            position -= (length.toFloat() / effect.speedValue).toLong()
        }

        if (position == 0L) break
        previousEffect = effect
    }
    // Preview time left after the last effect maps one to one.
    return normalPosition + position
}

fun Iterable<SpeedTimedEffect>.getNormalPosition(initialPosition: Rational): Rational {
    val initialPositionMs = initialPosition.times(ONE_SEC_MS_Q).toLong()
    val result = getNormalPosition(initialPositionMs)
    return Rational(result, ONE_SEC_MS_Q.num)
}

/**
 * @param initialPositionMs initial position (TNS) (to find speed position for)
 */
fun Iterable<SpeedTimedEffect>.getSpeedPosition(initialPositionMs: Long, offsetMs: Long = 0L): Long {
    var position = initialPositionMs
    var speedPositionMs = 0L
    val iterator = iterator()
    while (iterator.hasNext()) {
        val effect = iterator.next()
        // One effect may have not passed start trim yet
        if (effect.isNotFinished) continue

        // Each effect is clipped to the window from offsetMs to offsetMs + initialPositionMs; e.g.
        // effect 0 to 1000 at speed 2 with 600 adds 300.
        val timeSegmentStart = max(offsetMs, effect.startTotal.toLong())
        val timeSegmentEnd = min(offsetMs + initialPositionMs, effect.endTotal.toLong())
        val timeSegmentLength = timeSegmentEnd - timeSegmentStart
        if (timeSegmentLength <= 0) continue
        speedPositionMs += (timeSegmentLength / effect.speedValue).toLong()
        position -= timeSegmentLength

        if (position == 0L) break
    }
    return speedPositionMs + position
}

fun Iterable<SpeedTimedEffect>.getSpeedPosition(initialPosition: Rational): Rational {
    val initialPositionMs = initialPosition.times(ONE_SEC_MS_Q).toLong()
    val result = getSpeedPosition(initialPositionMs)
    return Rational(result, ONE_SEC_MS_Q.num)
}
