package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData

/**
 * Toggles favorite state: a favorite track is removed by id, otherwise a favorite copy is
 * prepended.
 */
fun List<MusicLibraryData.Track>.validateFavoriteList(track: MusicLibraryData.Track): List<MusicLibraryData.Track> =
    if (track.trackData.isFavorite) {
        filter { item -> item.trackData.id != track.trackData.id }
    } else {
        mutableListOf(track.copy(trackData = track.trackData.copy(isFavorite = true))).apply {
            addAll(this@validateFavoriteList)
        }
    }
