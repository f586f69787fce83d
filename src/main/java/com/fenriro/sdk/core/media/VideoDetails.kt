/*
 * Describes a video to play and checks that its source can still be opened.
 */
package com.fenriro.sdk.core.media

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType

const val DEFAULT_VIDEO_CONTAINS_AUDIO = true

/**
 * Opens and closes the source stream only to test access. Any Exception logs a warning and gives
 * false, while a null stream from the resolver still counts as available.
 */
fun VideoDetails.isAvailable(context: Context): Boolean =
    try {
        context.contentResolver.openInputStream(sourceUri)?.close()
        true
    } catch (e: Exception) {
        Log.w("VideoDetails", "Uri is not available: $sourceUri")
        false
    }

/**
 * One recorded or imported video of a session: its source, the part of it that plays and how.
 */
interface VideoDetails {
    val durationMs: Long
    val speed: Float
    val sourceUri: Uri
    val mimeType: String
    var playFromMs: Long
    var playToMs: Long
    var rotation: Rotation
    val type: VideoSourceType
    var imageSourceUri: Uri?
    val pipApplied: Boolean
    val additionalAudioSourceUri: Uri
    val additionalAudioSourceVolume: Float
    val containsAudio: Boolean
}
