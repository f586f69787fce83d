/*
 * Moshi model of a song's relationships, holding its artists and audio_files references; the
 * generated adapter requires both keys to be present.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongRelationships(
    @Json(name = "artists")
    val artists: SoundstripeSongRelationshipData,
    @Json(name = "audio_files")
    val audioFiles: SoundstripeSongRelationshipData
)
