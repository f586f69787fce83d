package com.fenriro.android.sdk.camera

/** A finished recording: its file, and whether it has a sound track. */
data class RecordedVideoInfo(
    val path: String,
    val containsAudio: Boolean
)
