/*
 * List helpers that cast mixed items to one kind and clear transient track flags.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

/**
 * Throws ClassCastException if any element is not a Track.
 */
internal fun List<MusicLibraryData>.asTracks() = map { it as MusicLibraryData.Track }

internal fun List<MusicLibraryData>.asCategories() = map { it as MusicLibraryData.Category }

/**
 * Clears downloading too, while resetDownloading leaves isPlaying untouched.
 */
internal fun List<MusicLibraryData.Track>.resetPlaying() =
    map { it.copy(isPlaying = false, isDownloading = false) }

internal fun List<MusicLibraryData.Track>.resetDownloading() =
    map { it.copy(isDownloading = false) }
