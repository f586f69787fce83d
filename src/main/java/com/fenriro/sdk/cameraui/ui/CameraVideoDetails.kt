/*
 * Holds the details of a camera-recorded clip, with defaults for an MP4 camera source that plays
 * in full.
 */
package com.fenriro.sdk.cameraui.ui

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails

/**
 * playToMs defaults to durationMs, so a durationMs of 4000 gives a 0–4000 ms window. pipApplied,
 * additionalAudioSourceUri and containsAudio have no defaults and must be passed.
 */
internal data class CameraVideoDetails(
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri = Uri.EMPTY,
    override val mimeType: String = "video/mp4",
    override var playFromMs: Long = 0,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    override val type: VideoSourceType = VideoSourceType.CAMERA,
    override var imageSourceUri: Uri? = null,
    override val pipApplied: Boolean,
    override val additionalAudioSourceUri: Uri,
    override val additionalAudioSourceVolume: Float = 1.0f,
    override val containsAudio: Boolean
) : VideoDetails
