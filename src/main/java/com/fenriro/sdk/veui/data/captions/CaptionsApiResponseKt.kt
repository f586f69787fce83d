@file:JvmName("CaptionsApiResponseKt")

package com.fenriro.sdk.veui.data.captions

/**
 * Calculates speech recognition [CaptionsApiResponse] total recognized text from [this] response segments.
 */
fun List<Segment>.text(): String = joinToString(" ") { it.word }

/**
 * Calculates speech recognition [CaptionsApiResponse] total duration from [this] response segments.
 */
fun List<Segment>.totalDurationMs(): Long {
    // An empty list gives 0. Otherwise the span runs from the first segment's start to the last
    // segment's end, gaps included. This assumes the segments are in time order, e.g. starts 200
    // and ends 1500 give 1300.
    return if (isEmpty()) {
        0
    } else {
        // just get start and end of our segments
        last().endMs - first().startMs
    }
}
