/*
 * Sets and toggles favorite flags on music library tracks, matching tracks by their trackData id.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData

internal class MusicLibraryFavoriteTracksMapper {
    fun mapFavoriteTracks(
        trackList: List<MusicLibraryData.Track>,
        favoriteList: List<MusicLibraryData.Track>?
    ) : List<MusicLibraryData.Track> {

        // A track is marked favorite only if the favorite list holds one with the same id; a null
        // list marks none.
        return trackList.map {
            it.copy(
                trackData = it.trackData
                    .copy(isFavorite = favoriteList
                        ?.any { track -> track.trackData.id == it.trackData.id } == true)
            )
        }
    }
}

/**
 * Toggles a track: a favorite track is removed by id, otherwise a copy marked favorite is put
 * first.
 */
fun List<MusicLibraryData.Track>.validateFavoriteList(track: MusicLibraryData.Track): List<MusicLibraryData.Track> =
    if (track.trackData.isFavorite) {
        filter { item -> item.trackData.id != track.trackData.id }
    } else {
        mutableListOf(track.copy(trackData = track.trackData.copy(isFavorite = true))).apply {
            addAll(this@validateFavoriteList)
        }
    }
