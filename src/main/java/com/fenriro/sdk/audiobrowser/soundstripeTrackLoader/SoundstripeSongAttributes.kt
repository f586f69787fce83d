/*
 * Describes one song's attributes, all of them optional. key, playlist_ids and tags are typed
 * Any?, so Moshi stores whatever JSON arrives: a list, map, string, number or boolean.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongAttributes(
    @field:Json(name = "bpm") val bpm: Int?,
    @field:Json(name = "description") val description: String?,
    @field:Json(name = "energy") val energy: String?,
    @field:Json(name = "explicit") val explicit: Boolean?,
    @field:Json(name = "key") val key: Any?,
    @field:Json(name = "lyrics") val lyrics: String?,
    @field:Json(name = "playlist_ids") val playlistIds: Any?,
    @field:Json(name = "tags") val tags: Any?,
    @field:Json(name = "title") val title: String?
)
