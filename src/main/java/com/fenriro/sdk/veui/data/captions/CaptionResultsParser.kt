/*
 * Groups the timed word segments of a captions response into caption lines and turns each group
 * into a start time, an end time and text. parse walks the segments once and keeps one open group.
 * For each new word, handleCaptionResult asks a limit lambda whether the word still fits. If it
 * does not, the open group is copied into the results and a new group starts with that word. At
 * the end, a trailing group shorter than minDurationMs is merged into the previous caption instead
 * of standing alone.
 */
package com.fenriro.sdk.veui.data.captions

internal class CaptionResultsParser {

    data class Params(
        val targetDurationMs: Long,
        val minDurationMs: Long,
        val maxLineCharacters: Int,
    )

    data class Result(val startMs: Long, val endMs: Long, val text: String)

    fun parse(
        response: CaptionsApiResponse,
        params: Params
    ): List<Result> {
        if (response.text.isBlank() || response.segments.isEmpty()) {
            return emptyList()
        }

        val results = mutableListOf<List<Segment>>()
        var current = mutableListOf<Segment>()
        for (segment in response.segments) {
            when {
                current.isEmpty() -> current.add(segment) // Always add first word
                // The projected duration is the group's totalDurationMs plus how far the new
                // segment's end passes the group's last end. Within targetDurationMs, only the
                // character limit can split the group. Past it, the else branch keeps the group
                // open only while it is shorter than minDurationMs, so a short caption keeps
                // growing beyond the target.
                current.totalDurationMs() + (segment.endMs - current.last().endMs)
                        <= params.targetDurationMs -> {
                    // For example, a current text of length 30 plus a 6-character word gives 36.
                    // With maxLineCharacters 32 that exceeds the limit, so the word starts a new
                    // group.
                    handleCaptionResult(segment, current, results) { word, currentLine ->
                        currentLine.text().length + word.word.length <= params.maxLineCharacters
                    }
                }

                else -> handleCaptionResult(segment, current, results) { _, currentLine ->
                    currentLine.totalDurationMs() < params.minDurationMs
                }
            }
        }

        if (current.isNotEmpty()) {
            // A short tail is kept as its own caption when it is the only group, because there is
            // no previous caption to merge it into.
            if (results.isNotEmpty() && current.totalDurationMs() < params.minDurationMs) {
                // We want to avoid too short captions. So adding them to prev caption
                val lastCaption = results.last().toMutableList()
                lastCaption.addAll(current.toList())
                // The stored groups are read-only lists, so the last one is replaced with a merged
                // copy rather than extended in place.
                results.removeLast()
                results.add(lastCaption)
            } else {
                results.add(current)
            }
        }
        return results.mapNotNull(::toResult)
    }

    private fun handleCaptionResult(
        segment: Segment,
        current: MutableList<Segment>,
        results: MutableList<List<Segment>>,
        limit: (word: Segment, currentLine: MutableList<Segment>) -> Boolean
    ) {
        // Limit reached, so put the segment on a new line
        if (!limit(segment, current)) {
            // The group is copied before clearing because current is reused for the next line;
            // storing it directly would leave an emptied list in results.
            results.add(current.toList())
            current.clear()
        }
        current.add(segment)
    }

    private fun toResult(it: List<Segment>): Result? {
        // An empty group yields null, and mapNotNull in parse drops it.
        return if (it.isEmpty()) null else Result(it.first().startMs, it.last().endMs, it.text())
    }
}
