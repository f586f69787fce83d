/*
 * Holds one page of a track listing, with the tracks plus optional cursors for the following and
 * preceding pages, read from snake_case JSON keys.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class RequestAllTracksResponse(

    @Json(name = "next_page")
    val nextPage: PageParams?,

    @Json(name = "previous_page")
    val prevPage: PageParams?,

    @Json(name = "tracks")
    val tracks: List<MusicLibraryTrackResponse>,
)
