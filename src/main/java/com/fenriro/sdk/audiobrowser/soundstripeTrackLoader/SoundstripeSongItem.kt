/*
 * Holds one song entry from the JSON: a string id and type plus nested attributes and
 * relationships, all four required and non-null.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongItem(
    @field:Json(name = "id")
    val id: String,
    @field:Json(name = "type")
    val type: String,
    @field:Json(name = "attributes")
    val attributes: SoundstripeSongAttributes,
    @field:Json(name = "relationships")
    val relationships: SoundstripeSongRelationships
)
