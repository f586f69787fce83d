/*
 * Immutable description of one music track placed on the editor timeline. It carries the timing,
 * volume, URI and equalizer fields required by MusicEffect and TimedEffect. It also holds display
 * metadata (title, artist, cover, subtitle), the source length and optional waveform data.
 */
package com.fenriro.sdk.veui.domain.effects

import android.net.Uri
import android.os.ParcelUuid

import androidx.annotation.Keep

import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Keep stops code shrinking from removing or renaming this class. initialUri defaults to
 * sourceUri, so it records the first source URI unless one is given.
 */
@Keep
data class EditorMusicEffect(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val effectDurationMs: Long,
    override val startOnSourceMs: Long,
    override val startOnTimelineMs: Long,
    override val volume: Float,
    override val timelineIndex: Int,
    override val playUri: Uri,
    override val normalSpeedEffectDurationMs: Long,
    override val equalizerEffect: EqualizerEffect?,
    override val fadeEffect: FadeEffect,
    val sourceTitle: String,
    val sourceDurationMs: Long,
    val waveData: SoundRawData?,
    val type: MusicEffectType,
    val sourceArtist: String? = null,
    val initialUri: Uri = sourceUri,
    val coverUrl: String = "",
    val sourceTrackUrl: String = "",
    val subtitle: String = ""
) : MusicEffect, TimedEffect
