package com.fenriro.sdk.playback.internal.exoplayer

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * [MusicEffect] for an additional audio source: plays [sourceUri] with no fade and no equalizer effect,
 * its normal speed duration is [effectDurationMs].
 */
@Suppress("UNUSED")
data class ExoPlayerAdditionalAudioSource(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val startOnSourceMs: Long,
    override val effectDurationMs: Long,
    override val startOnTimelineMs: Long,
    override val volume: Float
) : MusicEffect {

    /**
     * Plays the source itself, so playUri always equals sourceUri.
     */
    override val playUri: Uri = sourceUri

    override val fadeEffect: FadeEffect = FadeEffect.EMPTY

    override val equalizerEffect: Nothing? = null

    /**
     * Equal to effectDurationMs, so seeking maps timeline offsets to source offsets one to one.
     */
    override val normalSpeedEffectDurationMs: Long = effectDurationMs
}
