/*
 * Holds the list of relationship references found under the JSON key data, which must be present.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeSongRelationshipData(
    @field:Json(name = "data")
    val data: List<SoundstripeSongRelationshipDataObject>
)
