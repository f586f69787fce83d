package com.fenriro.sdk.playback.internal.avplayer

/** Where a range plays in its source, in microseconds. */
internal data class VideoPosition(val startUs: Long, val endUs: Long) {
    val durationUs: Long
        get() = endUs - startUs
}
