package com.fenriro.sdk.audiobrowser.domain

/**
 * Where a track lives: a file on the device, or a remote uri that must be downloaded first.
 */
enum class TrackSource {
    LOCAL,
    REMOTE
}
