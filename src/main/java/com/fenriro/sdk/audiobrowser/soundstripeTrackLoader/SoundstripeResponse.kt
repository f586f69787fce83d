/*
 * Models a complete response: the data list, the included list and the links object. All three are
 * non-null.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeResponse(
    @field:Json(name = "data") val data: List<SoundstripeSongItem>,
    @field:Json(name = "included") val included: List<SoundstripeItem>,
    @field:Json(name = "links") val links: SoundstripeLinks
)
