/*
 * Helpers for recorded camera files: a zero-length check, and a builder that wraps a video Uri
 * into a CameraVideoDetails at normal speed, attaching a PNG preview when one exists.
 */
package com.fenriro.sdk.cameraui.ext

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.Speed
import java.io.File
import java.io.IOException

/**
 * Also true for a missing file, since File.length returns 0 then.
 */
internal val checkFileEmpty: (File) -> Boolean = { file: File -> file.length() <= 0L }

internal fun Uri.buildCameraVideoRecord(
    context: Context,
    extractor: DurationExtractor,
    type: VideoSourceType,
    containsAudio: Boolean,
    isPipApplied: Boolean,
    additionalAudioSourceUri: Uri
): VideoDetails? {
    // Any IllegalArgumentException or IOException thrown while building the record is logged and
    // turned into null; other exceptions still propagate.
    return try {
        val preview =
            MediaFileNameHelper.convertVideoUriToImageFile(this, "png")
        // The preview image is optional, so a missing file leaves imageSourceUri null rather than
        // failing.
        val previewUri = if (preview.exists()) Uri.fromFile(preview) else null
        CameraVideoDetails(
            durationMs = extractor.extractDurationMilliSec(context, this),
            speed = Speed.X1.value,
            sourceUri = this,
            type = type,
            imageSourceUri = previewUri,
            pipApplied = isPipApplied,
            additionalAudioSourceUri = additionalAudioSourceUri,
            containsAudio = containsAudio
        )
    } catch (e: IllegalArgumentException) {
        Log.w("DurationExtractor", "Cannot select track in MediaExtractor: $this")
        return null
    } catch (e: IOException) {
        Log.w("DurationExtractor", "Cannot extract duration of file: $this")
        return null
    }
}
