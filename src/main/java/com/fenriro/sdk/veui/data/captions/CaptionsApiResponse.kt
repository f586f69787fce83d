/*
 * Moshi-generated model of the transcription: the full text plus the timed segments that
 * CaptionResultsParser groups into captions.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptionsApiResponse(
    @Json(name = "text")
    val text: String,
    @Json(name = "segments")
    val segments: List<Segment>
)
