package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational

/**
 * One audio of the AV player: the part of its source that plays ([sourceStartSec] to
 * [sourceEndSec], from [playStartSec] after a seek) and where on the timeline, in seconds; with
 * speed effects it starts at [timelineNormalStartSec] of normal-speed time.
 */
internal data class SingleAudioParams(
    val sourceStartSec: Rational,
    val playStartSec: Rational,
    val sourceEndSec: Rational,
    val timelineNormalStartSec: Rational,
    val timelineStartSec: Rational,
    val timelineEndSec: Rational,
    val volume: Float,
    val isSpeedAffected: Boolean
)
