package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.FFmpegMediaExtractor
import java.io.IOException
import kotlin.math.max
import kotlin.math.min

internal class ExtractorInternal private constructor(
    private val extractor: FFmpegMediaExtractor
) {

    /**
     * Extract exact start position for [initialStartUs] by finding the time value of I-frame
     */
    fun extractStartPositionMicroSec(initialStartUs: Long): Long {
        extractor.seekTo(initialStartUs)
        // A sample at or after the target right after seeking is taken as the start.
        // Long.MIN_VALUE always goes on to the scan.
        if (extractor.getSampleTime() >= initialStartUs && initialStartUs != Long.MIN_VALUE) {
            return extractor.getSampleTime()
        }

        var postPt: Long = Long.MAX_VALUE
        var sampleTime: Long
        // Scans forward up to the next key frame, keeping the earliest sample at or after the
        // target. For example, target 1000 with samples 900, 1033 and 1066 gives 1033.
        do {
            sampleTime = extractor.getSampleTime()
            if (sampleTime >= initialStartUs) {
                postPt = min(sampleTime, postPt)
            }
        } while (extractor.advance() && !extractor.isKeyFrame())

        // If no scanned sample reached the target, the current sample time is used, or the last
        // scanned one when the extractor reports -1.
        return if (postPt != Long.MAX_VALUE) {
            postPt
        } else if (extractor.getSampleTime() != -1L) {
            extractor.getSampleTime()
        } else {
            sampleTime
        }
    }

    /**
     * Extract exact end position for [initialEndUs] by finding the time value of closest frame
     */
    fun extractEndPositionMicroSec(initialEndUs: Long): Long {
        extractor.seekTo(initialEndUs)
        // A sample at or past the end keeps the requested end unchanged.
        if (extractor.getSampleTime() >= initialEndUs) {
            return initialEndUs
        } else {
            //looking for the closest frame in past
            var prevPt = Long.MIN_VALUE
            // Scans to the end of the stream, keeping the latest sample not after the target.
            // Long.MIN_VALUE is returned if there is none.
            do {
                val pt = extractor.getSampleTime()
                if (pt <= initialEndUs) {
                    prevPt = max(pt, prevPt)
                }
            } while (extractor.advance())

            return prevPt

        }
    }

    fun release() {
        extractor.release()
    }

    companion object {
        /**
         * Retrieve extractor
         * @param video - if true then extractor will searching for video stream, else for audio.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getInstance(context: Context, uri: Uri, video: Boolean): ExtractorInternal =
            FFmpegMediaExtractor.getInstance(context, uri, video)
                ?.let { ffmpegMediaExtractor ->
                    ExtractorInternal(ffmpegMediaExtractor)
                } ?: throw IOException("Failed to instantiate extractor")
    }
}
