/*
 * Holds the optional total_count number from a links meta object.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeLinksMeta(

		@field:Json(name = "total_count") val count: Int?
)
