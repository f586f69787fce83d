/*
 * Moshi model for one playlist entry, with a required id and title and an optional image URL.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MusicLibraryPlaylistResponse(
    @Json(name = "playlist_id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "image_url") val imageUrl: String?
)
