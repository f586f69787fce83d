/*
 * Sealed result of a music library load: a list of library data, featured data, or a
 * TrackLoadingException, so a when over it can cover every case.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import com.fenriro.sdk.audiobrowser.data.TrackLoadingException

internal sealed class MusicLibraryLoadingStatus {
    data class Success(
        val trackList: List<MusicLibraryData>,
    ) : MusicLibraryLoadingStatus()

    data class SuccessLoadFeatured(
        val featuredData: MusicLibraryFeaturedData,
    ) : MusicLibraryLoadingStatus()

    data class Error(
        val error: TrackLoadingException,
    ) : MusicLibraryLoadingStatus()
}
