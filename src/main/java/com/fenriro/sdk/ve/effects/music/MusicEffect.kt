package com.fenriro.sdk.ve.effects.music

import android.net.Uri
import android.os.ParcelUuid

import androidx.annotation.FloatRange

import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect

/**
 * Music track placed on the output timeline. asTimelineRange and obtainVolume derive its covered
 * span and the volume at each position from these values.
 */
interface MusicEffect {

    /**
     * Unique music identifier.
     * */
    val uuid: ParcelUuid

    /**
     * Volume of music in range [0.0-1.0].
     * - 0.0 -> 0% volume
     * - 1.0 -> 100% volume
     * */
    @get:FloatRange(from = .0, to = 1.0)
    val volume: Float

    /**
     * Start position in milliseconds relative of output video on the timeline.
     * */
    val startOnTimelineMs: Long

    /**
     * Start position in milliseconds relative of source media file.
     * */
    val startOnSourceMs: Long

    /**
     * Music duration in milliseconds on the timeline.
     * */
    val effectDurationMs: Long

    /**
     * Uri used for playback.
     * */
    val playUri: Uri

    /**
     * Source media file Uri path.
     * */
    val sourceUri: Uri
    val normalSpeedEffectDurationMs: Long

    val equalizerEffect: EqualizerEffect?

    val fadeEffect: FadeEffect
}
