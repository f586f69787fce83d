/*
 * Turns music effects into per-track audio formatters. Each FormatterInfo gives a time range in
 * seconds, measured from the music's own start, plus an ffmpeg-style filter string: "afade" for
 * fades, "atempo" for speed changes. create groups the infos by track uuid, orders each group by
 * start time and builds one AudioFormatterInternal per track.
 */
@file:JvmName("TrackAudioFormatterKt")

package com.fenriro.sdk.ve.media

import android.os.ParcelUuid

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

import kotlin.math.max
import kotlin.math.min

private fun create(infos: Iterable<FormatterInfo>): Map<ParcelUuid, TrackAudioFormatter> =
    infos.groupBy { it.uuid }
        .filterValues { it.isNotEmpty() }
        .mapValues {
            // Ranges are ordered by start so that each formatter gets its filters in playback
            // order.
            AudioFormatterInternal(it.value.sortedBy { it.startSec })
        }

private fun getFormatters(speed: SpeedTimedEffect, audios: Iterable<MusicEffect>): List<FormatterInfo> {
    return audios.map {
        val musicEnd = it.startOnTimelineMs + it.normalSpeedEffectDurationMs
        // Overlap test in timeline ms: speed 5000–8000 with music starting at 6000 for 10000 gives
        // the range max(-1000, 0) = 0 to min(2000, 10000) = 2000, i.e. 0 s to 2 s.
        if (speed.endTotal >= it.startOnTimelineMs && musicEnd >= speed.startTotal) {
            FormatterInfo(
                it.uuid,
                Rational(max(speed.startTotal - it.startOnTimelineMs, 0), 1000),
                Rational(min(speed.endTotal - it.startOnTimelineMs, it.normalSpeedEffectDurationMs), 1000),
                "atempo=${speed.speedValue}"
            )
        } else {
            null
        }
    }.filterNotNull()
}

internal fun List<MusicEffect>.getFormatters(): Map<ParcelUuid, TrackAudioFormatter> {
    // Zero fade durations are skipped. Fade-in covers 0 to fadeIn. Fade-out starts at duration −
    // fadeOut with an open end, e.g. 10000 − 2000 gives "afade=t=out:st=8000ms:d=2000ms".
    return flatMap { a ->
        listOfNotNull(
            a.fadeEffect.fadeInDurationMs.takeIf { it != 0L }?.let { fi ->
                FormatterInfo(
                    a.uuid,
                    Rational(0L),
                    Rational(fi, 1000),
                    "afade=t=in:d=${fi}ms"
                )
            },
            a.fadeEffect.fadeOutDurationMs.takeIf { it != 0L }?.let { fo ->
                val s = a.normalSpeedEffectDurationMs - fo
                FormatterInfo(
                    a.uuid,
                    Rational(s, 1000),
                    Rational(Long.MAX_VALUE),
                    "afade=t=out:st=${s}ms:d=${fo}ms"
                )
            }
        )
    }.let { create(it) }
}

/**
 * Music effects that overlap no speed range get no entry in the returned map.
 */
internal fun List<MusicEffect>.getFormatters(
    speed: Iterable<SpeedTimedEffect>
): Map<ParcelUuid, TrackAudioFormatter> {
    // 1. sort speed list by start time
    // 2. for each speed collect all music effects
    // 3. group all music effects by id (one id may be for many speed effects)
    // 4. sort each music group

    return speed.sortedBy { it.startTotal }
        .flatMap { a -> getFormatters(a, this) }
        .let { create(it) }
}
