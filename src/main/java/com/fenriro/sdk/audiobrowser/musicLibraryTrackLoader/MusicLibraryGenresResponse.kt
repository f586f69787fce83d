/*
 * Moshi model for a response whose required "genres" array holds playlist entries.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class MusicLibraryGenresResponse(
    @Json(name = "genres") val genres: List<MusicLibraryPlaylistResponse>
)
