/*
 * Converts each recorded video range into microsecond start and end positions within its source,
 * and keeps a running millisecond offset per range so that a position inside one playlist window
 * can be turned into a position on the joined timeline. Call setVideoRanges before getPosition or
 * getTotalPositionFromWindowPositionMs, since both index lists that only it fills.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.MediaPositionExtractor

internal class RangeDurationHelper(private val context: Context) {
    var videoPositions: List<VideoPosition> = emptyList()
        private set

    private var videoDurationMs: List<Long> = emptyList()

    fun getPosition(window: Int): VideoPosition = videoPositions[window]

    /**
     * The offset of the window plus the position inside it: with offsets [0, 1000, 3000], window 2
     * at 250 ms gives 3250 ms.
     */
    fun getTotalPositionFromWindowPositionMs(currentWindow: Int, currentPositionMs: Long): Long =
        videoDurationMs[currentWindow] + currentPositionMs

    fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
        val uriToVideoRange = videoRanges.associateBy { it.sourceUri }
        // One extractor per distinct source URI, shared by every range cut from that source.
        val extractors: Map<Uri, MediaPositionExtractor> = uriToVideoRange.keys.associateWith {
            MediaPositionExtractor(context, it, true)
        }
        videoPositions = videoRanges.map { range ->
            runCatching {
                val extractor = extractors.getValue(range.sourceUri)
                val startUs = extractor.extractStartPositionMicroSec(CoreTimeUtils.milli2micro(range.playFromMs))
                val endUs = extractor.extractEndPositionMicroSec(CoreTimeUtils.milli2micro(range.playToMs + 1)) // inclusive
                VideoPosition(startUs, endUs)
            }.getOrNull() ?: VideoPosition(
                CoreTimeUtils.milli2micro(range.playFromMs),
                CoreTimeUtils.milli2micro(range.playToMs)
            )
        }
        extractors.values.forEach { it.close() }
        // Offsets are prefix sums of every duration except the last: durations 1000, 2000 and 500
        // ms give [0, 1000, 3000]; one range or none gives [0].
        videoDurationMs = listOf(0L) + videoPositions.dropLast(1).map { CoreTimeUtils.micro2milli(it.durationUs) }.runningReduce { acc, l -> acc + l }
    }
}
