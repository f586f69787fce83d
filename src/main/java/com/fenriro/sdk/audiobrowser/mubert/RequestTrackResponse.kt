/*
 * Response model with nullable data and error fields read from the JSON keys "data" and "error".
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestTrackResponse(
    @Json(name = "data")
    val data: RequestTrackData?,
    @Json(name = "error")
    val error: Error?
)
