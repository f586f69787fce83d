package com.fenriro.sdk.cameraui.ui

import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.core.domain.VideoSourceType
import m1.y_2

internal fun CameraViewModel.saveRecordingBody(info: y_2, additionalAudioSourceUri: Uri?) {
    val uri = pipSourceParams?.params?.uri
    // PiP is inferred only from a non-null source uri, so the flag and source type always agree.
    val isPipMode = uri != null
    cameraSessionHelper.saveRecording(
        info.d().toUri(),
        prepareEffectsForSerialization(),
        isPipMode,
        if (isPipMode) VideoSourceType.PIP else VideoSourceType.CAMERA,
        info.b(),
        additionalAudioSourceUri
    )
}
