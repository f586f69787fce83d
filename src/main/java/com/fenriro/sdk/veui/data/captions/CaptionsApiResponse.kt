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

/**
 * Throws on an empty list, so callers pass only non-empty lines.
 */
fun List<Segment>.totalDurationMs(): Long = last().endMs - first().startMs

fun List<Segment>.text(): String = joinToString(" ") { it.word }
