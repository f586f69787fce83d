/*
 * Holds one reference in a relationship list: a required string id and a required string type.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongRelationshipDataObject(
    @field:Json(name = "id")
    val id: String,
    @field:Json(name = "type")
    val type: String
)
