/*
 * Stores a finished recording with its serialized effects, tagged as picture-in-picture or camera
 * footage.
 */
package com.fenriro.sdk.cameraui.ui

import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.android.sdk.camera.RecordedVideoInfo

internal fun CameraViewModel.saveRecordingBody(info: RecordedVideoInfo, additionalAudioSourceUri: Uri?) {
    val uri = pipSourceParams?.params?.uri
    // PIP mode holds only when pipSourceParams supplies a uri; a null anywhere in that chain means
    // CAMERA.
    val isPipMode = uri != null
    // A missing extra audio source is passed as Uri.EMPTY rather than null.
    cameraSessionHelper.saveRecording(
        info.path.toUri(),
        prepareEffectsForSerialization(),
        isPipMode,
        if (isPipMode) VideoSourceType.PIP else VideoSourceType.CAMERA,
        info.containsAudio,
        additionalAudioSourceUri ?: Uri.EMPTY
    )
}
