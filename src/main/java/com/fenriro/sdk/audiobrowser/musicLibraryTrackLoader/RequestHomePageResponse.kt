/*
 * Holds home page content: a list of popular tracks and two playlist lists, genre playlists and
 * collections, each read from a snake_case JSON key.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestHomePageResponse(

    @Json(name = "popular_tracks")
    val popularTracks: List<MusicLibraryTrackResponse>,

    @Json(name = "genre_playlists")
    val genrePlaylists: List<MusicLibraryPlaylistResponse>,

    @Json(name = "collections")
    val collections: List<MusicLibraryPlaylistResponse>,
)
