package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents a part of the generated caption (usually a phrase or a word),
 * @param startMs start position on timeline, specified in milliseconds
 * @param endMs end position on timeline, specified in milliseconds
 * @param word text from the segment
 */
@JsonClass(generateAdapter = true)
data class Segment(
    @Json(name = "start") val startMs: Long,
    @Json(name = "end") val endMs: Long,
    @Json(name = "word") val word: String
)
