/*
 * Bundles popular tracks, collections and genres into one featured result with emptiness checks.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

data class MusicLibraryFeaturedData(
    val popularTracks: List<MusicLibraryData.Track>,
    val collectionsList: List<MusicLibraryData.Category>,
    val genresList: List<MusicLibraryData.Category>,
) {
    val isNotEmpty
        get() = popularTracks.isNotEmpty() || collectionsList.isNotEmpty() || genresList.isNotEmpty()
}

/**
 * True for null or when all three lists are empty; for example, a single genre makes it false.
 */
internal fun MusicLibraryFeaturedData?.isNullOrEmpty() = !(this != null && this.isNotEmpty)
