/*
 * Describes one audio track for export as a MusicEffect: where it starts on its source and on the
 * timeline, its durations, volume and fade.
 */
package com.fenriro.sdk.export.internal

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

data class ExportAudioSource(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val startOnSourceMs: Long,
    override val effectDurationMs: Long,
    override val startOnTimelineMs: Long,
    override val normalSpeedEffectDurationMs: Long,
    override val volume: Float,
    override val fadeEffect: FadeEffect
) : MusicEffect {
    /**
     * Playback and source URIs are the same value.
     */
    override val playUri = sourceUri
    override var equalizerEffect: EqualizerEffect? = null
        private set
}
