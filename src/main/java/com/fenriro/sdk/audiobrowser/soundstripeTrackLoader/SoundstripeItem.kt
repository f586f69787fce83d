/*
 * Holds one entry of the track source: an id, a type string and its attributes, all three
 * required.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeItem(
        @Json(name = "id")
        val id: String,
        @Json(name = "type")
        val type: String,
        @Json(name = "attributes")
        val attributes: SoundstripeAudioAttributes
)
