package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack

/**
 * On failure the shown list is kept, except that a first-page load has already cleared it.
 */
private suspend fun MusicLibraryViewModel.loadRecentTracksPage(loadFirstPage: Boolean, pageNumber: Int) {
    // Loading the first page starts from an empty list
    if (loadFirstPage) {
        _recentTracksData.value = emptyList()
    }

    when (val recentTracks = loadRecentTracksInternal(pageNumber)) {
        is MusicLibraryLoadingStatus.Success -> {
            val newRecentTracks: MutableList<MusicLibraryTrack> = arrayListOf()
            // The new page is appended after the tracks already shown; a null list is treated as
            // empty.
            _recentTracksData.value?.let {
                newRecentTracks.addAll(it)
            }

            newRecentTracks.addAll(recentTracks.trackList.asTracks())

            // Favorite marks are reapplied to the whole merged list, not just the new page.
            _recentTracksData.value = favoriteTracksMapper.mapFavoriteTracks(
                tracks = newRecentTracks,
                favorites = _favoriteTracksData.value
            )

            _musicLibraryProgressState.value = MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
        }
        else -> proceedLoadingError(recentTracks)
    }
}
