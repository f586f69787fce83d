/*
 * Extension helpers that compare, label, build and adjust EditorMusicEffect values. A TrackData
 * becomes a full-volume effect at timeline index 0. recalculateEffect refits its timeline duration
 * to the speed effects, and getPositionRange reports the used span of the source as percentages.
 */
@file:JvmName("EditorMusicEffectKt")

package com.fenriro.sdk.veui.domain.effects

import android.os.ParcelUuid
import android.util.Range

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.getNormalPosition

/**
 * Only a subset of fields is compared. Effects that differ only in fadeEffect, waveData, type,
 * sourceArtist, initialUri, coverUrl, sourceTrackUrl or subtitle count as not different.
 */
internal fun EditorMusicEffect.notEqual(other: EditorMusicEffect): Boolean {
    return this.uuid != other.uuid ||
            this.sourceUri != other.sourceUri ||
            this.effectDurationMs != other.effectDurationMs ||
            this.startOnSourceMs != other.startOnSourceMs ||
            this.startOnTimelineMs != other.startOnTimelineMs ||
            this.volume != other.volume ||
            this.timelineIndex != other.timelineIndex ||
            this.playUri != other.playUri ||
            this.normalSpeedEffectDurationMs != other.normalSpeedEffectDurationMs ||
            this.equalizerEffect != other.equalizerEffect ||
            this.sourceTitle != other.sourceTitle ||
            this.sourceDurationMs != other.sourceDurationMs
}

internal val EditorMusicEffect.extendedName: String
    get() = if (sourceArtist.isNullOrEmpty()) {
        sourceTitle
    } else {
        "$sourceTitle - $sourceArtist"
    }

/**
 * durationMs() supplies the effect, normal-speed and source durations alike, and fromMs is used as
 * both the source start and the timeline start.
 */
internal fun TrackData.toMusicEffect(): EditorMusicEffect = EditorMusicEffect(
    uuid = ParcelUuid(this.id),
    sourceUri = localUri,
    effectDurationMs = durationMs(),
    startOnSourceMs = fromMs,
    startOnTimelineMs = fromMs,
    volume = 1.0f,
    timelineIndex = 0,
    playUri = localUri,
    normalSpeedEffectDurationMs = durationMs(),
    equalizerEffect = null,
    fadeEffect = FadeEffect.EMPTY,
    sourceTitle = title,
    sourceArtist = artist,
    sourceDurationMs = durationMs(),
    waveData = null,
    type = MusicEffectType.TRACK,
    coverUrl = coverUrl,
    sourceTrackUrl = sourceUrl,
    subtitle = subtitle
)

/**
 * Only effectDurationMs changes, and normalSpeedEffectDurationMs is left untouched as the base
 * value, so repeating the call with the same speed list gives the same result.
 */
internal fun EditorMusicEffect.recalculateEffect(
    speedEffects: List<SpeedTimedEffect>
): EditorMusicEffect = copy(
    effectDurationMs = speedEffects.getNormalPosition(
        normalSpeedEffectDurationMs,
        startOnTimelineMs
    )
)

/**
 * Example: with a 200000 ms source, a start of 50000 and a normal duration of 100000, the range is
 * 25 to 75.
 */
internal fun EditorMusicEffect.getPositionRange(): Range<Float> {
    val startPosition = startOnSourceMs.toFloat()
    val endPosition = (startOnSourceMs + normalSpeedEffectDurationMs).toFloat()

    return Range(
        (startPosition / sourceDurationMs) * 100f,
        (endPosition / sourceDurationMs) * 100f
    )
}
