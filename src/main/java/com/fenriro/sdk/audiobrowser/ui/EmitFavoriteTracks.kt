package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the favorite tracks loading status unchanged, errors included.
 */
private suspend fun MusicLibraryViewModel.emitFavoriteTracks(
    musicLibraryLoadingStatus: FlowCollector<MusicLibraryLoadingStatus>
) {
    val favoriteTracks = loadFavoriteTracksInternal()

    musicLibraryLoadingStatus.emit(favoriteTracks)
}
