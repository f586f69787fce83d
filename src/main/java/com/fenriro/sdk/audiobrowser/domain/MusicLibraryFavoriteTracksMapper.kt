package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData

internal class MusicLibraryFavoriteTracksMapper {
    fun mapFavoriteTracks(
        trackList: List<MusicLibraryData.Track>,
        favoriteList: List<MusicLibraryData.Track>?
    ) : List<MusicLibraryData.Track> {

        // isFavorite is true only when the track id appears in favoriteList. A null list marks no
        // track as favorite.
        return trackList.map {
            it.copy(
                trackData = it.trackData
                    .copy(isFavorite = favoriteList
                        ?.any { track -> track.trackData.id == it.trackData.id } == true)
            )
        }
    }
}
