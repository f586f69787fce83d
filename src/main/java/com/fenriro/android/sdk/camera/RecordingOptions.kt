package com.fenriro.android.sdk.camera

/**
 * What a recording takes besides the picture: the microphone, and whether its echo canceller runs.
 */
data class RecordingOptions(
    val isMicEnabled: Boolean,
    val micParams: Boolean = false
)
