/*
 * Access to recording sessions and their storage: the current session, a stack of earlier
 * sessions, an optional saved maximum duration and the recordings directory. It also has
 * operations to check space and to save, delete or clear recordings.
 */
package com.fenriro.sdk.cameraui.data

import android.net.Uri
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails
import java.io.File
import java.util.Stack

interface CameraSessionHelper {
    val currentSession: Session
    val lastSession: Stack<Session>
    val maxCameraVideoDuration: Long?
    val cameraRecordingsStorage: File
    fun saveMaxCameraVideoDuration(maxDuration: Long)
    /**
     * speed defaults to 1f, so callers without speed recording check at normal rate.
     */
    fun hasEnoughSpace(totalDurationMs: Long, speed: Float = 1f): Boolean
    fun deleteRecording(recording: VideoDetails)
    fun clearAllRecordings(): Boolean
    fun saveRecording(
        uri: Uri,
        effects: List<String>,
        pipApplied: Boolean,
        sourceType: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri
    )
}
