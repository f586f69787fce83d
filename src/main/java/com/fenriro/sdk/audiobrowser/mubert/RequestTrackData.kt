/*
 * Moshi model holding a list of track tasks under the JSON key "tasks".
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestTrackData(
    @Json(name = "tasks")
    val tasks: List<TrackTask>
)
