/*
 * Immutable value holding one track's identifiers, display text, remote URLs, duration and library
 * origin.
 */
package com.fenriro.sdk.ve.data.autocut

data class AutoCutTrack(
    val id: String,
    val trackName: String,
    val subtitle: String,
    val artist: String,
    val trackUrl: String,
    val imageUrl: String,
    val duration: Long,
    val isFromMusicLibrary: Boolean,
)
