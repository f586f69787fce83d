/*
 * Describes one audio item's attributes as read from JSON; every field is nullable, so a missing
 * or null key yields null instead of failing the parse.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeAudioAttributes(
    @Json(name = "description") val description: String?,
    @Json(name = "duration") val duration: Double?,
    @Json(name = "instrumental") val instrumental: Boolean?,
    @Json(name = "song_id") val songId: String?,
    @Json(name = "versions") val versions: SoundstripeAudioVersions?,
    @Json(name = "image") val image: String?,
    @Json(name = "name") val name: String?
)
