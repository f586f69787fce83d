/*
 * Contract for persisting camera session state. It covers camera effects with their track
 * parameters and the maximum camera video duration. It also keeps a list of recordings with their
 * effects, picture-in-picture flag, source type and audio details, which can be cleared entirely
 * or one at a time by Uri.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType

interface SessionSerializer {

    fun deserializeCameraEffects(withTypes: Boolean = true): List<String>
    fun serializeCameraTrack(params: SerializableCameraTrackParams?)
    fun deserializeCameraTrack(): SerializableCameraTrackParams?
    fun getMaxCameraVideoDuration(): Long?
    fun saveMaxCameraVideoDuration(max: Long)

    fun saveRecording(
        uri: Uri,
        effects: List<String>,
        pipApplied: Boolean,
        sourceType: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri
    )

    fun clearRecordings()
    fun removeRecording(uri: Uri)

}
