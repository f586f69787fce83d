/*
 * Holds one track exactly as the server sends it, with @Json names matching the JSON keys. Only
 * genre, mood and imageUrl may be null, and duration is converted to milliseconds by parseNsToMs
 * in the loader.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * MusicLibraryTrackResponseJsonAdapter reads and writes these fields, so renaming a property or
 * key means updating it as well.
 */
@JsonClass(generateAdapter = true)
class MusicLibraryTrackResponse(
    @Json(name = "external_id")
    val trackId: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "subtitle")
    val subtitle: String,
    @Json(name = "artist")
    val artist: String,
    @Json(name = "album")
    val album: String,
    @Json(name = "duration")
    val duration: Long,
    @Json(name = "url")
    val url: String,
    @Json(name = "genre")
    val genre: String?,
    @Json(name = "mood")
    val mood: String?,
    @Json(name = "image_url")
    val imageUrl: String?
)
