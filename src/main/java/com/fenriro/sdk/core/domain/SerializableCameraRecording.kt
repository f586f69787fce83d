/*
 * Value holder for a camera recording: source URI string, effect names, two flags and an audio
 * URI.
 */
package com.fenriro.sdk.core.domain

import android.net.Uri

data class SerializableCameraRecording(
    val uri: String,
    val effects: List<String>,
    val pipApplied: Boolean,
    val type: VideoSourceType,
    val containsAudio: Boolean,
    val additionalAudioSourceUri: Uri
)
