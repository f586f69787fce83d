/*
 * Moshi model for a response whose required "collections" array holds playlist entries.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class MusicLibraryCollectionsResponse(
    @Json(name = "collections") val collections: List<MusicLibraryPlaylistResponse>
)
