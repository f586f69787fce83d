package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack

private fun MusicLibraryViewModel.onFeaturedLoaded(
    featuredLoadingStatus: MusicLibraryLoadingStatus,
    favoriteTracksLoadingStatus: MusicLibraryLoadingStatus
) {
    // Home data is published only when both loads succeed; a featured failure is reported before
    // the favorites status is checked.
    when (featuredLoadingStatus) {
        is MusicLibraryLoadingStatus.SuccessLoadFeatured -> {
            when (favoriteTracksLoadingStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    // Favorites are set synchronously before mapping, so popular tracks are marked
                    // against this new list.
                    _favoriteTracksData.value = arrayListOf<MusicLibraryTrack>().apply {
                        addAll(favoriteTracksLoadingStatus.trackList.asTracks())
                    }

                    _homeData.postValue(
                        featuredLoadingStatus.featuredData.copy(
                            favoriteTracksMapper.mapFavoriteTracks(
                                tracks = featuredLoadingStatus.featuredData.popularTracks,
                                favorites = _favoriteTracksData.value
                            )
                        )
                    )

                    // The placeholder returns to idle only on full success.
                    _musicLibraryProgressState.postValue(MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle)
                }
                else -> proceedLoadingError(favoriteTracksLoadingStatus)
            }
        }
        else -> proceedLoadingError(featuredLoadingStatus)
    }
}
