package com.fenriro.android.sdk.ve.timeline.trimmer

import com.fenriro.sdk.core.effects.FadeEffect

/**
 * What the track editor shows for the selected track: its fades, trimmed duration and volume.
 */
data class TrimmerData(
    val fadeEffect: FadeEffect,
    val durationMs: Long,
    val volume: Float
)
