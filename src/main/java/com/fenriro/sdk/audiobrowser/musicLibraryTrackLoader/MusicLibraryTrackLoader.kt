package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

/**
 * Integer division truncates toward zero, so 1_999_999 ns becomes 1 ms and -1_500_000 ns becomes
 * -1 ms.
 */
fun Long.parseNsToMs() = this / 1_000_000
