/*
 * Caches, per Uri, the key-frame times and the first-to-last sample time range of a media track.
 * Both methods are synchronized on the object and compute a value only on the first call for a
 * Uri. Later calls ignore the extractor passed in.
 */
package com.fenriro.sdk.ve.media

import android.media.MediaFormat
import android.net.Uri
import kotlin.math.max

object MediaFrameTimestampsProvider {

    private val keyFramesCache = mutableMapOf<Uri, List<Long>>()
    private val rangeCache = mutableMapOf<Uri, LongRange>()

    @JvmStatic
    @Synchronized
    fun getKeyFramesFor(uri: Uri, extractor: FFmpegMediaExtractor) =
        keyFramesCache.getOrPut(uri) {
            KeyFramesRetriever.getKeyFrameTimestamps(extractor)
        }

    @JvmStatic
    @Synchronized
    fun getRangeFor(uri: Uri, extractor: FFmpegMediaExtractor): LongRange =
        rangeCache.getOrPut(uri) {
            extractor.seekTo(Long.MIN_VALUE)
            val start = extractor.sampleTime
            // Seeks to the track duration, then advances to the end and keeps the largest time
            // seen: for samples 900, 1000, 966 the end is 1000. The extractor is left at the end.
            extractor.seekTo(extractor.trackFormat.getLong(MediaFormat.KEY_DURATION))

            var end = extractor.sampleTime
            while (extractor.advance()) {
                end = max(end, extractor.sampleTime)
            }
            LongRange(start, end)
        }
}
