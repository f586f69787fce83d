/*
 * Implements the session serializer by passing every read and write to SessionJsonSerializer,
 * always on the one session params file supplied by the editor session helper. Recordings are
 * keyed by the last path segment of their URI, so only the file name is stored, not the full URI.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType

class CameraSessionSerializer(private val editorSessionHelper: EditorSessionHelper) :
    SessionSerializer {

    /**
     * With withTypes false, each effect string is cut at its last colon and the part after it is
     * dropped. For example, "blur:filter" becomes "blur" and "a:b:c" becomes "a:b", while a string
     * with no colon is returned whole.
     */
    override fun deserializeCameraEffects(withTypes: Boolean): List<String> =
        SessionJsonSerializer.deserializeCameraEffects(editorSessionHelper.sessionParamsFile)
            .let { effects ->
                if (withTypes) {
                    effects
                } else {
                    effects.map { effect -> effect.substringBeforeLast(":") }
                }
            }

    override fun deserializeCameraTrack(): SerializableCameraTrackParams? =
        SessionJsonSerializer.deserializeCameraTrack(editorSessionHelper.sessionParamsFile)

    override fun serializeCameraTrack(params: SerializableCameraTrackParams?) {
        SessionJsonSerializer.serialize(editorSessionHelper.sessionParamsFile, params)
    }

    override fun getMaxCameraVideoDuration(): Long? =
        SessionJsonSerializer.deserializeMaxCameraVideoDuration(editorSessionHelper.sessionParamsFile)

    override fun saveMaxCameraVideoDuration(maxDuration: Long) {
        SessionJsonSerializer.serialize(
            editorSessionHelper.sessionParamsFile,
            maxDuration
        )
    }

    override fun removeRecording(uri: Uri) {
        // A URI without a last path segment is ignored and nothing is removed. The explicit type
        // arguments make the let block return Unit.
        uri.lastPathSegment?.let<String, Unit> { fileName ->
            SessionJsonSerializer.removeCameraRecording(
                editorSessionHelper.sessionParamsFile,
                fileName
            )
        }
    }

    override fun saveRecording(
        uri: Uri,
        effects: List<String>,
        pipApplied: Boolean,
        type: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri
    ) {
        // As in removeRecording, a URI with no last path segment saves nothing, and only the file
        // name is recorded.
        uri.lastPathSegment?.let { fileName ->
            SessionJsonSerializer.serialize(
                editorSessionHelper.sessionParamsFile,
                SerializableCameraRecording(
                    fileName,
                    effects,
                    pipApplied,
                    type,
                    containsAudio,
                    additionalAudioSourceUri
                )
            )
        }
    }

    override fun clearRecordings() {
        SessionJsonSerializer.clearCameraRecordings(editorSessionHelper.sessionParamsFile)
    }
}
