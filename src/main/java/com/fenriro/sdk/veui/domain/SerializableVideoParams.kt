/*
 * Immutable description of a video: an ordered list of sources plus a list of transitions kept as
 * plain strings.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType

data class SerializableVideoParams(
    val sources: List<SerializableVideoSourceParams>,
    val transitions: List<String>,
) {
    /**
     * One source: its URI, a from/to position range in milliseconds, duration, rotation, source
     * type, picture-in-picture flag and a separate audio URI.
     */
    data class SerializableVideoSourceParams(
        val sourceUri: Uri,
        val fromPositionMs: Long,
        val toPositionMs: Long,
        val durationMs: Long,
        val rotation: Rotation,
        val type: VideoSourceType,
        val pipApplied: Boolean,
        val additionalAudioSourceUri: Uri,
        val containsAudio: Boolean
    )
}
