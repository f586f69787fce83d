package com.fenriro.sdk.audiobrowser.ui

import android.util.Log
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.domain.validateFavoriteList
import com.fenriro.sdk.core.ui.Event

/**
 * Adds the track to favorites or removes it from them, then reloads the favorite tracks
 * and refreshes the track lists.
 */
internal suspend fun MusicLibraryViewModel.applyBookmarkTap(
    track: MusicLibraryData.Track,
    handleFavoriteData: Boolean
) {
    // Branches on the track's current state, so one tap toggles it: a favorite is removed,
    // anything else is added.
    val result = if (track.trackData.isFavorite) {
        if (handleFavoriteData) {
            cancelSelectedFavoriteTrack(track)
        }
        musicLibraryTrackLoader.requestRemoveTrackFromFavorites(track.trackData)
    } else {
        musicLibraryTrackLoader.requestAddTrackToFavorites(track.trackData)
    }

    // Any result other than Data stops here, before the local favorites list changes, and shows
    // the error snackbar.
    if (result !is Result.Data) {
        Log.w("MusicLibraryViewModel", "Error on add/remove favorite track, check auth token")
        _errorSnackbarData.postValue(Event(true))
        return
    }

    // Updates the list locally before the reload. If no list has been loaded yet, this yields null
    // and the favorites stay null.
    val newFavorites = _favoriteTracksData.value?.let { current ->
        validateFavoriteList(current, track)
    }
    _favoriteTracksData.value = newFavorites
    updateTrackLists()

    val favoriteData = loadFavoriteTracksInternal()
    // The server list replaces the local one only on Success. Otherwise the locally updated list
    // stays.
    if (favoriteData is MusicLibraryLoadingStatus.Success) {
        if (handleFavoriteData) {
            cancelSelectedFavoriteTrack(track)
        }
        _favoriteTracksData.value = favoriteData.trackList.asTracks()
        updateTrackLists()
    }
}
