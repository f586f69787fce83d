/*
 * Parcelable launch arguments for the audio browser. Every field has a default, so
 * AudioBrowserArgs() means all track types, no minimum length and no last track.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import kotlinx.parcelize.Parcelize

@Parcelize
data class AudioBrowserArgs(
    val observeActiveAudioTrack: Boolean = false,
    val lastTrack: TrackData? = null,
    val trackType: TrackType = TrackType.ALL,
    val minTrackDurationMs: Long = 0L,
) : Parcelable
